/*
 * Entity subclass that only carries a caption, label, icon index, category and byte flag, with no
 * behaviour of its own.
 */
package Game;

public final class LabelItem extends Entity {
    public String caption;
    String label;
    int iconIndex;
    int category;
    byte flag;
}
