/*
 * One monster in a building's list: its id, name, beast (whose icon is kept in image) and the
 * number shown in brackets after the name (level).
 */
package Game;

import javax.microedition.lcdui.Image;

final class TextEntry {
    int id;
    String name;
    int beastId;
    int level;
    Image image;

    public TextEntry(int id, String name, int beastId, int level) {
        this.id = id;
        this.name = name;
        this.beastId = beastId;
        this.level = level;
        this.image = null;
    }
}
