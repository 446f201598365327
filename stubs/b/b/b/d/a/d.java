// Stand-in for the YouTube Android Player API's player fragment: it initialises at once, with a
// stand-in player.
package b.b.b.d.a;

import androidx.fragment.app.Fragment;

public class d extends Fragment implements c.c_2 {
    private final c player = new c();

    /** Makes a new player fragment. */
    public static d t1() {
        return new d();
    }

    /** Initialises the player with a developer key. */
    public void s1(String developerKey, c.a_2 listener) {
        listener.b(this, player, false);
    }

    public c getPlayer() {
        return player;
    }
}
