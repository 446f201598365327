// Stand-in for the YouTube Android Player API's player: there is no YouTube service here, so it
// only keeps what it is told to do.
package b.b.b.d.a;

public class c {
    private b_2 style;
    private boolean showFullscreenButton = true;
    private String videoId;
    private boolean playing;

    /** Sets the player style. */
    public void b(b_2 style) {
        this.style = style;
    }

    /** Shows or hides the fullscreen button. */
    public void a(boolean showFullscreenButton) {
        this.showFullscreenButton = showFullscreenButton;
    }

    /** Cues a video. */
    public void c(String videoId) {
        this.videoId = videoId;
    }

    public void play() {
        playing = true;
    }

    public b_2 getStyle() {
        return style;
    }

    public boolean getShowFullscreenButton() {
        return showFullscreenButton;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Initialisation listener. */
    public interface a_2 {
        void a(c_2 provider, b.b.b.d.a.b_2 errorReason);

        void b(c_2 provider, c player, boolean wasRestored);
    }

    /** Player style. */
    public enum b_2 {
        DEFAULT, MINIMAL, CHROMELESS
    }

    /** Player provider. */
    public interface c_2 {}
}
