// Stand-in for the YouTube Android Player API's initialisation error reason.
package b.b.b.d.a;

public enum b_2 {
    SERVICE_MISSING
}
