/*
 * Ties the application lifecycle to the canvas: starting shows the canvas and starts its thread,
 * pausing stops that thread, and destroying stops the thread, clears the display and reports
 * destruction. The static flags make repeated destroy calls do nothing and keep any later start
 * from showing the canvas again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FreeFall extends MIDlet {
    public FreeFallCanvas canvas = new FreeFallCanvas(this);
    private static boolean destroyed;
    private static boolean running = true;

    public final void startApp() {
        if (running) {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        }
    }

    public final void pauseApp() {
        FreeFallCanvas.stopThread();
    }

    public final void destroyApp(boolean unconditional) {
        if (!destroyed) {
            destroyed = true;
            FreeFallCanvas.stopThread();
            Display.getDisplay(this).setCurrent(null);
            notifyDestroyed();
            running = false;
        }
    }
}
