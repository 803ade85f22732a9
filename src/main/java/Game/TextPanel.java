/*
 * Bordered text box that can scroll. showText resolves the box position from an anchor, sizes the
 * borders from the owner's skin and lays the text out in BitmapFont's area. It centres the text
 * vertically when it fits and turns scrolling on when it does not, then saves that area as the
 * clip. After that, updateScroll runs each frame to move the offset or close the panel, and
 * paintWithText draws the frame and the text shifted by the offset.
 */
package Game;

import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.Tile;

class TextPanel {
    String text;
    private int x;
    int y;
    private int width;
    int height;
    /**
     * Pixels scrolled, kept between 0 and contentHeight minus clipHeight.
     */
    int scrollOffset;
    /**
     * Height of the laid-out text in pixels.
     */
    int contentHeight;
    /**
     * Taken from the height of skin region 12 and also used for the bottom border.
     */
    private int borderTop;
    /**
     * Taken from the width of skin region 21 and used for both side borders.
     */
    private int borderLeft;
    /**
     * Width reserved on the right for the scroll bar.
     */
    private int scrollBarWidth;
    boolean visible;
    /**
     * Text area saved after layout and restored on each paint, because BitmapFont holds a single
     * shared area.
     */
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;
    boolean dialog;
    boolean scrollable;
    /**
     * Reset to 0 by showText; showDialog stores its argument, and showTextCentered stores 11.
     */
    int dialogKind;
    private final GameScreen2 owner;

    TextPanel(GameScreen2 owner) {
        this.owner = owner;
        this.text = "";
        this.x = 0;
        this.y = 0;
        this.width = 100;
        this.height = 100;
        this.scrollOffset = 0;
        this.contentHeight = 0;
        this.borderTop = 0;
        this.borderLeft = 0;
        this.scrollBarWidth = 0;
        this.visible = false;
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = 0;
        this.clipHeight = 0;
        this.dialog = false;
        this.scrollable = true;
        this.dialogKind = 0;
    }

    final void showText(String text, int x, int y, int width, int height, int anchor, boolean dialog, int lineCount) {
        this.dialog = dialog;
        this.dialogKind = 0;
        // anchor bits: 1 horizontal centre, 8 right, 2 vertical centre, 32 bottom
        if ((anchor & 1) != 0) {
            x -= width / 2;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }

        if ((anchor & 2) != 0) {
            y -= height / 2;
        } else if ((anchor & 32) != 0) {
            y -= height;
        }

        // Example: showDialog passes anchor 3, which centres on both axes, so 88,110 with size 117
        // by 110 gives x 30 and y 55. Anchor 17 centres only x because bit 16 is not tested, so y
        // stays at 110.
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The skin must be loaded before any panel is shown.
        this.borderTop = this.owner.skin.getRegionHeight(12);
        this.borderLeft = this.owner.skin.getRegionWidth(21);
        this.scrollBarWidth = this.owner.skin.getRegionWidth(29);
        this.scrollOffset = 0;
        // The text area is inset by a border on each side and by the scroll bar on the right. With
        // width 117, borders of 5 and a 6-pixel bar, it would be 101 wide.
        BitmapFont.setArea(x + this.borderLeft, y + this.borderTop, width - 2 * this.borderLeft - this.scrollBarWidth, height - 2 * this.borderTop);
        int areaY = BitmapFont.getAreaY();
        int areaHeight = BitmapFont.getAreaHeight();
        // A positive lineCount sets the height directly instead of counting the lines in the text.
        if (lineCount <= 0) {
            this.contentHeight = BitmapFont.countLines(text) * BitmapFont.getTextHeight();
        } else {
            this.contentHeight = lineCount * BitmapFont.getTextHeight();
        }

        // Text that fits is centred vertically: an area 100 high holding content 60 high moves
        // down by 20.
        if (this.contentHeight <= areaHeight) {
            BitmapFont.setAreaY(areaY + (areaHeight - this.contentHeight) / 2);
            this.scrollable = false;
        } else {
            this.scrollable = true;
        }

        this.clipX = BitmapFont.getAreaX();
        this.clipY = BitmapFont.getAreaY();
        // Without scrolling, the bar's width is added back, so the clip also covers the unused bar
        // space.
        this.clipWidth = BitmapFont.getAreaWidth() + (this.scrollable ? 0 : this.scrollBarWidth);
        this.clipHeight = BitmapFont.getAreaHeight();
        this.visible = true;
    }

    final void showDialog(String text, int dialogKind) {
        // Dialog boxes use a fixed 117 by 110 box centred on 88,110.
        this.showText(text, 88, 110, 117, 110, 3, true, 0);
        this.dialogKind = dialogKind;
    }

    final void showTextCentered(String text, int unused1, int unused2, int unused3, int unused4, int height) {
        // Anchor 17 centres the box horizontally with its top at 110; only the height comes from
        // the caller.
        this.showText(text, 88, 110, 117, height, 17, true, 0);
        this.dialogKind = 11;
    }

    final boolean isDialog() {
        return this.dialog;
    }

    /**
     * Scrolls one 10-pixel step for each up or down that the tracker reports through consumeUp and
     * consumeDown, rather than reading the held flags as MessagePanel does.
     */
    void updateScroll() {
        if (this.scrollable) {
            if (GameScreen2.getHost(this.owner).input.consumeUp()) {
                this.scrollOffset -= 10;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            }

            if (GameScreen2.getHost(this.owner).input.consumeDown()) {
                this.scrollOffset += 10;
                // Mirrors the top clamp, so the offset never shows space below the last line.
                if (this.scrollOffset + this.clipHeight > this.contentHeight) {
                    this.scrollOffset = this.contentHeight - this.clipHeight;
                }
            }
        }

        // Either fire or key 5 hides the panel.
        if (GameScreen.isFireHeld(GameScreen2.getHost(this.owner)) || GameScreen.isKey5Held(GameScreen2.getHost(this.owner))) {
            GameScreen.clearFireHeld(GameScreen2.getHost(this.owner), false);
            this.visible = false;
        }

    }

    void show(String text) {
        this.showText(text, 88, 110, 117, 110, 3, false, 0);
    }

    /**
     * Fills the box, tiles the top and bottom edges with skin region 12 and the left and right
     * edges with region 21, and draws the scroll bar inside the right border only when scrolling
     * is on.
     */
    final void paintFrame(Graphics graphics) {
        graphics.setColor(4146242);
        // The clip keeps the fill and the border tiles inside the box.
        graphics.setClip(this.x, this.y, this.width, this.height);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        Tile.drawTiledHorizontal(graphics, this.x, this.y, this.x + this.width, this.owner.skin, 12);
        Tile.drawTiledHorizontal(graphics, this.x, this.y + this.height - this.borderTop, this.x + this.width, this.owner.skin, 12);
        Tile.drawTiledVertical(graphics, this.x, this.y, this.y + this.height, this.owner.skin, 21);
        Tile.drawTiledVertical(graphics, this.x + this.width - this.borderLeft, this.y, this.y + this.height, this.owner.skin, 21);
        if (this.scrollable) {
            // The bar spans the height between the borders and receives the offset and content
            // height to reflect the scroll position.
            this.owner.drawScrollBar(graphics, this.y + this.borderTop, this.x + this.width - this.scrollBarWidth - this.borderLeft, this.height - 2 * this.borderTop, this.scrollOffset, this.contentHeight, this.height - 2 * this.borderTop);
        }

    }

    final void paintWithText(Graphics graphics) {
        this.paintFrame(graphics);
        // Restores the saved area, because another panel may have moved BitmapFont's shared area
        // since showText.
        BitmapFont.setArea(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        // The negative offset moves the text up by the scrolled amount.
        BitmapFont.drawTextBox(this.text, -this.scrollOffset, 1, true);
    }
}
