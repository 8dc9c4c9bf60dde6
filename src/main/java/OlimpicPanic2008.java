import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows one GameCanvas, which runs the game until it asks to exit.
 */
public final class OlimpicPanic2008 extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        // startApp also runs when the MIDlet resumes from a pause; the game is created only once.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        getDisplay().setCurrent(canvas);
    }

    /**
     * Nothing is released on pause, so startApp can reuse the same canvas.
     */
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public final Display getDisplay() {
        return Display.getDisplay(this);
    }

    /** Destroys the MIDlet and tells the host it has ended. */
    public final void exitMIDlet() {
        // notifyDestroyed does not call destroyApp itself, so the cleanup call must come first.
        destroyApp(true);
        notifyDestroyed();
    }
}
