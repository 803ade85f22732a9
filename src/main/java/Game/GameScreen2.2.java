/*
 * Paints every screen of a menu-driven game onto a 176 by 220 area and holds the state those
 * screens read. drawScreen stamps the paint time on the shared GameScreen and refreshes the clock,
 * then picks a layout from the command's value. Most list screens share the same parts: a header
 * box, a bordered list drawn by drawRows, a soft-key bar built from skin parts 2, 5 and 3, and an
 * optional pop-up menu drawn on top. After the screen body it adds, in order, the message box, the
 * animator, either a blinking icon or the clock text, and a busy overlay. loadRecords opens the
 * network client, and finish and reset close it and clear the shared lists.
 */
package Game;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements unnamed.Listener, so loadRecords can hand this object to the network client it
 * creates, and CommandListener for the screen's commands.
 */
final class GameScreen2 implements unnamed.Listener, CommandListener {
    private Canvas canvas;
    private Font font;
    /**
     * Reset on every drawScreen to the paint time plus coins minutes; calendar is set from it
     * right after.
     */
    private Date startDate;
    private Calendar calendar;
    private String statusText;
    private int frameCount;
    private boolean paused;
    private Image cursorImage;
    /**
     * Drawn centred on its own on screen 3.
     */
    private Image buildingFacesImage;
    /**
     * Network client; loadRecords leaves it null when neither host connects, and reset sets it to
     * null after closing it.
     */
    unnamed.NetworkClient hud;
    private String currentTitle;
    private String cachedName;
    /**
     * The same port is used for both connection attempts in loadRecords.
     */
    private int hostPort;
    private int budget;
    private String firstOptionText;
    private String nickName;
    private String titleText;
    private String hint;
    private String captionText;
    private String nameText;
    private String labelText;
    private String messageText;
    /**
     * Selects the score that screen 11 measures and draws in its header.
     */
    private int pageIndex;
    private int gold;
    /**
     * Upper bound printed beside the accessory count on screen 7, view 2.
     */
    private int limit;
    private int attack;
    private int currentCount;
    private GameStateScreen panel;
    /**
     * While true, screen 16 shows no countdown.
     */
    private boolean isBusy;
    /**
     * Scrolling panel painted by screen 9, which also reads its count, heights and scroll position
     * for the header and scroll bar.
     */
    private Battlefield chatPanel;
    private int hitRate;
    private Vector actionList;
    private int leftOffset;
    private int bottomOffset;
    private int capacity;
    private int count;
    private int phase;
    private int screenType;
    private int selectionLimit;
    private int delay;
    private int direction;
    /**
     * Its size is the count shown on screen 7, view 2.
     */
    private Vector accessoryList;
    private int animState;
    private int animFrame;
    private int cursorIndex;
    private int lineIndex;
    private int listOffset;
    private int scrollOffset;
    private int startIndex;
    /**
     * Sprite sheet whose numbered parts form every frame, bar and border; the widths and heights
     * of its parts drive all of the layout arithmetic below.
     */
    unnamed.SpriteSheet skin;
    /**
     * Icon that takes the clock's place in the soft-key bar while blinking.
     */
    private Image guiImage;
    /**
     * Text centred in the header box of screen 8.
     */
    private String headerText;
    /**
     * Start of the 30 second countdown on screen 16.
     */
    private long loadTimeMs;
    /**
     * 0 means the screen 8 animation has not started yet; the first paint that shows the sprite
     * sets it.
     */
    private long animStartTime;
    /**
     * Optional animation drawn above the list on screen 8; it is skipped when null or when it has
     * no frames.
     */
    private unnamed.Button2 locMenuTopSprite;
    private int animIndex;
    /**
     * Pop-up menu; while it is open, most screens swap their soft-key labels and draw its items
     * over the screen.
     */
    private SelectionList menu;
    /**
     * Shown, prefixed with "v", in the lower right of screen 4's frame.
     */
    private String versionText;
    /**
     * Records the value of the last command drawn.
     */
    private int screenId;
    /**
     * Index of the highlighted field on screens 4 and 5; on screen 4, value 2 selects the button.
     */
    private int activeOption;
    /**
     * When true, drawScreen ends with the busy overlay over the whole frame.
     */
    boolean busy;
    /**
     * Message box painted over any screen while visible; its align value also fixes the soft-key
     * labels on screens 11 and 17.
     */
    TextPanel messageBox;
    /**
     * Overlay drawn after the message box whenever its shown flag is set.
     */
    private MessagePanel animator;
    private int frameCounter;
    /**
     * Its size is printed in the header of screen 18.
     */
    private Vector chatList;
    /**
     * Its name is shown in the header of screens 12 and 14.
     */
    private ClothesItem infoPanel;
    /**
     * Selects which view screen 7 paints.
     */
    private int optionIndex;
    /**
     * Selects which view screens 17 and 33 paint.
     */
    private int subState;
    /**
     * Minutes added to the paint time when the clock is shown.
     */
    int coins;
    /**
     * reset sets its active flag.
     */
    private GameTimerTask controller;
    /**
     * Emptied by reset.
     */
    private Vector allItems;
    /**
     * blinkEnabled, blinkStart and blinkPeriod together decide when the icon replaces the clock.
     */
    private boolean blinkEnabled;
    private long blinkStart;
    private long blinkPeriod;
    /**
     * buttonIndex picks which of these labels the button on screen 4 shows, so it must stay a
     * valid index into the array.
     */
    private String[] buttonLabels;
    private int buttonIndex;
    /**
     * Shared GameScreen that holds the last paint time and key state; its frameRate value is used
     * here as the height of the header box on the list screens.
     */
    private final GameScreen clock;

    private final void drawScreen(Graphics graphics, ScreenCommand command) {
        // Every time value below reads this stored paint time, including the clock, the screen 8
        // animation and the blink check, so it must be set before anything else.
        GameScreen.setLastPaintTime(clock, System.currentTimeMillis());
        // Shifts the shown clock by coins minutes; for example, coins 90 puts startDate 5,400,000
        // ms after the paint time.
        this.startDate.setTime(GameScreen.getLastPaintTime(clock) + coins * 60000L);
        calendar.setTime(this.startDate);
        screenId = command.value;
        // Values 1 to 38 select a layout. Any other value paints no body but still gets the
        // overlays after the switch.
        switch (command.value) {
            case 1: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // Clears the full 176 by 220 area to black; 88 and 110 are the centre of that
                // area.
                gfx.setClip(0, 0, 176, 220);
                gfx.setColor(0);
                gfx.fillRect(0, 0, 176, 220);
                if (!self.paused) {
                    gfx.drawImage(null, 88, 110, 3);
                } else {
                    int[] offsets = new int[2];
                    int i = 0;
                    offsets[0] = (20 - self.frameCount) * 10;
                    offsets[1] = -offsets[0];
                    ((Image) null).getWidth();
                    int height = ((Image) null).getHeight();
                    for (; i < height; i++) {
                        int offset = offsets[(i + 1) % 2];
                        gfx.setClip(0, 110 - height / 2 + i, 176, 1);
                        gfx.drawImage(null, 88 - offset, 110 - height / 2, 17);
                    }
                }
                break;
            }
            case 2: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // Same clearing as screen 1.
                gfx.setClip(0, 0, 176, 220);
                gfx.setColor(0);
                gfx.fillRect(0, 0, 176, 220);
                int topY;
                int bottomY = (topY = 110 - (((Image) null).getHeight() + ((Image) null).getHeight() + 10) / 2) + ((Image) null).getHeight() + 10;
                if (!self.paused) {
                    gfx.drawImage(null, 88, topY, 17);
                    gfx.drawImage(null, 88, bottomY, 17);
                } else {
                    int[] offsets = new int[2];
                    int i = 0;
                    offsets[0] = (20 - self.frameCount) * 10;
                    offsets[1] = -offsets[0];
                    ((Image) null).getWidth();
                    int height = ((Image) null).getHeight();
                    for (; i < height; i++) {
                        int offset = offsets[i % 2];
                        gfx.setClip(0, topY + i, 176, 1);
                        gfx.drawImage(null, 88 - offset, topY, 17);
                    }
                    ((Image) null).getWidth();
                    int height2 = ((Image) null).getHeight();
                    for (int j = 0; j < height2; j++) {
                        int offset2 = offsets[(j + 1) % 2];
                        gfx.setClip(0, bottomY + j, 176, 1);
                        gfx.drawImage(null, 88 - offset2, bottomY, 17);
                    }
                }
                break;
            }
            case 3: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                gfx.setClip(0, 0, 176, 220);
                gfx.setColor(0);
                gfx.fillRect(0, 0, 176, 220);
                // Anchor 3 is HCENTER|VCENTER, so the image is centred on the point 88, 110.
                gfx.drawImage(self.buildingFacesImage, 88, 110, 3);
                break;
            }
            case 4: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                gfx.setClip(0, 0, 176, 220);
                gfx.setColor(2499093);
                gfx.fillRect(0, 0, 176, 220);
                // y1 is the top of the soft-key bar, which stacks skin parts 2, 5 and 3 at the
                // bottom. For example, heights 4, 16 and 4 give y1 = 220 - 24 = 196.
                int y1 = 220 - self.skin.frameHeight(2) - self.skin.frameHeight(3) - self.skin.frameHeight(5);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y1, 176, self.skin, 2);
                int y2 = y1 + self.skin.frameHeight(2);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y2, 176, self.skin, 5);
                // Each label is centred vertically in the part 5 strip. Both labels switch to the
                // menu's pair while menu.open is true.
                unnamed.BitmapFont.drawText(self.menu.open ? Texts.text18 : Texts.text20, 5, y2 + self.skin.frameHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 20, 0);
                unnamed.BitmapFont.drawText(self.menu.open ? Texts.text19 : Texts.text21, 171, y2 + self.skin.frameHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 24, 0);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y2 + self.skin.frameHeight(5), 176, self.skin, 3);
                // The side borders, parts 0 and 1, run from the top down to the soft-key bar; left
                // and right are the inner edges between them.
                unnamed.Tile.drawTiledVertical(gfx, 0, 0, y1, self.skin, 0);
                unnamed.Tile.drawTiledVertical(gfx, 176 - self.skin.frameWidth(1), 0, y1, self.skin, 1);
                int left = 0 + self.skin.frameWidth(0);
                int right = 176 - self.skin.frameWidth(1);
                // Part 12 rows frame the top and the bottom of the content area.
                unnamed.Tile.drawTiledHorizontal(gfx, left, 0, right, self.skin, 12);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y1 - self.skin.frameHeight(12), right, self.skin, 12);
                unnamed.BitmapFont.drawText(Texts.text49, 88, 25, 17, 1);
                // Each section is a title line, a part 2 row, a field row with end caps 13 and 14
                // and a part 5 fill, then a part 3 row and a 5 pixel gap. Every later y value is
                // built by the same sums.
                int y3 = 25 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y3, right, self.skin, 2);
                int y4 = y3 + self.skin.frameHeight(2);
                self.skin.drawPart(gfx, 13, left, y4);
                self.skin.drawPart(gfx, 14, right - self.skin.frameWidth(14), y4);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.frameWidth(13), y4, right - self.skin.frameWidth(14), self.skin, 5);
                // A field is highlighted only when activeOption equals its position: 0 here, 1 for
                // the title field and 2 for the button.
                self.drawLabeledBar(gfx, 33, y4, 110, self.activeOption == 0, self.nickName);
                int y5 = y4 + self.skin.frameHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y5, right, self.skin, 3);
                int y6 = y5 + (5 + self.skin.frameHeight(3));
                unnamed.BitmapFont.drawText(Texts.text51, 88, y6, 17, 1);
                int y7 = y6 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y7, right, self.skin, 2);
                int y8 = y7 + self.skin.frameHeight(2);
                self.skin.drawPart(gfx, 13, left, y8);
                self.skin.drawPart(gfx, 14, right - self.skin.frameWidth(14), y8);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.frameWidth(13), y8, right - self.skin.frameWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y8, 110, self.activeOption == 1, self.titleText);
                int y9 = y8 + self.skin.frameHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y9, right, self.skin, 3);
                int y10 = y9 + (5 + self.skin.frameHeight(3));
                unnamed.BitmapFont.drawText(Texts.text82, 88, y10, 17, 1);
                int y11 = y10 + (1 + unnamed.BitmapFont.getLineHeight(1));
                // The button fills x 65 to 111. Part 21 columns sit on each side of it and the end
                // pieces 22 and 23 sit outside those columns; its height is parts 2, 5 and 3
                // together.
                self.skin.drawPart(gfx, 22, 63 - self.skin.frameWidth(22) - self.skin.frameWidth(21), y11);
                self.skin.drawPart(gfx, 23, 113 + self.skin.frameWidth(21), y11);
                unnamed.Tile.drawTiledVertical(gfx, 65 - self.skin.frameWidth(21), y11, y11 + self.skin.frameHeight(2) + self.skin.frameHeight(3) + self.skin.frameHeight(5), self.skin, 21);
                unnamed.Tile.drawTiledVertical(gfx, 111, y11, y11 + self.skin.frameHeight(2) + self.skin.frameHeight(3) + self.skin.frameHeight(5), self.skin, 21);
                unnamed.Tile.drawTiledHorizontal(gfx, 65, y11, 111, self.skin, 2);
                int y12 = y11 + self.skin.frameHeight(2);
                // The selected button is filled with part 5, otherwise with part 4.
                unnamed.Tile.drawTiledHorizontal(gfx, 65, y12, 111, self.skin, self.activeOption == 2 ? 5 : 4);
                unnamed.BitmapFont.drawText(self.buttonLabels[self.buttonIndex], 88, y12 + self.skin.frameHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                unnamed.Tile.drawTiledHorizontal(gfx, 65, y12 + self.skin.frameHeight(5), 111, self.skin, 3);
                unnamed.BitmapFont.drawText("v" + self.versionText, right - 5, y1 - self.skin.frameHeight(12) - 5, 40);
                // The menu is drawn last so it covers the form; the y passed is the top of the
                // soft-key bar.
                if (self.menu.open) {
                    self.drawMenuItems(gfx, 176, 220 - self.skin.frameHeight(3) - self.skin.frameHeight(2) - self.skin.frameHeight(5));
                }
                break;
            }
            case 5: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                gfx.setClip(0, 0, 176, 220);
                gfx.setColor(2499093);
                gfx.fillRect(0, 0, 176, 220);
                int y1 = 220 - self.skin.frameHeight(2) - self.skin.frameHeight(3) - self.skin.frameHeight(5);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y1, 176, self.skin, 2);
                int y2 = y1 + self.skin.frameHeight(2);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y2, 176, self.skin, 5);
                unnamed.BitmapFont.drawText(Texts.text22, 5, y2 + self.skin.frameHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 20, 0);
                unnamed.BitmapFont.drawText(Texts.text23, 171, y2 + self.skin.frameHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 24, 0);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y2 + self.skin.frameHeight(5), 176, self.skin, 3);
                unnamed.Tile.drawTiledVertical(gfx, 0, 0, y1, self.skin, 0);
                unnamed.Tile.drawTiledVertical(gfx, 176 - self.skin.frameWidth(1), 0, y1, self.skin, 1);
                int left = 0 + self.skin.frameWidth(0);
                int right = 176 - self.skin.frameWidth(1);
                unnamed.Tile.drawTiledHorizontal(gfx, left, 0, right, self.skin, 12);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y1 - self.skin.frameHeight(12), right, self.skin, 12);
                // Same frame as screen 4, but the title starts at y 12 instead of 25 to make room
                // for four fields, selected by activeOption 0 to 3.
                unnamed.BitmapFont.drawText(Texts.text50, 88, 12, 17, 1);
                int y3 = 12 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y3, right, self.skin, 2);
                int y4 = y3 + self.skin.frameHeight(2);
                self.skin.drawPart(gfx, 13, left, y4);
                self.skin.drawPart(gfx, 14, right - self.skin.frameWidth(14), y4);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.frameWidth(13), y4, right - self.skin.frameWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y4, 110, self.activeOption == 0, self.firstOptionText);
                int y5 = y4 + self.skin.frameHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y5, right, self.skin, 3);
                int y6 = y5 + (5 + self.skin.frameHeight(3));
                unnamed.BitmapFont.drawText(Texts.text49, 88, y6, 17, 1);
                int y7 = y6 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y7, right, self.skin, 2);
                int y8 = y7 + self.skin.frameHeight(2);
                self.skin.drawPart(gfx, 13, left, y8);
                self.skin.drawPart(gfx, 14, right - self.skin.frameWidth(14), y8);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.frameWidth(13), y8, right - self.skin.frameWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y8, 110, self.activeOption == 1, self.nickName);
                int y9 = y8 + self.skin.frameHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y9, right, self.skin, 3);
                int y10 = y9 + (5 + self.skin.frameHeight(3));
                unnamed.BitmapFont.drawText(Texts.text51, 88, y10, 17, 1);
                int y11 = y10 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y11, right, self.skin, 2);
                int y12 = y11 + self.skin.frameHeight(2);
                self.skin.drawPart(gfx, 13, left, y12);
                self.skin.drawPart(gfx, 14, right - self.skin.frameWidth(14), y12);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.frameWidth(13), y12, right - self.skin.frameWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y12, 110, self.activeOption == 2, self.titleText);
                int y13 = y12 + self.skin.frameHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y13, right, self.skin, 3);
                int y14 = y13 + (5 + self.skin.frameHeight(3));
                unnamed.BitmapFont.drawText(Texts.text52, 88, y14, 17, 1);
                int y15 = y14 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y15, right, self.skin, 2);
                int y16 = y15 + self.skin.frameHeight(2);
                self.skin.drawPart(gfx, 13, left, y16);
                self.skin.drawPart(gfx, 14, right - self.skin.frameWidth(14), y16);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.frameWidth(13), y16, right - self.skin.frameWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y16, 110, self.activeOption == 3, self.hint);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y16 + self.skin.frameHeight(13), right, self.skin, 3);
                break;
            }
            case 6: {
                drawMainScreen(graphics);
                break;
            }
            case 7: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // optionIndex values other than 1, 2 and 3 paint nothing here, only the overlays.
                switch (self.optionIndex) {
                    case 1: {
                        self.drawSpriteGrid(gfx);
                        break;
                    }
                    case 2: {
                        Graphics gfx2 = gfx;
                        GameScreen2 self2 = self;
                        int y1;
                        boolean menuShown = self2.menu.open;
                        self.drawTitleBar(gfx2, Texts.text18, self2.menu.open ? Texts.text19 : Texts.text21, false);
                        // The header box spans the full width and is clock.frameRate tall; header
                        // text is centred at half that height.
                        self2.drawBox(gfx2, 1, 0, 0, 176, self2.clock.frameRate, 2499093);
                        // Prints the accessory count against limit; for example, 3 items with
                        // limit 10 prints 3/10.
                        unnamed.BitmapFont.drawText("" + self2.accessoryList.size() + "/" + self2.limit, 88, 0 + self2.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                        // The list starts below the header box plus the heights of skin parts 2, 3
                        // and 4.
                        y1 = 0 + self2.clock.frameRate + self2.skin.frameHeight(2) + self2.skin.frameHeight(3) + self2.skin.frameHeight(4);
                        // The list width leaves out both side borders, the part 28 column and 7
                        // more pixels; screen 9 draws its scroll bar in that space. The height is
                        // what remains above the soft-key bar. Mode 11 selects the row content,
                        // and each row is two font lines plus 4 pixels, so a 10 pixel line gives
                        // 24. -1 is passed as the text offset.
                        self2.drawRows(gfx2, 0 + self2.skin.frameWidth(0) + 1, y1, 176 - self2.skin.frameWidth(0) - self2.skin.frameWidth(1) - self2.skin.frameWidth(28) - 7, 220 - self2.clock.frameRate - (self2.skin.frameHeight(2) << 1) - self2.skin.frameHeight(4) - (self2.skin.frameHeight(3) << 1) - self2.skin.frameHeight(5), 11, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self2.menu.open) {
                            self2.drawMenuItems(gfx2, 176, 220 - self2.skin.frameHeight(3) - self2.skin.frameHeight(2) - self2.skin.frameHeight(5));
                        }
                        break;
                    }
                    case 3: {
                        Graphics gfx2 = gfx;
                        GameScreen2 self2 = self;
                        int y1;
                        boolean menuShown = self2.menu.open;
                        self.drawTitleBar(gfx2, Texts.text18, self2.menu.open ? Texts.text19 : Texts.text21, false);
                        self2.drawBox(gfx2, 1, 0, 0, 176, self2.clock.frameRate, 2499093);
                        y1 = 0 + self2.clock.frameRate + self2.skin.frameHeight(2) + self2.skin.frameHeight(3) + self2.skin.frameHeight(4);
                        // Same list as view 2, but in mode 12 and with no count in the header.
                        self2.drawRows(gfx2, 0 + self2.skin.frameWidth(0) + 1, y1, 176 - self2.skin.frameWidth(0) - self2.skin.frameWidth(1) - self2.skin.frameWidth(28) - 7, 220 - self2.clock.frameRate - (self2.skin.frameHeight(2) << 1) - self2.skin.frameHeight(4) - (self2.skin.frameHeight(3) << 1) - self2.skin.frameHeight(5), 12, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self2.menu.open) {
                            self2.drawMenuItems(gfx2, 176, 220 - self2.skin.frameHeight(3) - self2.skin.frameHeight(2) - self2.skin.frameHeight(5));
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 8: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int heightLocal;
                drawTitleBar(gfx, self.menu.open ? Texts.text18 : Texts.text20, self.menu.open ? Texts.text19 : Texts.text21, false);
                self.drawBox(gfx, 1, 0, 0, 176, self.clock.frameRate, 2499093);

                // Draw header text
                unnamed.BitmapFont.drawText(self.headerText, 88, 0 + self.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);

                // optional animation drawn above the list
                int extra = self.locMenuTopSprite != null && self.locMenuTopSprite.frames != null ? self.locMenuTopSprite.getHeight() : 0;
                int x = 0 + self.skin.frameWidth(0);
                // extra pushes the list down by the sprite's height, which leaves a band above the
                // list for the sprite.
                y1 = 0 + self.clock.frameRate + self.skin.frameHeight(2) + self.skin.frameHeight(3) + self.skin.frameHeight(4) + extra;

                if (self.locMenuTopSprite != null && self.locMenuTopSprite.frames != null) {
                    // The first paint sets the start time, so frames count from when the animation
                    // first appears rather than from some earlier moment.
                    if (self.animStartTime == 0L) {
                        self.animStartTime = GameScreen.getLastPaintTime(self.clock);
                    }
                    // Picks the frame for the time elapsed since the start; a start at 1,000 and a
                    // paint at 1,750 asks for the frame at 750 ms.
                    int step = self.locMenuTopSprite.frameAt(0, GameScreen.getLastPaintTime(self.clock) - self.animStartTime, true);
                    int frame = self.locMenuTopSprite.frameIndex(0, step);
                    // Anchoring at BOTTOM|LEFT on y1 puts the sprite's bottom edge on the list's
                    // top edge.
                    self.locMenuTopSprite.render(gfx, frame, x, y1, Graphics.BOTTOM | Graphics.LEFT);
                }

                // The sprite uses the unshifted x; the list is then moved one pixel in from the
                // border, as on the other list screens.
                x++;

                // The height subtracts extra so the list still ends above the soft-key bar. The
                // text offset centres one font line in the row without its 4 pixel padding: a row
                // of 24 and a line of 10 give 20 / 2 - 5 = 5.
                self.drawRows(gfx, x, y1, 176 - self.skin.frameWidth(0) - self.skin.frameWidth(1) - self.skin.frameWidth(28) - 7, 220 - self.clock.frameRate - (self.skin.frameHeight(2) << 1) - self.skin.frameHeight(4) - (self.skin.frameHeight(3) << 1) - self.skin.frameHeight(5) - extra, 1, (heightLocal = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4), (heightLocal - 4) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2);
                if (self.menu.open) {
                    self.drawMenuItems(gfx, 176, 220 - self.skin.frameHeight(3) - self.skin.frameHeight(2) - self.skin.frameHeight(5));
                }
                break;
            }
            case 9: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                drawTitleBar(gfx, self.menu.open ? Texts.text18 : Texts.text24, self.menu.open ? Texts.text19 : Texts.text21, false);
                self.drawBox(gfx, 1, 0, 0, 176, self.clock.frameRate, 2499093);
                // The header shows text17 followed by the panel's count.
                unnamed.BitmapFont.drawText(Texts.text17 + self.chatPanel.getCount(), 88, 0 + self.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                gfx.setColor(11184810);
                y1 = 0 + self.clock.frameRate + self.skin.frameHeight(2) + self.skin.frameHeight(3) + self.skin.frameHeight(4);
                // The panel paints itself from the list origin and gets the paint time for any
                // time-based drawing.
                self.chatPanel.paint(gfx, 0 + self.skin.frameWidth(0) + 1, y1, GameScreen.getLastPaintTime(self.clock));
                clipScreen(gfx);
                // The scroll bar goes in the column the list screens leave free. Its size comes
                // from the panel's view height, content height and current scroll position.
                self.drawScrollBar(gfx, y1, 176 - self.skin.frameWidth(1) - self.skin.frameWidth(28) - 3, self.chatPanel.getViewHeight(), self.chatPanel.getContentHeight(), self.chatPanel.getViewHeight(), self.chatPanel.getScrollPosition());
                if (self.menu.open) {
                    self.drawMenuItems(gfx, 176, 220 - self.skin.frameHeight(3) - self.skin.frameHeight(2) - self.skin.frameHeight(5));
                }
                break;
            }
            case 10: {
                drawItemList(graphics);
                break;
            }
            case 11: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                String topText;
                String subText;
                // While the message box is shown with align 12, the soft keys are fixed to text18
                // and text19 whatever the menu state.
                if (messageBox.visible && self.messageBox.align == 12) {
                    self.drawTitleBar(gfx, topText = Texts.text18, subText = Texts.text19, false);
                } else {
                    self.drawTitleBar(gfx, topText = self.menu.open ? Texts.text18 : Texts.text22, subText = self.menu.open ? Texts.text19 : Texts.text21, false);
                }

                // width of the score text
                int width = self.measureScore(self.pageIndex);

                // For example, a measured width of 40 places the score at x 88 - 20 = 68.
                self.drawBox(gfx, 1, 0, 0, 176, self.clock.frameRate, 2499093);
                // score centred in the header
                self.drawScore(gfx, self.pageIndex, 88 - width / 2, 0 + self.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2);
                y1 = 0 + self.clock.frameRate + self.skin.frameHeight(2) + self.skin.frameHeight(3) + self.skin.frameHeight(4);
                self.drawRows(gfx, 0 + self.skin.frameWidth(0) + 1, y1, 176 - self.skin.frameWidth(0) - self.skin.frameWidth(1) - self.skin.frameWidth(28) - 7, 220 - self.clock.frameRate - (self.skin.frameHeight(2) << 1) - self.skin.frameHeight(4) - (self.skin.frameHeight(3) << 1) - self.skin.frameHeight(5), 3, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                if (self.menu.open) {
                    self.drawMenuItems(gfx, 176, 220 - self.skin.frameHeight(3) - self.skin.frameHeight(2) - self.skin.frameHeight(5));
                }
                break;
            }
            case 12: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int listX;
                int listWidth;
                int listHeight;
                int height;
                String topText;
                String subText;

                // The soft keys show text22 and text21 only when neither the menu nor the message
                // box is open.
                topText = !self.menu.open && !self.messageBox.visible ? Texts.text22 : Texts.text18;
                subText = !self.menu.open && !self.messageBox.visible ? Texts.text21 : Texts.text19;

                // drawFrame returns the y where the list starts, so the list height is measured
                // from there down to the top of the soft-key bar.
                y1 = self.drawFrame(gfx, topText, subText, false);

                self.drawBox(gfx, 1, 0, 0, 176, self.clock.frameRate, 2499093);

                unnamed.BitmapFont.drawText(self.infoPanel.name, 88, 0 + self.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);

                listX = 0 + self.skin.frameWidth(0) + 1;
                listWidth = 176 - self.skin.frameWidth(0) - self.skin.frameWidth(1) - self.skin.frameWidth(28) - 7;
                listHeight = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4;
                height = 220 - self.skin.frameHeight(2) - self.skin.frameHeight(3) - self.skin.frameHeight(5) - y1;

                self.drawRows(gfx, listX, y1, listWidth, height, 4, listHeight, -1);

                if (self.menu.open) {
                    self.drawMenuItems(gfx, 176, 220 - self.skin.frameHeight(3) - self.skin.frameHeight(2) - self.skin.frameHeight(5));
                }
                break;
            }
            case 13: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int listX;
                int listWidth;
                int listHeight;
                int height;
                int textY;

                boolean menuShown = self.menu.open;
                drawTitleBar(gfx, Texts.text18, self.menu.open ? Texts.text19 : Texts.text21, false);

                self.drawBox(gfx, 1, 0, 0, 176, self.clock.frameRate, 2499093);

                y1 = 0 + self.clock.frameRate + self.skin.frameHeight(2) + self.skin.frameHeight(3) + self.skin.frameHeight(4);
                listX = 0 + self.skin.frameWidth(0) + 1;
                listWidth = 176 - self.skin.frameWidth(0) - self.skin.frameWidth(1) - self.skin.frameWidth(28) - 7;
                height = 220 - self.clock.frameRate - (self.skin.frameHeight(2) << 1) - self.skin.frameHeight(4) - (self.skin.frameHeight(3) << 1) - self.skin.frameHeight(5);
                listHeight = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4;
                // Same centring formula as screen 8, so the row text sits in the middle of each
                // two-line row.
                textY = (listHeight - 4) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2;
                self.drawRows(gfx, listX, y1, listWidth, height, 5, listHeight, textY);

                if (self.menu.open) {
                    self.drawMenuItems(gfx, 176, 220 - self.skin.frameHeight(3) - self.skin.frameHeight(2) - self.skin.frameHeight(5));
                }
                break;
            }
            case 14: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int listX;
                int listWidth;
                int listHeight;
                int height;
                int textY;

                // Like screen 12, the list starts at the y that drawFrame returns, but here only
                // the menu state picks the soft-key labels.
                y1 = self.drawFrame(gfx, self.menu.open ? Texts.text18 : Texts.text22, self.menu.open ? Texts.text19 : Texts.text21, false);

                self.drawBox(gfx, 1, 0, 0, 176, self.clock.frameRate, 2499093);

                unnamed.BitmapFont.drawText(self.infoPanel.name, 88, 0 + self.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);

                listX = 0 + self.skin.frameWidth(0) + 1;
                listWidth = 176 - self.skin.frameWidth(0) - self.skin.frameWidth(1) - self.skin.frameWidth(28) - 7;
                height = 220 - self.skin.frameHeight(2) - self.skin.frameHeight(3) - self.skin.frameHeight(5) - y1;
                listHeight = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4;
                textY = (listHeight - 4) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2;
                self.drawRows(gfx, listX, y1, listWidth, height, 6, listHeight, textY);

                if (self.menu.open) {
                    self.drawMenuItems(gfx, 176, 220 - self.skin.frameHeight(3) - self.skin.frameHeight(2) - self.skin.frameHeight(5));
                }
                break;
            }
            case 15: {
                drawBattle(graphics);
                break;
            }
            case 16: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int heightLocal;
                boolean menuShown = self.menu.open;
                drawTitleBar(gfx, Texts.text18, self.menu.open ? Texts.text19 : Texts.text21, false);
                long currentTimeMillis = System.currentTimeMillis();
                long remaining = 0L;
                // While isBusy, remaining stays 0 and no countdown is drawn.
                if (!self.isBusy) {
                    // Counts down 30 seconds from loadTimeMs. For example, 12,500 ms after
                    // loading, remaining is 17,500; after 30 seconds it is clamped to 0.
                    remaining = currentTimeMillis - self.loadTimeMs > 30000L ? 0L : 30000L - currentTimeMillis + self.loadTimeMs;
                }
                self.drawBox(gfx, 1, 0, 0, 176, self.clock.frameRate, 2499093);
                if (remaining > 0L) {
                    // Adding 999 rounds up to whole seconds: 17,500 shows 18 and the final 1 ms
                    // still shows 1.
                    unnamed.BitmapFont.drawText("" + (remaining + 999L) / 1000L, 88, 0 + self.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                    gfx.setColor(16711680);
                    // The bar under the number shrinks with the time left. With part 21 width 6
                    // the full width is 176 - 12 - 4 = 160, and 17,500 ms gives 160 * 17500 /
                    // 30000 = 93 pixels. The product stays below 176 * 30000, well within int
                    // range.
                    gfx.fillRect(0 + self.skin.frameWidth(21) + 2, 0 + self.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2 + unnamed.BitmapFont.getLineHeight(0) + 1, (176 - (self.skin.frameWidth(21) << 1) - 4) * (int) remaining / 30000, 4);
                }
                y1 = 0 + self.clock.frameRate + self.skin.frameHeight(2) + self.skin.frameHeight(3) + self.skin.frameHeight(4);
                self.drawRows(gfx, 0 + self.skin.frameWidth(0) + 1, y1, 176 - self.skin.frameWidth(0) - self.skin.frameWidth(1) - self.skin.frameWidth(28) - 7, 220 - self.clock.frameRate - (self.skin.frameHeight(2) << 1) - self.skin.frameHeight(4) - (self.skin.frameHeight(3) << 1) - self.skin.frameHeight(5), 7, (heightLocal = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4), (heightLocal - 4) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2);
                if (self.menu.open) {
                    self.drawMenuItems(gfx, 176, 220 - self.skin.frameHeight(3) - self.skin.frameHeight(2) - self.skin.frameHeight(5));
                }
                break;
            }
            case 17: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // subState 2, or any value outside 1, 3, 4 and 5, paints only the overlays.
                switch (self.subState) {
                    case 1: {
                        self.paintDetails(gfx);
                        break;
                    }
                    case 3: {
                        Graphics gfx2 = gfx;
                        GameScreen2 self2 = self;
                        int y1;
                        boolean menuShown = self2.menu.open;
                        self.drawTitleBar(gfx2, Texts.text18, self2.menu.open ? Texts.text19 : Texts.text21, false);
                        self2.drawBox(gfx2, 1, 0, 0, 176, self2.clock.frameRate, 2499093);
                        unnamed.BitmapFont.drawText(Texts.text46, 88, 0 + self2.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                        y1 = 0 + self2.clock.frameRate + self2.skin.frameHeight(2) + self2.skin.frameHeight(3) + self2.skin.frameHeight(4);
                        self2.drawRows(gfx2, 0 + self2.skin.frameWidth(0) + 1, y1, 176 - self2.skin.frameWidth(0) - self2.skin.frameWidth(1) - self2.skin.frameWidth(28) - 7, 220 - self2.clock.frameRate - (self2.skin.frameHeight(2) << 1) - self2.skin.frameHeight(4) - (self2.skin.frameHeight(3) << 1) - self2.skin.frameHeight(5), 13, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self2.menu.open) {
                            self2.drawMenuItems(gfx2, 176, 220 - self2.skin.frameHeight(3) - self2.skin.frameHeight(2) - self2.skin.frameHeight(5));
                        }
                        break;
                    }
                    case 4: {
                        Graphics gfx2 = gfx;
                        GameScreen2 self2 = self;
                        int y1;
                        // With the message box shown at align 14 the soft keys are fixed, as align
                        // 12 does on screen 11.
                        if (self.messageBox.visible && self2.messageBox.align == 14) {
                            self2.drawTitleBar(gfx2, Texts.text18, Texts.text19, false);
                        } else {
                            boolean menuShown = self2.menu.open;
                            self2.drawTitleBar(gfx2, Texts.text18, self2.menu.open ? Texts.text19 : Texts.text21, false);
                        }
                        self2.drawBox(gfx2, 1, 0, 0, 176, self2.clock.frameRate, 2499093);
                        unnamed.BitmapFont.drawText(Texts.text34, 88, 0 + self2.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                        y1 = 0 + self2.clock.frameRate + self2.skin.frameHeight(2) + self2.skin.frameHeight(3) + self2.skin.frameHeight(4);
                        self2.drawRows(gfx2, 0 + self2.skin.frameWidth(0) + 1, y1, 176 - self2.skin.frameWidth(0) - self2.skin.frameWidth(1) - self2.skin.frameWidth(28) - 7, 220 - self2.clock.frameRate - (self2.skin.frameHeight(2) << 1) - self2.skin.frameHeight(4) - (self2.skin.frameHeight(3) << 1) - self2.skin.frameHeight(5), 14, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self2.menu.open) {
                            self2.drawMenuItems(gfx2, 176, 220 - self2.skin.frameHeight(3) - self2.skin.frameHeight(2) - self2.skin.frameHeight(5));
                        }
                        break;
                    }
                    case 5: {
                        Graphics gfx2 = gfx;
                        GameScreen2 self2 = self;
                        int y1;
                        boolean menuShown = self2.menu.open;
                        self.drawTitleBar(gfx2, Texts.text18, self2.menu.open ? Texts.text19 : Texts.text21, false);
                        self2.drawBox(gfx2, 1, 0, 0, 176, self2.clock.frameRate, 2499093);
                        unnamed.BitmapFont.drawText(Texts.text57, 88, 0 + self2.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                        y1 = 0 + self2.clock.frameRate + self2.skin.frameHeight(2) + self2.skin.frameHeight(3) + self2.skin.frameHeight(4);
                        self2.drawRows(gfx2, 0 + self2.skin.frameWidth(0) + 1, y1, 176 - self2.skin.frameWidth(0) - self2.skin.frameWidth(1) - self2.skin.frameWidth(28) - 7, 220 - self2.clock.frameRate - (self2.skin.frameHeight(2) << 1) - self2.skin.frameHeight(4) - (self2.skin.frameHeight(3) << 1) - self2.skin.frameHeight(5), 26, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self2.menu.open) {
                            self2.drawMenuItems(gfx2, 176, 220 - self2.skin.frameHeight(3) - self2.skin.frameHeight(2) - self2.skin.frameHeight(5));
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 18: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                drawTitleBar(gfx, self.menu.open ? Texts.text18 : Texts.text22, self.menu.open ? Texts.text19 : Texts.text21, false);
                self.drawBox(gfx, 1, 0, 0, 176, self.clock.frameRate, 2499093);
                unnamed.BitmapFont.drawText("" + self.chatList.size(), 88, 0 + self.clock.frameRate / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                y1 = 0 + self.clock.frameRate + self.skin.frameHeight(2) + self.skin.frameHeight(3) + self.skin.frameHeight(4);
                // Rows here are three font lines plus 4 pixels, taller than the two-line rows on
                // the other lists.
                self.drawRows(gfx, 0 + self.skin.frameWidth(0) + 1, y1, 176 - self.skin.frameWidth(0) - self.skin.frameWidth(1) - self.skin.frameWidth(28) - 7, 220 - self.clock.frameRate - (self.skin.frameHeight(2) << 1) - self.skin.frameHeight(4) - (self.skin.frameHeight(3) << 1) - self.skin.frameHeight(5), 15, unnamed.BitmapFont.getLineHeight(0) * 3 + 4, -1);
                if (self.menu.open) {
                    self.drawMenuItems(gfx, 176, 220 - self.skin.frameHeight(3) - self.skin.frameHeight(2) - self.skin.frameHeight(5));
                }
                break;
            }
            case 19: {
                drawImageStrip(graphics);
                break;
            }
            case 20: {
                drawHeaderRow(graphics);
                break;
            }
            case 21: {
                drawItemCount(graphics);
                break;
            }
            case 22: {
                // Uses the same painter as screen 15.
                drawBattle(graphics);
                break;
            }
            case 23: {
                paintMovie(graphics);
                break;
            }
            case 24: {
                paintSplash(graphics);
                break;
            }
            case 25: {
                paintCountList(graphics);
                break;
            }
            case 26: {
                paintTextPage(graphics);
                break;
            }
            case 27: {
                paintModeMenu(graphics);
                break;
            }
            case 28: {
                paintScoreList(graphics);
                break;
            }
            case 29: {
                paintHelp(graphics);
                break;
            }
            case 30: {
                paintGameBoard(graphics);
                break;
            }
            case 31: {
                paintDualBoard(graphics);
                break;
            }
            case 32: {
                paintSettingsPage(graphics);
                break;
            }
            case 33: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // Values other than 1, 4 and 5 paint only the overlays.
                switch (self.subState) {
                    case 1:
                        self.paintOverview(gfx);
                        break;
                    case 4:
                        self.paintOptionsPage(gfx);
                        break;
                    case 5:
                        self.paintSummary(gfx);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 34: {
                paintTextScroll(graphics);
                break;
            }
            case 35: {
                paintTitleBar(graphics);
                break;
            }
            case 36: {
                paintMainMenu(graphics);
                break;
            }
            case 37: {
                paintListScreen(graphics);
                break;
            }
            case 38: {
                paintWaitScreen(graphics);
                break;
            }
            default:
                break;
        }
        // Overlays come after the screen body so they paint over it. The clip is saved and
        // restored around each one, so any clip it sets does not carry over to later drawing.
        if (this.messageBox.visible) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // Until the box reports done, it paints with its text. Once done, it paints only its
            // frame, followed by paintOverlayScreen.
            if (!this.messageBox.isDone()) {
                this.messageBox.paintWithText(graphics);
            } else {
                this.messageBox.paintFrame(graphics);
                this.paintOverlayScreen(graphics);
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if (this.animator.shown) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            this.animator.draw(graphics);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        // while blinking, the icon replaces the clock in two of every three periods
        int showFlash = 1;
        // For example, with blinkPeriod 400 and 900 ms since blinkStart, 900 / 400 = 2 and 2 % 3
        // is not 0, so the icon shows; at 1,300 ms, 3 % 3 = 0 and the clock shows. A blinkStart of
        // 0, or one not yet reached, keeps the clock.
        if (this.blinkEnabled && this.blinkStart != 0L && GameScreen.getLastPaintTime(this.clock) > this.blinkStart && (GameScreen.getLastPaintTime(this.clock) - this.blinkStart) / this.blinkPeriod % 3L != 0L) {
            showFlash = 0;
            // flashY is the top of the part 5 strip in the soft-key bar; the icon is centred in
            // that strip at x 88.
            int flashY = 220 - this.skin.frameHeight(2) - this.skin.frameHeight(3) - this.skin.frameHeight(5) + this.skin.frameHeight(2);
            graphics.drawImage(this.guiImage, 88, flashY + this.skin.frameHeight(5) / 2, 3);
        }
        // The clock is skipped on screens 1, 2 and 3 and whenever the icon has taken its place.
        if (command.value != 1 && command.value != 2 && command.value != 3 && showFlash != 0) {
            unnamed.BitmapFont.drawText(this.formatClock(), 88, 220 - this.skin.frameHeight(2) - this.skin.frameHeight(3) - this.skin.frameHeight(5) + this.skin.frameHeight(2) + this.skin.frameHeight(5) / 2 - unnamed.BitmapFont.getTextHeight() / 2, 17);
        }
        // The busy overlay is drawn last, over everything else including the message box.
        if (this.busy) {
            this.drawBusyOverlay(graphics);
        }
    }

    public final void loadRecords() {
        // Passes this screen as the client's listener.
        this.hud = new unnamed.NetworkClient(this);
        try {
            int result1;
            int result2;
            // Tries currentTitle first. Only if that returns non-zero is cachedName tried on the
            // same port, and hud is dropped only when both return non-zero, so a zero result
            // counts as connected.
            if ((result1 = this.hud.connect(this.currentTitle, this.hostPort)) != 0 && (result2 = this.hud.connect(this.cachedName, this.hostPort)) != 0) {
                this.hud = null;
            }
        } catch (Exception e) {
            // Any exception while connecting also leaves hud null, so null always means there is
            // no connection.
            this.hud = null;
        }
    }

    /**
     * Returns the session to its idle state. Input is cleared before anything else, and the shared
     * lists are emptied before menu 4 is opened, so the menu never shows stale items.
     */
    private void reset() {
        GameScreen.resetKeys(this.clock);
        GameScreen2 self = this;
        this.controller.active = true;
        self.allItems.removeAllElements();
        self.chatPanel.clear(true);
        this.openMenu(4);
        this.busy = false;
        // Expects hud to hold a client, as loadRecords leaves it after a successful connection; it
        // is closed before the reference is dropped.
        this.hud.close();
        this.hud = null;
    }

    public final void finish() {
        // The message is handed to the box before reset clears the session state.
        this.messageBox.show(Texts.text170);
        this.reset();
    }
}
