/*
 * Serves as the MIDlet entry point, creating one GameCanvas, showing it, running it on its own
 * thread, and passing pause and destroy on to GameCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameDoMidlet extends MIDlet {
    private static GameCanvas canvas = null;
    private static Display display = null;
    static GameDoMidlet instance;

    public GameDoMidlet() {
        instance = this;
    }

    public void startApp() {
        // startApp can run again after a pause; the null checks keep one display, one canvas and
        // one canvas thread.
        if (display == null) display = Display.getDisplay(this);
        if (canvas == null) {
            canvas = new GameCanvas(instance);
            display.setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    public void pauseApp() {
        notifyPaused();
        GameCanvas.pause();
    }

    public void destroyApp(boolean forced) {
        if (canvas != null) GameCanvas.shutdown();
        notifyDestroyed();
    }
}
