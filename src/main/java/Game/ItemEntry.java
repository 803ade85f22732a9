/*
 * Holds an entry's type and text plus an optional icon, animated sprite and thumbnail; the
 * constructor sets only type and text.
 */
package Game;

import javax.microedition.lcdui.Image;

final class ItemEntry {
    int type;
    String text;
    Image icon;
    unnamed.AnimatedSprite sprite;
    Image thumbnail;

    public ItemEntry(int type, String text) {
        this.sprite = null;
        this.type = type;
        this.text = text;
        this.icon = null;
    }
}
