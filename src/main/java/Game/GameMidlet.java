/*
 * MIDlet entry point that does all setup in its constructor: it creates the GameScreen canvas,
 * makes it current and starts its loop. quit stops that loop before telling the platform the
 * MIDlet is destroyed.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    private Display display = null;

    private GameScreen screen = null;

    public GameMidlet() {
        display = Display.getDisplay(this);

        screen = new GameScreen(this);

        display.setCurrent(screen);

        screen.start();
    }

    /**
     * Empty because startup work already ran in the constructor, and pausing does not stop the
     * game thread.
     */
    public void startApp() { }

    public void pauseApp() { }

    public void destroyApp(boolean unconditional) { }

    public void quit() {
        screen.stop();

        notifyDestroyed();
    }
}
