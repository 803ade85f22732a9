/*
 * Paints a fixed 176×220 screen in several layouts and sets the screen up at start. Each paint
 * method first draws a frame whose two bar labels depend on whether the menu is selecting or the
 * message box is showing. It then draws a header strip whose height is clock.frameRate, then the
 * body for the current mode, and draws the menu items last when the menu is selecting. The paint
 * methods share the skin's region sizes, the box geometry fields and contentOffset. Two of them
 * write contentHeight back for scrolling. initialize must run before painting: it loads the
 * images, reads the host settings and starts the once-a-second refresh timer.
 */
package Game;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.Button2;
import unnamed.ClipStack;
import unnamed.ImageLoader;
import unnamed.KeyValue;
import unnamed.ListScroller;
import unnamed.Listener;
import unnamed.MenuNode;
import unnamed.NamedEntry;
import unnamed.SpriteSheet;
import unnamed.Tile;
import unnamed.XmlReader;

/**
 * Screen state lives in fields that the paint methods read and partly update. The box geometry and
 * contentOffset are read, contentHeight is written, and initialize fills in the loaded images, the
 * host settings and the timer.
 */
final class GameScreen2 implements Listener, CommandListener {

    /**
     * Frame height in pixels. Every vertical layout is measured from it, usually by subtracting
     * the bottom bar's skin regions 2, 5 and 3.
     */
    private final int FRAME_HEIGHT = 220;

    /**
     * Frame width in pixels. Half of it, 88, is the centre x used by the form labels and the
     * wait-screen image.
     */
    private final int FRAME_WIDTH = 176;

    private Canvas canvas;

    private Font font;

    private Date startDate;

    private Calendar calendar;

    private Image buildingFacesImage;

    private String currentTitle;

    private String cachedName;

    private int hostPort;

    private int userKind;

    private String userName;

    private String optionOne;

    private String nameText;

    private String messageText;

    private String hint;

    private int userTimestamp;

    private int gold;

    private int limit;

    private int scrollOffset3;

    private GameStateScreen panel;

    private int selectedIndex2;

    private Vector actionList;

    private int frameCounter;

    private int createBookCost;

    private int useGoodsCost;

    private int activateBookCost;

    private int applyPerformCost;

    private int bookCloseLoss;

    private int animState;

    SpriteSheet skin;

    private String resourcePrefix;

    private boolean pendingPrompt;

    private MenuBar menu;

    /**
     * Index of the highlighted field in paintMainMenu: 0, 1 or 2 for the first, second and third
     * bar.
     */
    private int activeOption;

    MessageBox messageBox;

    private Button2 iconSheet;

    private int bonusRewardA;

    private int bonusRewardB;

    private Progress infoPanel;

    private int targetGroup;

    private Image backgroundImage2;

    private Button2 buildingPart;

    private int cmdKind;

    private GameStateScreen selectedEntry;

    private String footerText;

    private Timer refreshTimer;

    private RefreshTask controller;

    private int freezeTicks;

    private int armorHp;

    private ListScroller buttonStyle;

    private int boxX;

    private int boxY;

    private int boxWidth;

    private int boxHeight;

    /**
     * Pixel height of the scrolling body text, written during paint as line count times text
     * height. The scroll bar is drawn only when this exceeds the box height.
     */
    private int contentHeight;

    /**
     * Vertical offset passed to drawTextBox and to the scroll bar, so text position and thumb
     * position stay in step.
     */
    private int contentOffset;

    private String bodyText2;

    private Image bodyIcon2;

    /**
     * Chooses the body layout in paintTitleBar: 1 for scrolling text with an icon, 2 for a list of
     * entries, 3 for rows. Any other value draws only the header and the menu.
     */
    private int mode3;

    /**
     * Its frameRate value is used throughout as the height of the header strip.
     */
    private final GameScreen clock;

    /**
     * When neither the menu nor the message box is active, the bar shows labels specific to the
     * mode; otherwise every mode shows text18 and text19. Only mode 2 passes true to drawFrame.
     */
    private void paintTitleBar(Graphics graphics) {
        if (mode3 == 1) {
            drawFrame(graphics,
                    !menu.selecting && !messageBox.visible ? Texts.text20
                            : Texts.text18,
                    !menu.selecting && !messageBox.visible ? Texts.text95
                            : Texts.text19,
                    false);
        } else if (mode3 == 2) {
            drawFrame(graphics,
                    !menu.selecting && !messageBox.visible ? Texts.text22
                            : Texts.text18,
                    !menu.selecting && !messageBox.visible ? Texts.text18
                            : Texts.text19,
                    true);
        } else if (mode3 == 3) {
            drawFrame(graphics,
                    !menu.selecting && !messageBox.visible ? Texts.text22
                            : Texts.text18,
                    !menu.selecting && !messageBox.visible ? Texts.text21
                            : Texts.text19,
                    false);
        }
        // The title is centred in the header strip at y = frameRate/2 − lineHeight/2. For example,
        // a 20-px strip and 10-px lines give y 5.
        drawBox(graphics, 1, 0, 0, FRAME_WIDTH, clock.frameRate, 2499093);
        BitmapFont.drawText(infoPanel.title, FRAME_WIDTH / 2,
                0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2, 17,
                0);
        // The top sits 2 px above boxY, so the clip below is made 2 px taller and the text area
        // starts back at boxY.
        int top = boxY - 2;
        int left = boxX;
        int width = boxWidth;
        int height = boxHeight;
        if (mode3 == 1) {
            // The icon sits 2 px right of the left border region and 2 px below the header plus
            // the top strip, anchored top-left (20).
            int iconX = 0 + skin.getRegionWidth(0) + 2;
            int iconY = 0 + clock.frameRate + skin.getRegionHeight(2) + 2;
            if (bodyIcon2 != null) {
                graphics.drawImage(bodyIcon2, iconX, iconY, 20);
            }
            graphics.setClip(left, top, width, height + 2);
            BitmapFont.setArea(left, top + 2, width, height);
            // Here contentHeight becomes the full text height, for example 7 lines of 12 px give
            // 84. Against an 80-px box, that makes the scroll bar appear.
            int textHeight = BitmapFont.countLines(bodyText2)
                    * BitmapFont.getTextHeight();
            BitmapFont.drawTextBox(bodyText2, contentOffset, 20, true);
            contentHeight = textHeight;
            // The text-box clip is not wanted once the body is drawn, so clipScreen comes before
            // the scroll bar, which lies outside the box.
            clipScreen(graphics);
            if (contentHeight > height) {
                // The scroll bar x is the frame width minus the right border, minus the bar region
                // 28 and minus 3 px. Its height is 4 px taller than the box.
                drawScrollBar(graphics, top,
                        FRAME_WIDTH - skin.getRegionWidth(1)
                                - skin.getRegionWidth(28) - 3,
                        boxHeight + 4, contentOffset, boxHeight, contentHeight);
            }
        } else if (mode3 == 2) {
            // In list mode the scroll bar is always drawn, sized from the scroller's offset, view
            // height and total size instead of contentHeight.
            drawScrollBar(graphics, top,
                    FRAME_WIDTH - skin.getRegionWidth(1)
                            - skin.getRegionWidth(28) - 3,
                    boxHeight + 4, buttonStyle.getOffset(),
                    buttonStyle.getViewHeight(), buttonStyle.getTotalSize());
            BitmapFont.setArea(boxX, boxY, boxWidth, boxHeight);
            // textPosX adds up the item widths and serves as the vertical position in the list.
            // Example: offset −30 with 20-px items. Item 0 gives 0−30+20 = −10 and is skipped.
            // Item 1 gives 20−30+20 = 10, so it is drawn at −10 and partly clipped.
            int textPosX = 0;
            // Only items before the scroller's cursor are visited.
            for (int i = 0; i < buttonStyle.getCursor(); i++) {
                NamedEntry item = (NamedEntry) buttonStyle.itemAt(i);
                // entries scrolled above the box are skipped, drawing stops below it
                if (textPosX + buttonStyle.getOffset() + item.width <= 0) {
                    textPosX += item.width;
                } else {
                    if (boxY + textPosX + buttonStyle.getOffset() > boxY + boxHeight) {
                        break;
                    }
                    BitmapFont.drawTextBox(item.label,
                            textPosX + buttonStyle.getOffset(), 20, true);
                    textPosX += item.width;
                }
            }
        } else if (mode3 == 3) {
            // Rows are given a step of twice the line height plus 4, for example 24 px with 10-px
            // lines.
            drawRows(graphics, left, top, width, height, 25,
                    (BitmapFont.getLineHeight(0) << 1)
                            + 4, -1);
        }
        // The menu is drawn after the body so it covers it. Its lower limit is the frame height
        // minus the bottom bar regions 3, 2 and 5.
        if (menu.selecting) {
            drawMenuItems(graphics, FRAME_WIDTH,
                    FRAME_HEIGHT - skin.getRegionHeight(3)
                            - skin.getRegionHeight(2)
                            - skin.getRegionHeight(5));
        }
    }

    /**
     * Draws a form with three labelled value bars over the full frame. The bottom bar is built
     * from regions 2, 5 and 3, with one label at x 5 and another right-aligned 5 px from the right
     * edge.
     */
    private void paintMainMenu(Graphics graphics) {
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        graphics.setColor(2499093);
        graphics.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        // top is the y of the bottom bar. The side borders, regions 0 and 1, are tiled down to it.
        int top = FRAME_HEIGHT - skin.getRegionHeight(2)
                - skin.getRegionHeight(3) - skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, 0, top, FRAME_WIDTH, skin, 2);
        Tile.drawTiledHorizontal(graphics, 0, top + skin.getRegionHeight(2),
                FRAME_WIDTH, skin, 5);
        BitmapFont.drawText(Texts.text22, 5,
                top + skin.getRegionHeight(2)
                        + skin.getRegionHeight(5) / 2
                        - BitmapFont.getLineHeight(0) / 2, 20, 0);
        BitmapFont.drawText(Texts.text23,
                FRAME_WIDTH - 5,
                top + skin.getRegionHeight(2)
                        + skin.getRegionHeight(5) / 2
                        - BitmapFont.getLineHeight(0) / 2, 24, 0);
        Tile.drawTiledHorizontal(graphics, 0,
                top + skin.getRegionHeight(2) + skin.getRegionHeight(5),
                FRAME_WIDTH, skin, 3);
        Tile.drawTiledVertical(graphics, 0, 0, top, skin, 0);
        Tile.drawTiledVertical(graphics, FRAME_WIDTH - skin.getRegionWidth(1),
                0, top, skin, 1);
        // Despite its name, rowTop is an x position: the inner edge of the left border. It pairs
        // with rowRight, the inner edge of the right border.
        final int rowTop = 0 + skin.getRegionWidth(0);
        final int rowRight = FRAME_WIDTH - skin.getRegionWidth(1);
        Tile.drawTiledHorizontal(graphics, rowTop, 0, rowRight, skin, 12);
        Tile.drawTiledHorizontal(graphics, rowTop,
                top - skin.getRegionHeight(12), rowRight, skin, 12);
        // The bar starts at 33 with width 110 and ends at 143 = 176 − 33, so it is centred. The
        // labels are centred at 88.
        final int labelX = 88;
        final int fieldX = 33;
        final int fieldWidth = 110;

        // rowY starts 12 px from the top and only increases, so each block is laid out below the
        // previous one.
        int rowY = 12;
        BitmapFont.drawText(Texts.text117, labelX, rowY, 17, 1);
        rowY += BitmapFont.getLineHeight(1);

        rowY += 1;
        // Each field block is the same: a region-2 strip, then a row with end caps 13 and 14 and a
        // region-5 fill, then the bar drawn into that row.
        Tile.drawTiledHorizontal(graphics, rowTop, rowY, rowRight, skin, 2);
        rowY += skin.getRegionHeight(2);
        skin.drawRegion(graphics, 13, rowTop, rowY);
        skin.drawRegion(graphics, 14,
                rowRight - skin.getRegionWidth(14), rowY);
        Tile.drawTiledHorizontal(graphics,
                rowTop + skin.getRegionWidth(13), rowY,
                rowRight - skin.getRegionWidth(14), skin, 5);

        // The bar is highlighted only when activeOption matches its index.
        drawLabeledBar(graphics, fieldX, rowY, fieldWidth,
                activeOption == 0, optionOne);
        rowY += skin.getRegionHeight(13);
        Tile.drawTiledHorizontal(graphics, rowTop, rowY, rowRight, skin, 3);
        // A 5-px gap separates one block's bottom strip from the next label.
        rowY += 5 + skin.getRegionHeight(3);
        BitmapFont.drawText(Texts.text118, labelX, rowY, 17, 1);
        rowY += 1 + BitmapFont.getLineHeight(1);

        Tile.drawTiledHorizontal(graphics, rowTop, rowY, rowRight, skin, 2);
        rowY += skin.getRegionHeight(2);
        skin.drawRegion(graphics, 13, rowTop, rowY);
        skin.drawRegion(graphics, 14,
                rowRight - skin.getRegionWidth(14), rowY);
        Tile.drawTiledHorizontal(graphics,
                rowTop + skin.getRegionWidth(13), rowY,
                rowRight - skin.getRegionWidth(14), skin, 5);

        drawLabeledBar(graphics, fieldX, rowY, fieldWidth,
                activeOption == 1, nameText);
        rowY += skin.getRegionHeight(13);
        Tile.drawTiledHorizontal(graphics, rowTop, rowY, rowRight, skin, 3);
        rowY += 5 + skin.getRegionHeight(3);
        BitmapFont.drawText(Texts.text119, labelX, rowY, 17, 1);
        rowY += 1 + BitmapFont.getLineHeight(1);
        Tile.drawTiledHorizontal(graphics, rowTop, rowY, rowRight, skin, 2);
        rowY += skin.getRegionHeight(2);
        skin.drawRegion(graphics, 13, rowTop, rowY);
        skin.drawRegion(graphics, 14,
                rowRight - skin.getRegionWidth(14), rowY);
        Tile.drawTiledHorizontal(graphics,
                rowTop + skin.getRegionWidth(13), rowY,
                rowRight - skin.getRegionWidth(14), skin, 5);
        drawLabeledBar(graphics, fieldX, rowY, fieldWidth,
                activeOption == 2, hint);
        // The third block does not advance rowY; its closing strip is placed directly at rowY plus
        // the row height.
        Tile.drawTiledHorizontal(graphics, rowTop, rowY
                + skin.getRegionHeight(13), rowRight, skin, 3);
    }

    /**
     * Picks the list-screen body by cmdKind: 2 shows scrolling footerText like text mode, and any
     * other value shows rows under a line for the selected entry.
     */
    private void paintListScreen(Graphics graphics) {
        switch (cmdKind) {
            case 2:
                drawTitleBar(graphics,
                        !menu.selecting && !messageBox.visible ? Texts.text22
                                : Texts.text18,
                        !menu.selecting && !messageBox.visible ? Texts.text21
                                : Texts.text19, false);
                drawBox(graphics, 1, 0, 0, FRAME_WIDTH, clock.frameRate,
                        2499093);
                int defX = boxX;
                int defY = boxY - 2;
                int defW = boxWidth;
                int defH = boxHeight;
                // The same 2-px shift as in text mode: the clip starts 2 px above boxY and the
                // text area starts at boxY.
                graphics.setClip(defX, defY, defW, defH + 2);
                BitmapFont.setArea(defX, defY + 2, defW, defH);
                int defContentHeight = BitmapFont.countLines(footerText)
                        * BitmapFont.getTextHeight();
                BitmapFont.drawTextBox(footerText, contentOffset, 20, true);
                // contentHeight is shared with text mode, so the scroll state follows whichever
                // body was painted last.
                contentHeight = defContentHeight;
                clipScreen(graphics);
                if (contentHeight > defH) {
                    drawScrollBar(graphics, defY, FRAME_WIDTH
                            - skin.getRegionWidth(1)
                            - skin.getRegionWidth(28) - 3,
                            boxHeight + 4, contentOffset, boxHeight,
                            contentHeight);
                }
                if (menu.selecting) {
                    drawMenuItems(graphics, FRAME_WIDTH,
                            FRAME_HEIGHT - skin.getRegionHeight(3)
                                    - skin.getRegionHeight(2)
                                    - skin.getRegionHeight(5));
                }
                break;
            default:
                drawTitleBar(
                        graphics,
                        !menu.selecting && !messageBox.visible ? Texts.text22
                                : Texts.text18,
                        !menu.selecting && !messageBox.visible ? Texts.text21
                                : Texts.text19, false);
                drawBox(graphics, 1, 0, 0, FRAME_WIDTH, clock.frameRate,
                        2499093);
                // The rows start below the header plus the heights of regions 2, 3, 4 and 12.
                int boxTop = 0 + clock.frameRate + skin.getRegionHeight(2)
                        + skin.getRegionHeight(3) + skin.getRegionHeight(4)
                        + skin.getRegionHeight(12);
                int left = 0 + skin.getRegionWidth(0) + 1;
                // The row width leaves room for both borders, the scroll bar region and 7 px of
                // padding.
                int width = FRAME_WIDTH
                        - skin.getRegionWidth(0)
                        - skin.getRegionWidth(1)
                        - skin.getRegionWidth(28)
                        - 7;
                // The height takes away the header, two region-2 strips, region 4, two region-3
                // strips, region 5 and region 12 from the frame height.
                int height = FRAME_HEIGHT - clock.frameRate - (skin.getRegionHeight(2) << 1)
                        - skin.getRegionHeight(4)
                        - (skin.getRegionHeight(3) << 1)
                        - skin.getRegionHeight(5)
                        - skin.getRegionHeight(12);
                // A 24-px band for the selected entry is reserved above the rows. The rows move
                // down by 24 and lose 24 px of height.
                final int infoHeight = 24;
                boxTop += infoHeight;
                drawRows(graphics, left, boxTop, width, height - infoHeight, 12,
                        (BitmapFont.getLineHeight(0) << 1)
                                + 1 * 4, -1);
                // The separator is tiled just above the rows, at boxTop minus its own height.
                Tile.drawTiledHorizontal(graphics, 0
                        + skin.getRegionWidth(0), boxTop
                        - skin.getRegionHeight(12), FRAME_WIDTH
                        - skin.getRegionWidth(1), skin, 12);
                if (selectedEntry != null) {
                    // The entry line sits 12 px above the separator. The icon is anchored at its
                    // vertical centre (6), and the name's top is half a line higher, so both share
                    // that midline.
                    int infoY = boxTop - skin.getRegionHeight(12) - 12;
                    if (selectedEntry.icon != null) {
                        graphics.drawImage(selectedEntry.icon, left, infoY, 6);
                    }
                    // The narrowed clip is bracketed by push and pop so a long name is cut at the
                    // right border without changing the clip for later drawing.
                    ClipStack.pushClip(graphics);
                    // The name starts after the icon plus a 2-px gap, or at left when there is no
                    // icon. The clip width shrinks by the same amount.
                    int infoIconWidth = selectedEntry.icon != null ? selectedEntry.icon
                            .getWidth() + 2
                            : 0;
                    int infoWidth = FRAME_WIDTH - left - infoIconWidth
                            - skin.getRegionWidth(1);
                    graphics.setClip(left + infoIconWidth, infoY
                            - BitmapFont.getLineHeight(0) / 2, infoWidth,
                            BitmapFont.getLineHeight(0));
                    BitmapFont
                            .drawText(
                                    selectedEntry.name,
                                    selectedEntry.icon != null ? left
                                            + selectedEntry.icon.getWidth() + 2
                                            : left,
                                    infoY - BitmapFont.getLineHeight(0) / 2,
                                    20, 0);
                    ClipStack.popClip(graphics);
                }
                if (menu.selecting) {
                    drawMenuItems(graphics, FRAME_WIDTH,
                            FRAME_HEIGHT - skin.getRegionHeight(3)
                                    - skin.getRegionHeight(2)
                                    - skin.getRegionHeight(5));
                }
        }
    }

    /**
     * Centres backgroundImage2 between the frame's top area and the bottom bar. It is dereferenced
     * without a check, so it must be set before this paints.
     */
    private void paintWaitScreen(Graphics graphics) {

        String top = !menu.selecting && !messageBox.visible ? Texts.text22
                : Texts.text18;
        String bottom = !menu.selecting && !messageBox.visible ? Texts.text21
                : Texts.text19;
        // The value returned by drawFrame is taken as the top of the free content area.
        int topHeight = drawFrame(graphics, top, bottom, false);
        drawBox(graphics, 1, 0, 0, FRAME_WIDTH, clock.frameRate, 2499093);

        int topY = topHeight;
        int bottomY = (FRAME_HEIGHT - skin.getRegionHeight(2)
                - skin.getRegionHeight(5) - skin.getRegionHeight(3));
        // Example: topY 40 and bottomY 180 give centerY 110, so a 60-px-high image gets imgY 80.
        // It is centred on x 88.
        int centerY = (topY + bottomY) / 2;
        int imgX = 88 - backgroundImage2.getWidth() / 2;
        int imgY = centerY - backgroundImage2.getHeight() / 2;
        int imgBottom = imgY + backgroundImage2.getHeight();

        graphics.drawImage(backgroundImage2, imgX, imgY,
                Graphics.TOP | Graphics.LEFT);
        // Frame 0 of buildingPart is anchored bottom-left at the image's bottom-left corner, so it
        // stands on the image's lower edge.
        if (buildingPart != null) {
            buildingPart.draw(graphics, 0, imgX, imgBottom,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        if (menu.selecting) {
            drawMenuItems(graphics, FRAME_WIDTH,
                    FRAME_HEIGHT - skin.getRegionHeight(3)
                            - skin.getRegionHeight(2)
                            - skin.getRegionHeight(5));
        }
    }

    /**
     * Dispatches on messageBox.align. Cases 1 and 2 go to paintMessageOverlay, 8 and 9 add a score
     * to the box, and every other value, including the nested defaults, uses paintWithText.
     */
    private void paintOverlayScreen(Graphics graphics) {
        switch (messageBox.align) {
            case 1:
                paintMessageOverlay(graphics, true);
                break;
            case 2:
                paintMessageOverlay(graphics, false);
                break;
            case 3:
                messageBox.paintWithText(graphics);
                break;
            default:
                switch (messageBox.align) {
                    case 4:
                        messageBox.paintWithText(graphics);
                        break;
                    case 5:
                        messageBox.paintWithText(graphics);
                        break;
                    case 6:
                        messageBox.paintWithText(graphics);
                        break;
                    case 7:
                        messageBox.paintWithText(graphics);
                        break;
                    case 8:
                        messageBox.paintFrame(graphics);
                        // The content y starts at clipY minus scrollOffset, so the text and score
                        // scroll with the box. The centre x is clipX plus half of textTop.
                        int infoY = messageBox.clipY - messageBox.scrollOffset;
                        int infoCenterX = messageBox.clipX
                                + messageBox.textTop / 2;
                        BitmapFont.drawTextBox(messageBox.text, 0, 17, true);
                        // infoY is moved past every line of the message so the durability score is
                        // drawn just below the text.
                        infoY += BitmapFont.getLineHeight(0)
                                * BitmapFont.countLines(messageBox.text);
                        int duraScoreWidth = measureScore(panel.durability);
                        drawScore(graphics, panel.durability, infoCenterX
                                - duraScoreWidth / 2, infoY);
                        break;
                    default:
                        switch (messageBox.align) {
                            case 9:
                                messageBox.paintFrame(graphics);
                                int armorY = messageBox.clipY
                                        - messageBox.scrollOffset;
                                int armorCenterX = messageBox.clipX
                                        + messageBox.textTop / 2;
                                // The label text110 and the armour score are centred as one unit.
                                // Example: centre 88, label 40 px, score 30 px. The label starts
                                // at 88 − 35 = 53 and the score at 93.
                                int armorScoreWidth = measureScore(armorHp)
                                        + BitmapFont
                                                .measureDefaultText(Texts.text110);
                                BitmapFont.drawText(Texts.text110,
                                        armorCenterX - armorScoreWidth / 2,
                                        armorY, 20, 0);
                                drawScore(
                                        graphics,
                                        armorHp,
                                        armorCenterX
                                                - armorScoreWidth
                                                / 2
                                                + BitmapFont
                                                        .measureDefaultText(Texts.text110),
                                        armorY);
                                // The message text is drawn after the score line, offset by half a
                                // line.
                                BitmapFont
                                        .drawTextBox(
                                                messageBox.text,
                                                BitmapFont.getLineHeight(0) / 2,
                                                17, true);
                                break;
                            default:
                                switch (messageBox.align) {
                                    case 10:
                                        messageBox.paintWithText(graphics);
                                        break;
                                    case 11:
                                        messageBox.paintWithText(graphics);
                                        break;
                                    case 12:
                                        messageBox.paintWithText(graphics);
                                        break;
                                    default:
                                        messageBox.paintWithText(graphics);
                                }
                        }
                }
        }
    }

    /**
     * With showIncome, three centred lines are drawn one line height apart: the message, text13
     * followed by ": +" and bonusRewardB (for example ": +15"), and the bonusRewardA score centred
     * by its measured width. Otherwise the box paints itself.
     */
    private void paintMessageOverlay(Graphics graphics, boolean showIncome) {
        if (showIncome) {
            messageBox.paintFrame(graphics);
            int messageY = messageBox.clipY - messageBox.scrollOffset;
            int messageCenterX = messageBox.clipX + messageBox.textTop / 2;
            BitmapFont.drawText(messageBox.text, messageCenterX, messageY, 1, 0);
            messageY += BitmapFont.getLineHeight(0);
            BitmapFont.drawText(
                    new StringBuffer()
                            .append(Texts.text13)
                            .append(": +")
                            .append(bonusRewardB)
                            .toString(),
                    messageCenterX, messageY, 1, 0);
            messageY += BitmapFont.getLineHeight(0);
            int incomeScoreWidth = measureScore(bonusRewardA);
            drawScore(graphics, bonusRewardA, messageCenterX
                    - incomeScoreWidth / 2, messageY);
        } else {
            messageBox.paintWithText(graphics);
        }
    }

    /**
     * Must run before the screen is painted. Records, clothing and smiles are loaded first, then
     * the icon sheet, the host settings and the logo, and finally the sounds, the timer and the
     * font set.
     */
    static void initialize(GameScreen2 screen) {
        screen.restoreMissingRecords();
        screen.loadAllClothing();
        screen.loadSmiles();
        try {
            // The pack is read in sequence: image bytes, region table, palette and frame cuts, so
            // the order of the readData calls must not change. If anything fails here, the
            // exception is swallowed and iconSheet stays unset.
            screen.loadResource("icons_wait.pak");
            byte[] imageData;
            Image smileImage = Image.createImage(imageData = ImageLoader
                    .readData(), 0, imageData.length);
            byte[] regions = ImageLoader.readData();
            screen.iconSheet = new Button2(smileImage, regions, 1);
            byte[] palette = ImageLoader.readData();
            screen.iconSheet.setPalette(palette);
            byte[] cuts = ImageLoader.readData();
            screen.iconSheet.setFrame(0, cuts);
            // The loader is released and a collection is requested so the raw bytes can be freed
            // before the next pack is opened.
            ImageLoader.release();
            System.gc();
        } catch (Exception ignored) {
        }

        // server address comes from the bundled options file
        DataInputStream in = new DataInputStream(
                screen.getClass().getResourceAsStream("/options.xml"));
        XmlReader xml = new XmlReader(in);
        MenuNode root = xml.readRoot();
        MenuNode node;
        // Each attribute of the host node is optional; a missing one leaves its field unchanged.
        // The port goes through Integer.parseInt, and a non-numeric value would throw out of
        // initialize because there is no catch here.
        if ((node = xml.findNode(root, null, "host")) != null) {
            MenuNode host = node;
            KeyValue name = host.findAttribute("name");
            KeyValue ip = host.findAttribute("ip");
            KeyValue port = host.findAttribute("port");
            if (name != null) {
                screen.currentTitle = name.getValue();
            }
            if (ip != null) {
                screen.cachedName = ip.getValue();
            }
            if (port != null) {
                screen.hostPort = Integer.parseInt(port.getValue());
            }
        }
        // The reader is closed before its stream. A failure to close the stream is ignored.
        xml.close();
        try {
            in.close();
        } catch (Exception ignored) {
        }
        try {
            // The logo pack name is resourcePrefix followed by "logo.pak". Only entry 0 is read,
            // and it becomes buildingFacesImage. Errors are swallowed, leaving the image unset.
            ImageLoader.open(new StringBuffer().append(
                    screen.resourcePrefix).append("logo.pak").toString(),
                    (byte) 21, screen.getClass());
            ImageLoader.select(0);
            byte[] imgBytes = ImageLoader.readData();
            screen.buildingFacesImage = Image.createImage(imgBytes, 0, imgBytes.length);
            ImageLoader.release();
            System.gc();
        } catch (Exception ignored) {
        }
        screen.loadSounds();
        // No prompt is pending once setup is done.
        screen.pendingPrompt = false;
        screen.clock.setFullScreenMode(true);
        // The refresh task first runs immediately (delay 0) and then every 1000 ms at a fixed
        // rate.
        screen.refreshTimer.scheduleAtFixedRate(screen.controller, 0L, 1000L);
        screen.applyFontSet();
    }
}
