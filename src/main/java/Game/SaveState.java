/*
 * Entity subclass carrying a colour, value and row-height arrays, a vector of pieces, a title,
 * text, a private flag, and sender and receiver ids. collide overwrites all of these, and the
 * inherited item size, from another SaveState.
 */
package Game;

import java.util.Vector;

import unnamed.Entity;

public final class SaveState extends Entity {
    int color;
    int[] values;
    int[] rowHeights;
    Vector pieces;
    String title;
    String text;
    boolean isPrivate;
    int senderId;
    int receiverId;

    public SaveState() {
        this.values = null;
        this.rowHeights = null;
        this.pieces = null;
        this.title = null;
        this.text = null;
        this.isPrivate = false;
        this.senderId = 0;
        this.receiverId = 0;
    }

    public final void collide(Entity other) {
        // Throws ClassCastException unless other is a SaveState.
        SaveState source = (SaveState) other;
        this.itemWidth = source.itemWidth;
        this.itemHeight = source.itemHeight;
        this.color = source.color;
        // The arrays and the vector are assigned by reference, so both objects share them and a
        // change made through one is seen by the other.
        this.values = source.values;
        this.title = source.title;
        this.text = source.text;
        this.isPrivate = source.isPrivate;
        this.senderId = source.senderId;
        this.receiverId = source.receiverId;
        this.pieces = source.pieces;
        this.rowHeights = source.rowHeights;
    }
}
