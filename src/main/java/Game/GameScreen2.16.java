/*
 * Draws the parts of a fixed 176×220 screen from numbered regions of two sprite sheets. These
 * parts are a background with a softkey footer, a framed header strip, a column of three tabs, a
 * list of rows sized by button kind and cursor, labelled bars, progress bars, and amounts split
 * into three parts with icons. drawMainScreen and drawFrame both fill the whole screen and build
 * the same footer. drawFrame returns the y where content below its header starts. The text helpers
 * push a clip, narrow it to a bar's interior and pop it, so the caller's clip comes back
 * unchanged. Animation time comes from the shared GameScreen held in clock and is measured from
 * lastTickTime2.
 */
package Game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.Button2;
import unnamed.ClipStack;
import unnamed.ListMenu;
import unnamed.Listener;
import unnamed.SpriteSheet;
import unnamed.Tile;

final class GameScreen2
    implements Listener, CommandListener
{

    private Canvas canvas;
    private Font font;
    private int budget;
    private String title2;
    private Button2 buttonMain;
    private Vector actionList;
    /**
     * Zero means no start time yet; drawMainScreen sets it on its first call, and later calls pass
     * the time elapsed since then to buttonMain.update.
     */
    private long lastTickTime2;
    private int frameCounter;
    private boolean active;
    /**
     * One-based: it indexes guiImagesB as direction - 1. A value of 1 selects the first pair of
     * messages and any other value selects the second.
     */
    private int direction;
    private ListMenu animation;
    SpriteSheet skin;
    private SpriteSheet barSkin;
    /**
     * Three icons: index 0 follows the high part of an amount, 1 the middle part and 2 the low
     * part.
     */
    private Image digitImages[];
    private Image guiImagesB[];
    private SelectionList menu;
    private Button firstButton;
    private Button leftEntry;
    private Button thirdEntry;
    /**
     * Zero adds no extra layer; a positive value is a one-based index into actionList.
     */
    private int activeOption;
    /**
     * Chooses which of the three stacked tabs gets the arrows and the highlighted label row, from
     * 0 to 2.
     */
    private int tabIndex;
    /**
     * Supplies the last paint time for the animation and frameRate, which drawFrame uses as the
     * top offset of its header.
     */
    private final GameScreen clock;

    private void drawMenuItems(Graphics graphics, int x, int bottom)
    {
        // The first pass walks upward from bottom, subtracting each enabled row's height so the
        // list ends exactly at bottom. For example, two rows of non-zero kind with region 6 height
        // 20 and one kind 0 row with region 34 height 8 give y = 200 - 48 = 152 when bottom is
        // 200.
        int y = bottom;
        for (int index = 0; index < menu.size(); index++)
        {
            Button button;
            if (!(button = (Button)menu.items.elementAt(index)).enabled)
            {
                continue;
            }
            if (button.kind != 0)
            {
                y -= skin.getRegionHeight(6);
            } else
            {
                y -= skin.getRegionHeight(34);
            }
        }

        // Rows span x 66 to 176, 110 pixels. The left and right caps take their own widths and the
        // middle is tiled between them.
        int left = 66 + skin.getRegionWidth(6);
        int middleWidth = 110 - skin.getRegionWidth(6) - skin.getRegionWidth(7);
        int rowHeight = skin.getRegionHeight(6);
        for (int index = 0; index < menu.size(); index++)
        {
            Button button;
            if (!(button = (Button)menu.items.elementAt(index)).enabled)
            {
                continue;
            }
            // Rows not under the cursor use regions 6–8 for non-zero kind or 34–36 for kind 0. The
            // cursor row always uses regions 9–11.
            if (index != menu.cursor)
            {
                if (button.kind != 0)
                {
                    skin.drawRegion(graphics, 6, 66, y);
                    skin.drawRegion(graphics, 7, 176 - skin.getRegionWidth(7), y);
                    Tile.drawTiledHorizontal(graphics, left, y, left + middleWidth, skin, 8);
                } else
                {
                    skin.drawRegion(graphics, 34, 66, y);
                    skin.drawRegion(graphics, 35, 176 - skin.getRegionWidth(35), y);
                    Tile.drawTiledHorizontal(graphics, left, y, left + middleWidth, skin, 36);
                }
            } else
            {
                skin.drawRegion(graphics, 9, 66, y);
                skin.drawRegion(graphics, 10, 176 - skin.getRegionWidth(10), y);
                Tile.drawTiledHorizontal(graphics, left, y, left + middleWidth, skin, 11);
            }
            // The advance uses the kind, not the drawn regions, so it matches the heights summed
            // in the first pass and the list still ends at bottom.
            if (button.kind != 0)
            {
                y += rowHeight;
            } else
            {
                y += skin.getRegionHeight(34);
            }
            // Kind 0 rows and rows with a null label get no text, so kind 0 rows only add their
            // height.
            if (button.kind == 0 || button.label == null)
            {
                continue;
            }
            int textStyle;
            if (index == menu.cursor)
            {
                textStyle = 0;
            } else
            {
                textStyle = 1;
            }
            // Anchor 33 is HCENTER|BOTTOM, and y now holds the row's bottom edge. The x value 121
            // is the row's midpoint, (66 + 176) / 2.
            BitmapFont.drawTextWithFont(button.label, 121, y, 33, textStyle);
        }

    }

    private void drawLabeledBar(Graphics graphics, int x, int y, int width, boolean highlighted, String text)
    {
        // Each style uses three regions from base: left cap, right cap, then the tiled middle.
        int base = highlighted ? 18 : 15;
        skin.drawRegion(graphics, base, x, y);
        int rightX = x + width - skin.getRegionWidth(base + 1);
        skin.drawRegion(graphics, base + 1, rightX, y);
        Tile.drawTiledHorizontal(graphics, x + skin.getRegionWidth(base), y, rightX, skin, base + 2);
        if (text != null)
        {
            // The clip is narrowed to the middle section so long text is cut off before the caps.
            // Push and pop restore the caller's clip afterwards.
            ClipStack.pushClip(graphics);
            graphics.setClip(x + skin.getRegionWidth(base), y, width - skin.getRegionWidth(base) - skin.getRegionWidth(base + 1), skin.getRegionHeight(base + 2));
            // Anchor 17 is HCENTER|TOP. The text is centred vertically by subtracting half the
            // font's line height from the cap's midpoint.
            BitmapFont.drawTextWithFont(text, x + width / 2, y + skin.getRegionHeight(base) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
            ClipStack.popClip(graphics);
        }
    }

    private void drawProgressBar(Graphics graphics, int x, int y, int width, String text, int style, int value, int max)
    {
        // Each style owns six regions of barSkin: fillBase to fillBase + 2 are the fill's caps and
        // middle, and the next three are the frame's. The bar always spans x 32 to 144, 112
        // pixels.
        int fillBase = style * 6;
        int frameBase = fillBase + 3;
        barSkin.drawRegion(graphics, frameBase, 32, y);
        int frameRight = 144 - barSkin.getRegionWidth(frameBase + 2);
        barSkin.drawRegion(graphics, frameBase + 2, frameRight, y);
        Tile.drawTiledHorizontal(graphics, 32 + barSkin.getRegionWidth(frameBase), y, frameRight, barSkin, frameBase + 1);
        // Scales value to the 112-pixel track; for example, value 30 of max 120 gives 28. A max of
        // zero throws ArithmeticException.
        int fillWidth = value * 112 / max;
        int fillRight = 144 - barSkin.getRegionWidth(fillBase + 2);
        // A fill of zero or less draws only the frame and text.
        if (fillWidth > 0)
        {
            ClipStack.pushClip(graphics);
            graphics.setClip(32, y, fillWidth, barSkin.getRegionHeight(fillBase + 2));
            barSkin.drawRegion(graphics, fillBase, 32, y);
            // If the fill is no wider than the left cap, only the clipped cap is drawn.
            if (fillWidth > barSkin.getRegionWidth(fillBase))
            {
                // Once the fill reaches the right cap's start, the whole middle and the right cap
                // are drawn and the clip cuts them at the fill's end. For example, with fillRight
                // 140 and fillWidth 110, 140 < 142, so the cap is drawn and shown up to x 142.
                if (fillRight < fillWidth + 32)
                {
                    Tile.drawTiledHorizontal(graphics, 32 + barSkin.getRegionWidth(fillBase), y, fillRight, barSkin, fillBase + 1);
                    barSkin.drawRegion(graphics, fillBase + 2, fillRight, y);
                } else
                {
                    Tile.drawTiledHorizontal(graphics, 32 + barSkin.getRegionWidth(fillBase), y, fillWidth + 32, barSkin, fillBase + 1);
                }
            }
            ClipStack.popClip(graphics);
        }
        ClipStack.pushClip(graphics);
        graphics.setClip(32 + barSkin.getRegionWidth(frameBase), y, 112 - barSkin.getRegionWidth(frameBase) - barSkin.getRegionWidth(frameBase + 2), barSkin.getRegionHeight(frameBase + 1));
        // The value 88 is the bar's midpoint, (32 + 144) / 2.
        BitmapFont.drawTextWithFont(text, 88, y + barSkin.getRegionHeight(frameBase) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        ClipStack.popClip(graphics);
    }

    private void drawMainScreen(Graphics graphics)
    {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(2499093);
        graphics.fillRect(0, 0, 176, 220);
        // The footer is three bands stacked upward from the screen bottom: region 2, the softkey
        // row in region 5, then region 3.
        int footerY = 220 - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, 0, footerY, 176, skin, 2);
        int softkeyY = footerY + skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(graphics, 0, softkeyY, 176, skin, 5);
        // Anchors 20 (LEFT|TOP) and 24 (RIGHT|TOP) keep the two softkey labels 5 pixels inside
        // each screen edge.
        BitmapFont.drawTextWithFont(Texts.leftSoftLabel, 5, softkeyY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 20, 0);
        BitmapFont.drawTextWithFont(Texts.rightSoftLabel, 171, softkeyY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 24, 0);
        Tile.drawTiledHorizontal(graphics, 0, softkeyY + skin.getRegionHeight(5), 176, skin, 3);
        Tile.drawTiledVertical(graphics, 0, 0, footerY, skin, 0);
        Tile.drawTiledVertical(graphics, 176 - skin.getRegionWidth(1), 0, footerY, skin, 1);
        int left = 0 + skin.getRegionWidth(0);
        int right = 176 - skin.getRegionWidth(1);
        Tile.drawTiledHorizontal(graphics, left, 0, right, skin, 12);
        Tile.drawTiledHorizontal(graphics, left, footerY - skin.getRegionHeight(12), right, skin, 12);
        // The tabs are 46 pixels wide and start 74 pixels into the interior between the side
        // borders.
        int tabLeft = left + 74;
        int tabRight = tabLeft + 46;

        // Three stacked tabs; the selected one gets arrows and the highlighted background.
        if (tabIndex == 0)
        {
            // The arrows sit 2 pixels outside the tab's side borders, at the same top as the tab.
            skin.drawRegion(graphics, 22, tabLeft - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), 15);
            skin.drawRegion(graphics, 23, tabRight + 2 + skin.getRegionWidth(21), 15);
        }
        // A tab is as tall as regions 2, 5 and 3 together. The next tab starts 5 pixels below its
        // bottom band.
        Tile.drawTiledVertical(graphics, tabLeft - skin.getRegionWidth(21), 15, 15 + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(graphics, tabRight, 15, 15 + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(graphics, tabLeft, 15, tabRight, skin, 2);
        int labelY = 15 + skin.getRegionHeight(2);
        // Region 5 marks the selected tab's label row; region 4 is used for the others.
        Tile.drawTiledHorizontal(graphics, tabLeft, labelY, tabRight, skin, tabIndex == 0 ? 5 : 4);
        BitmapFont.drawTextWithFont(Texts.firstTabLabel, (tabLeft + tabRight) / 2, labelY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int tabBottom = labelY + skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, tabLeft, tabBottom, tabRight, skin, 3);
        int tabY = tabBottom + skin.getRegionHeight(3) + 5;

        if (tabIndex == 1)
        {
            skin.drawRegion(graphics, 22, tabLeft - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), tabY);
            skin.drawRegion(graphics, 23, tabRight + 2 + skin.getRegionWidth(21), tabY);
        }
        Tile.drawTiledVertical(graphics, tabLeft - skin.getRegionWidth(21), tabY, tabY + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(graphics, tabRight, tabY, tabY + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(graphics, tabLeft, tabY, tabRight, skin, 2);
        labelY = tabY + skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(graphics, tabLeft, labelY, tabRight, skin, tabIndex == 1 ? 5 : 4);
        BitmapFont.drawTextWithFont(Texts.secondTabLabel, (tabLeft + tabRight) / 2, labelY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        tabBottom = labelY + skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, tabLeft, tabBottom, tabRight, skin, 3);
        tabY = tabBottom + skin.getRegionHeight(3) + 5;

        if (tabIndex == 2)
        {
            skin.drawRegion(graphics, 22, tabLeft - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), tabY);
            skin.drawRegion(graphics, 23, tabRight + 2 + skin.getRegionWidth(21), tabY);
        }
        Tile.drawTiledVertical(graphics, tabLeft - skin.getRegionWidth(21), tabY, tabY + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(graphics, tabRight, tabY, tabY + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(graphics, tabLeft, tabY, tabRight, skin, 2);
        labelY = tabY + skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(graphics, tabLeft, labelY, tabRight, skin, tabIndex == 2 ? 5 : 4);
        BitmapFont.drawTextWithFont(Texts.thirdTabLabel, (tabLeft + tabRight) / 2, labelY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        Tile.drawTiledHorizontal(graphics, tabLeft, labelY + skin.getRegionHeight(5), tabRight, skin, 3);

        drawBox(graphics, 1, left + 5, 15, 44, 88, 5987403);
        clipScreen(graphics);
        // Setting the start on the first paint makes the first elapsed time zero.
        if (lastTickTime2 == 0L)
        {
            lastTickTime2 = GameScreen.getLastPaintTime(clock);
        }
        int position = buttonMain.update(0, GameScreen.getLastPaintTime(clock) - lastTickTime2, true);
        int offset = buttonMain.clampOffset(0, position);
        // Four layers are drawn at successive frames from offset. The optional action animation is
        // drawn right after layer 1, at a quarter of that offset, so layers 2 and 3 cover it.
        for (int layer = 0; layer < 4; layer++)
        {
            buttonMain.draw(graphics, offset + layer, left - 10, 100, 36);
            if (layer == 1 && activeOption > 0)
            {
                int actionFrame = offset / 4;
                ((Button2)actionList.elementAt(activeOption - 1)).draw(graphics, actionFrame, left - 10, 100, 36);
            }
        }

        // A direction of 0 would index -1 and throw ArrayIndexOutOfBoundsException.
        graphics.drawImage(guiImagesB[direction - 1], left + 10, 110, 20);
        int textX;
        // The text area starts 5 pixels past the icon's right edge and stops 10 pixels before the
        // right border.
        BitmapFont.setArea(textX = left + (15 + guiImagesB[direction - 1].getWidth()), 110, right - textX - 10, 100);
        String s;
        if (direction == 1)
        {
            if (active)
            {
                s = Texts.firstActiveMessage;
            } else
            {
                s = Texts.firstIdleMessage;
            }
        } else
        {
            if (active)
            {
                s = Texts.secondActiveMessage;
            } else
            {
                s = Texts.secondIdleMessage;
            }
        }
        BitmapFont.drawTextBox(s, 0, 20, true);
    }

    private void drawTitleBar(Graphics graphics, String s, String s1, boolean flag)
    {
        // Always passes true, so the header strip is drawn whatever flag holds.
        drawFrame(graphics, s, s1, true);
    }

    private int drawFrame(Graphics graphics, String s, String s1, boolean flag)
    {
        clipScreen(graphics);
        graphics.setColor(2499093);
        graphics.fillRect(0, 0, 176, 220);
        int footerY = 220 - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, 0, footerY, 176, skin, 2);
        int softkeyY = footerY + skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(graphics, 0, softkeyY, 176, skin, 5);
        if (s != null)
        {
            BitmapFont.drawTextWithFont(s, 5, softkeyY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 20, 0);
        }
        if (s1 != null)
        {
            BitmapFont.drawTextWithFont(s1, 171, softkeyY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 24, 0);
        }
        Tile.drawTiledHorizontal(graphics, 0, softkeyY + skin.getRegionHeight(5), 176, skin, 3);
        // The header starts at clock.frameRate rather than at 0.
        int y = 0 + clock.frameRate;
        // With flag set, bands 2 and 4 form the header strip, and the animation is painted so its
        // bottom edge meets the strip's end.
        if (flag)
        {
            Tile.drawTiledHorizontal(graphics, 0, y, 176, skin, 2);
            y += skin.getRegionHeight(2);
            Tile.drawTiledHorizontal(graphics, 0, y, 176, skin, 4);
            y += skin.getRegionHeight(4);
            animation.paint(graphics, 0, y - animation.getThemeHeight(), 176);
        }
        Tile.drawTiledHorizontal(graphics, 0, y, 176, skin, 3);
        y += skin.getRegionHeight(3);
        Tile.drawTiledVertical(graphics, 0, y, footerY, skin, 0);
        Tile.drawTiledVertical(graphics, 176 - skin.getRegionWidth(1), y, footerY, skin, 1);
        // The returned y lies just below the closing band 3, and the side borders run from there
        // down to the footer; callers draw their content from this y.
        return y;
    }

    // Width of an amount shown as three parts, each followed by its icon.
    private int measureScore(int amount)
    {
        // Must match drawScore's spacing: each part present adds 2 plus its text width, then 2
        // plus its icon width. The low part's icon gets no trailing 2, just as drawScore stops
        // after it.
        int width = 0;
        int high = amount / 10000;
        int middle = middleUnits(amount);
        // For example, 12345 gives high 1 and low 45. Parts that are zero or negative are skipped,
        // so an amount of 0 measures 0.
        int low = amount % 100;
        if (high > 0)
        {
            width += 2 + BitmapFont.measureText(0, "" + high);
            width += 2 + digitImages[0].getWidth();
        }
        if (middle > 0)
        {
            width += 2 + BitmapFont.measureText(0, "" + middle);
            width += 2 + digitImages[1].getWidth();
        }
        if (low > 0)
        {
            width += 2 + BitmapFont.measureText(0, "" + low);
            width += digitImages[2].getWidth();
        }
        return width;
    }

    private void drawScore(Graphics graphics, int amount, int x, int y)
    {
        int high = amount / 10000;
        int middle = middleUnits(amount);
        int low = amount % 100;
        // Parts are drawn left to right, each advancing x by the same amounts measureScore adds.
        if (high > 0)
        {
            BitmapFont.drawTextWithFont("" + high, x, y, 20, 0);
            x += 2 + BitmapFont.measureText(0, "" + high);
            // Anchor 6 is VCENTER|LEFT, and y plus half the line height is the text line's middle,
            // so each icon is centred on the number just before it.
            graphics.drawImage(digitImages[0], x, y + BitmapFont.getLineHeight(0) / 2, 6);
            x += 2 + digitImages[0].getWidth();
        }
        if (middle > 0)
        {
            BitmapFont.drawTextWithFont("" + middle, x, y, 20, 0);
            x += 2 + BitmapFont.measureText(0, "" + middle);
            graphics.drawImage(digitImages[1], x, y + BitmapFont.getLineHeight(0) / 2, 6);
            x += 2 + digitImages[1].getWidth();
        }
        if (low > 0)
        {
            BitmapFont.drawTextWithFont("" + low, x, y, 20, 0);
            x += 2 + BitmapFont.measureText(0, "" + low);
            graphics.drawImage(digitImages[2], x, y + BitmapFont.getLineHeight(0) / 2, 6);
        }
    }
}
