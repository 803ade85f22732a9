/*
 * Keeps a list of Buttons with a cursor and a selecting mode. Turning selection on places the
 * cursor on the first button that is enabled and whose kind is not 0. If no such button exists,
 * the mode is turned back off. The lookups treat out-of-range indexes as locked and disabled, so
 * the scan skips them.
 */
package Game;

import java.util.Vector;

import unnamed.Button;

public final class SelectionList {
    public Vector items;
    public int cursor;
    public boolean selecting;
    /**
     * Counts buttons that were enabled when added; only clear resets it.
     */
    private int enabledCount;

    /**
     * The capacity argument is not used; the vector always starts with room for 10.
     */
    public SelectionList(int capacity) {
        this.items = null;
        this.cursor = -1;
        this.selecting = false;
        this.enabledCount = 0;
        this.items = new Vector(10);
    }

    public final void addItem(Button button) {
        this.items.addElement(button);
        if (button.enabled) {
            ++this.enabledCount;
        }

    }

    /**
     * Returns 0 when items is null, so callers need not check.
     */
    public final int size() {
        return this.items == null ? 0 : this.items.size();
    }

    public final void clear() {
        this.enabledCount = 0;
        if (this.items != null) {
            this.items.removeAllElements();
        }

    }

    /**
     * A button of kind 0 counts as locked; any index outside the list, and any index in an empty
     * list, also reports locked.
     */
    public final boolean isItemLocked(int index) {
        if (this.items != null && this.items.size() > 0 && index >= 0 && index < this.items.size()) {
            return ((Button) this.items.elementAt(index)).kind == 0;
        } else {
            return true;
        }
    }

    /**
     * Out-of-range indexes and an empty list report disabled.
     */
    public final boolean isItemEnabled(int index) {
        if (this.items != null && this.items.size() > 0 && index >= 0 && index < this.items.size()) {
            return ((Button) this.items.elementAt(index)).enabled;
        } else {
            return false;
        }
    }

    // always moves the cursor to the first item
    public final void resetCursor(int index) {
        // With an empty list the cursor keeps its old value; the index argument is ignored.
        if (this.items != null && this.items.size() > 0 && 0 < this.items.size()) {
            this.cursor = 0;
        }

    }

    public final void setSelecting(boolean selecting) {
        if (selecting) {
            // Requesting selection on an empty list changes nothing, not even the flag.
            if (this.items != null && this.items.size() > 0) {
                this.selecting = selecting;
                if (this.selecting) {
                    this.cursor = -1;

                    // Example: item 0 has kind 0, item 1 is disabled, and item 2 is enabled with
                    // kind 1, so the cursor lands on 2.
                    for (int i = 0; i < this.items.size(); ++i) {
                        if (!this.isItemLocked(i) && this.isItemEnabled(i)) {
                            this.cursor = i;
                            break;
                        }
                    }

                    // With no eligible button, selection is refused and the cursor stays -1.
                    if (this.cursor < 0) {
                        this.selecting = false;
                    }
                }
            }
        } else {
            // Turning selection off leaves the cursor where it was.
            this.selecting = selecting;
        }

    }
}
