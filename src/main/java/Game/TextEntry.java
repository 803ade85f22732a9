/*
 * One monster in a building's list: its id, name, beast (whose icon is kept in image) and the
 * number shown in brackets after the name (level).
 */
package Game;

import javax.microedition.lcdui.Image;

final class TextEntry {
    int id;
    String text;
    int beastId;
    int style;
    Image image;

    public TextEntry(int id, String text, int beastId, int style) {
        this.id = id;
        this.text = text;
        this.beastId = beastId;
        this.style = style;
        this.image = null;
    }
}
