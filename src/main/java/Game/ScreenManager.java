/*
 * The one screen stack of the game: the current screen, which GameScreen runs and paints every
 * frame, and the history of screen ids that goBack returns to. Screens are also opened from the
 * network thread, so every method that touches the stack is synchronized.
 */
package Game;

import java.util.Vector;

final class ScreenManager {
    private static ScreenManager instance = null;

    private ScreenCommand current = null;

    private Vector history = new Vector();

    static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    // the first screen; nothing is run or painted before this
    synchronized void init(int id) {
        this.setCurrent(id);
    }

    synchronized ScreenCommand getUpdateCommand() {
        return this.current;
    }

    synchronized ScreenCommand getPaintCommand() {
        return this.current;
    }

    synchronized ScreenCommand current() {
        return this.current;
    }

    synchronized void setCurrent(int id) {
        this.current = new ScreenCommand(1, id);
    }

    synchronized void push(int id) {
        this.history.addElement(new Integer(id));
    }

    // with an empty history the current screen stays
    synchronized int pop() {
        if (this.history.size() == 0) {
            return this.current.value;
        }
        Integer id = (Integer) this.history.lastElement();
        this.history.removeElementAt(this.history.size() - 1);
        return id.intValue();
    }

    synchronized void clearHistory() {
        this.history.removeAllElements();
    }
}
