package Game;

import javax.microedition.lcdui.Image;

final class ItemEntry {
    int id;
    String name;
    Image icon;
    unnamed.Button2 sprite;
    Image thumbnail;

    public ItemEntry(int id, String name) {
        this.sprite = null;
        this.id = id;
        this.name = name;
        this.icon = null;
    }
}
