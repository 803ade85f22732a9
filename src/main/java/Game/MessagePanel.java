/*
 * TextPanel that queues messages. enqueue shows a message at once when the panel is hidden and
 * otherwise appends it. Each fire press in updateScroll closes the current message and shows the
 * oldest queued one, so messages appear in arrival order.
 */
package Game;

import java.util.Vector;

final class MessagePanel extends TextPanel {
    /**
     * Messages waiting behind the one on screen, with the oldest at index 0.
     */
    private Vector queue;
    private final GameScreen2 game;

    MessagePanel(GameScreen2 owner) {
        super(owner);
        game = owner;
        queue = new Vector(0);
    }

    public final void enqueue(String message) {
        if (!visible) {
            show(message);
        } else {
            queue.addElement(message);
        }

    }

    final void updateScroll() {
        if (scrollable) {
            // Unlike TextPanel, this reads the held flags directly, so holding up or down scrolls
            // 10 pixels every frame.
            if (GameScreen.isUpHeld(GameScreen2.getHost(game))) {
                scrollOffset -= 10;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }

            if (GameScreen.isDownHeld(GameScreen2.getHost(game))) {
                scrollOffset += 10;
                // Example: with contentHeight 200 and clipHeight 80, an offset of 115 becomes 125.
                // That would reach 205 at the bottom, past 200, so the offset is set to 120.
                if (scrollOffset + clipHeight > contentHeight) {
                    scrollOffset = contentHeight - clipHeight;
                }
            }
        }

        if (GameScreen.isFireHeld(GameScreen2.getHost(game))) {
            // Consuming the fire flag stops the same press from also closing the next message on
            // the following frame.
            GameScreen.clearFireHeld(GameScreen2.getHost(game), false);
            visible = false;
            // show makes the panel visible again, so the hide above lasts only when the queue is
            // empty.
            if (queue.size() > 0) {
                show((String) queue.elementAt(0));
                queue.removeElementAt(0);
            }
        }

    }
}
