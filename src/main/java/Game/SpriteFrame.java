/*
 * Records a frame number and an index for a sprite image that is assigned later. The constructor
 * leaves image null and does not store the game or its last two arguments.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class SpriteFrame {
    public int frame;
    public int index;
    public Image image;

    public SpriteFrame(GameScreen2 game, int frame, int index, int unused1, int unused2) {
        this.frame = 0;
        this.index = 0;
        this.image = null;
        this.frame = frame;
        this.index = index;
    }
}
