package Game;

import java.util.Vector;

import unnamed.Entity;

public final class SaveState extends Entity {
    int index;
    int[] values;
    int[] counts;
    Vector entries;
    String title;
    String label;
    boolean locked;
    int score;
    int level;

    public SaveState() {
        this.values = null;
        this.counts = null;
        this.entries = null;
        this.title = null;
        this.label = null;
        this.locked = false;
        this.score = 0;
        this.level = 0;
    }

    public final void collide(Entity other) {
        SaveState source = (SaveState) other;
        this.positionX = source.positionX;
        this.positionY = source.positionY;
        this.index = source.index;
        this.values = source.values;
        this.title = source.title;
        this.label = source.label;
        this.locked = source.locked;
        this.score = source.score;
        this.level = source.level;
        this.entries = source.entries;
        this.counts = source.counts;
    }
}
