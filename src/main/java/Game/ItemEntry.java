package Game;

import javax.microedition.lcdui.Image;

final class ItemEntry {
    int type;
    String text;
    Image icon;
    unnamed.AnimatedSprite sprite;
    Image thumbnail;

    public ItemEntry(int id, String name) {
        this.sprite = null;
        this.type = id;
        this.text = name;
        this.icon = null;
    }
}
