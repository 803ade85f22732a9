/*
 * Draws the full-screen pages of one game screen onto a 176 by 220 area, each page built the same
 * way. It sets the soft-key labels with drawTitleBar, fills a header box whose height is
 * clock.frameRate, and then lays out the body from skin region sizes. The body is a character
 * sprite with three progress bars, three framed counters, a scrolling list passed to drawRows, or
 * an icon grid followed by text. Every page ends by drawing the open menu's items last so they sit
 * on top. All layout and display values come from the shared fields declared below.
 */
package Game;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.Button2;
import unnamed.Listener;
import unnamed.SpriteSheet;
import unnamed.Tile;

final class GameScreen2 implements Listener, CommandListener
{

    /**
     * Stats page: score in the header, an animated layered character, three text lines, then three
     * stacked progress bars. The animation clock lives in frameCounter and lastTickTime2, so this
     * must be the only method that advances them while the page is shown.
     */
    private void drawStatsPage(Graphics g)
    {
        boolean menuOpen = menu.open;
        drawTitleBar(g, Texts.text18, menu.open ? Texts.text19 : Texts.text21, false);
        int scoreW = measureScore(pageIndex);
        // clock.frameRate is used throughout as the header box height; every body y coordinate
        // starts below it.
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 0x262215);
        // The score is centred by starting it half its measured width left of 88, the midpoint of
        // the 176-wide box, and half a line above the header's mid-height.
        drawScore(g, pageIndex, 88 - scoreW / 2, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2);

        // Zero marks the animation timer as not yet started, so the first paint takes the current
        // paint time as its origin.
        if (lastTickTime2 == 0L)
            lastTickTime2 = GameScreen.getLastPaintTime(clock);
        int tick = frameCounter;
        int p;
        // Only phases 0, 7, 8 and 15 call advance with true; every other phase passes false.
        if ((frameCounter == 0) || (frameCounter == 7) || (frameCounter == 8) || (frameCounter == 15))
        {
            p = buttonMain.advance(tick, GameScreen.getLastPaintTime(clock) - lastTickTime2, true);
        } else
        {
            p = buttonMain.advance(tick, GameScreen.getLastPaintTime(clock) - lastTickTime2, false);
        }
        // A negative result ends the current run, so the phase restarts at defaultPhase times
        // eight (defaultPhase 1 gives 8). The timer origin is reset and advance is called once
        // more with true so that p is valid before frameOf uses it.
        if (p < 0)
        {
            frameCounter = defaultPhase << 3;
            lastTickTime2 = GameScreen.getLastPaintTime(clock);
            tick = frameCounter;
            p = buttonMain.advance(tick, GameScreen.getLastPaintTime(clock) - lastTickTime2, true);
        }
        int frame = buttonMain.frameOf(tick, p);

        // left and right are the inner edges between the skin's side regions 0 and 1; the bars
        // below are tiled between them.
        int left = 0 + skin.getRegionWidth(0);
        int right = 176 - skin.getRegionWidth(1);
        int bodyY = 104 + clock.frameRate;
        // The figure is drawn 10 pixels left of the inner edge, and its y is fixed at 104 below
        // the header.
        int bodyX = left - 10;
        // layered character sprite, four parts per layer
        for (int f = 0; f < 4; f++)
        {
            int frameBase = frame + f;
            // 36 equals Graphics.BOTTOM | LEFT, so the sprites are placed by their bottom-left
            // corner at (bodyX, bodyY).
            int anchor = 36;
            if (buttonTrap != null)     buttonTrap.draw(g, frameBase, bodyX, bodyY, anchor);
            if (buttonCannon != null)   buttonCannon.draw(g, frameBase, bodyX, bodyY, anchor);
            buttonMain.draw(g, frameBase, bodyX, bodyY, anchor);
            // bodyIcon is drawn once, in the second pass, using row frame / 4 instead of a frame
            // offset; for example, frame 13 gives row 3. It is skipped whenever a barracks sprite
            // is present.
            if (f == 1 && bodyIcon != null)
            {
                int row = frame / 4;
                if (buttonBarracks == null)
                    bodyIcon.draw(g, row, bodyX, bodyY, anchor);
            }
            if (breastplateSprite != null)      breastplateSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (buttonFarm != null)             buttonFarm.draw(g, frameBase, bodyX, bodyY, anchor);
            if (bootSprite != null)             bootSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (badgeSprite != null)            badgeSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (armedSprite != null)            armedSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (buttonBarracks != null)         buttonBarracks.draw(g, frameBase, bodyX, bodyY, anchor);
        }

        // The text block starts below the header plus skin regions 2, 3 and 4, and is indented 61
        // pixels past the left side region.
        int y0 = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x1 = 0 + skin.getRegionWidth(0) + 1 + 60;
        int rightEdge = 176 - skin.getRegionWidth(1) - 1;
        // Anchors 20 and 24 match Graphics TOP | LEFT and TOP | RIGHT, so labels are flush left at
        // x1 and numbers are flush right against rightEdge.
        BitmapFont.drawTextWithFont(firstOptionText, x1, y0, 20, 0);
        y0 = y0 + BitmapFont.getLineHeight(0);
        BitmapFont.drawTextWithFont(Texts.text68 + ":", x1, y0, 20, 0);
        BitmapFont.drawTextWithFont("" + budget, rightEdge, y0, 24, 0);
        y0 = y0 + BitmapFont.getLineHeight(0);
        BitmapFont.drawTextWithFont(Texts.text69 + ":", x1, y0, 20, 0);
        BitmapFont.drawTextWithFont("" + spentCount, rightEdge, y0, 24, 0);

        // Each bar is built the same way: a region-2 strip, end caps 13 and 14 with region 5 tiled
        // between them, the labelled bar and fill, then a region-3 strip underneath.
        y0 = bodyY - 5;
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 2);
        y0 = y0 + skin.getRegionHeight(2);
        skin.drawRegion(g, 13, left, y0);
        skin.drawRegion(g, 14, right - skin.getRegionWidth(14), y0);
        Tile.drawTiledHorizontal(g, left + skin.getRegionWidth(13), y0, right - skin.getRegionWidth(14), skin, 5);
        drawLabeledBar(g, 30, y0, 116, false, null);
        // The fill is progress inside the current band. With levelY 100, levelZ 250 and highCount
        // 175, the bar gets 75 of 150 (half full), and the label reads "175 / 250".
        drawProgressBar(g, 32, y0 + 1, 112, "" + (highCount) + " / " + (levelZ), 0, highCount - levelY, levelZ - levelY);

        y0 = y0 + skin.getRegionHeight(13);
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 3);

        // The next bar starts 4 pixels before the end of the region-3 strip, so consecutive bars
        // overlap by 4 pixels.
        y0 += skin.getRegionHeight(3) - 4;
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 2);
        y0 = y0 + skin.getRegionHeight(2);
        skin.drawRegion(g, 13, left, y0);
        skin.drawRegion(g, 14, right - skin.getRegionWidth(14), y0);
        Tile.drawTiledHorizontal(g, left + skin.getRegionWidth(13), y0, right - skin.getRegionWidth(14), skin, 5);
        drawLabeledBar(g, 30, y0, 116, false, null);
        // The second bar's maximum is baseHealth plus bonusCount. currentCount2 is passed
        // unchanged as both label and fill.
        drawProgressBar(g, 32, y0 + 1, 112, "" + (currentCount2) + " / " + (baseHealth + bonusCount), 1, currentCount2, baseHealth + bonusCount);

        y0 = y0 + skin.getRegionHeight(13);
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 3);

        y0 += skin.getRegionHeight(3) - 4;
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 2);
        y0 = y0 + skin.getRegionHeight(2);
        skin.drawRegion(g, 13, left, y0);
        skin.drawRegion(g, 14, right - skin.getRegionWidth(14), y0);
        Tile.drawTiledHorizontal(g, left + skin.getRegionWidth(13), y0, right - skin.getRegionWidth(14), skin, 5);
        drawLabeledBar(g, 30, y0, 116, false, null);
        // The third bar always passes 0 as its fill and label value, with limitCount as the
        // maximum.
        drawProgressBar(g, 32, y0 + 1, 112, "" + (0) + " / " + (limitCount), 2, 0, limitCount);

        Tile.drawTiledHorizontal(g, left, y0 + skin.getRegionHeight(13), right, skin, 3);

        if (menu.open)
        {
            // The menu is anchored above a footer made of regions 3, 2 and 5, measured up from the
            // 220-pixel bottom edge.
            drawMenuItems(g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Draws three framed numeric fields (countD, agilityPoints, countF) in one column of boxes.
     * The field whose number equals tabIndex gets flanking arrows and the region-5 fill; the
     * others get region 4.
     */
    private void drawThreeCounters(Graphics g)
    {
        // With the menu open the soft keys show text18 and text19; otherwise they show text22 and
        // text26.
        drawTitleBar(g, menu.open ? Texts.text18 : Texts.text22, menu.open ? Texts.text19 : Texts.text26, false);
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 0x262215);
        // Anchor 17 matches Graphics TOP | HCENTER, so header text is centred on x 88.
        BitmapFont.drawTextWithFont(Texts.text2, 88, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);

        int y = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0);
        BitmapFont.drawTextWithFont(Texts.text3, 88, y, 17, 0);
        y += BitmapFont.getLineHeight(0);
        // Every box spans the same columns: it starts 74 pixels past the inner left edge and is 46
        // pixels wide. Its number is centred at the box's midpoint.
        int x1 = x0 + 74;
        int x2 = x1 + 46;
        y += 5;
        BitmapFont.drawTextWithFont(Texts.text4, x0 + 5, y, 20, 0);
        if (tabIndex == 0)
        {
            // The arrows sit 2 pixels outside the vertical border strips (region 21), one on each
            // side of the selected box.
            skin.drawRegion(g, 22, x1 - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), y);
            skin.drawRegion(g, 23, x2 + 2 + skin.getRegionWidth(21), y);
        }
        // The side borders run from the box top for the height of regions 2, 5 and 3 together,
        // matching the three horizontal strips drawn after them.
        Tile.drawTiledVertical(g, x1 - skin.getRegionWidth(21), y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(g, x2, y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 2);
        y += skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, tabIndex == 0 ? 5 : 4);
        BitmapFont.drawTextWithFont("" + (countD), (x1 + x2) / 2, y + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        y += skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 3);

        y += skin.getRegionHeight(3);
        y += 5;
        BitmapFont.drawTextWithFont(Texts.text5, x0 + 5, y, 20, 0);
        if (tabIndex == 1)
        {
            skin.drawRegion(g, 22, x1 - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), y);
            skin.drawRegion(g, 23, x2 + 2 + skin.getRegionWidth(21), y);
        }
        Tile.drawTiledVertical(g, x1 - skin.getRegionWidth(21), y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(g, x2, y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 2);
        y += skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, tabIndex == 1 ? 5 : 4);
        BitmapFont.drawTextWithFont("" + (agilityPoints), (x1 + x2) / 2, y + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        y += skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 3);

        y += skin.getRegionHeight(3);
        y += 5;
        // Unlike the first two fields, the third field's label is centred on its own line above
        // the box, so y moves down a line plus 5 pixels before the box.
        BitmapFont.drawTextWithFont(Texts.text6, 88, y, 17, 0);
        y += BitmapFont.getLineHeight(0);
        y += 5;
        if (tabIndex == 2)
        {
            skin.drawRegion(g, 22, x1 - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), y);
            skin.drawRegion(g, 23, x2 + 2 + skin.getRegionWidth(21), y);
        }
        Tile.drawTiledVertical(g, x1 - skin.getRegionWidth(21), y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(g, x2, y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 2);
        y += skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, tabIndex == 2 ? 5 : 4);
        BitmapFont.drawTextWithFont("" + (countF), (x1 + x2) / 2, y + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        Tile.drawTiledHorizontal(g, x1, y + skin.getRegionHeight(5), x2, skin, 3);
        if (menu.open)
        {
            int h = (220 - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, 176, h);
        }
    }

    /**
     * Shows the sizes of backpackA and backpackB in the header and a scrolling list below via
     * drawRows. List id 16 is used when filterMode is 0, and 17 otherwise.
     */
    private void drawOwnedCounts(Graphics g)
    {
        drawTitleBar(g, menu.open ? Texts.text18 : Texts.text22, menu.open ? Texts.text19 : Texts.text21, false);
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 0x262215);
        // Both parenthesised numbers come from countF. For example, with sizes 12 and 40 and
        // countF 3, the header reads "12(3) / 40(3)".
        BitmapFont.drawTextWithFont(new StringBuffer().append("").append(backpackA.size()).append("(").append(countF).append(")").append(" / ").append(backpackB.size()).append("(").append(countF).append(")").toString(), 88, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int rowTop = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0) + 1;
        // The list width leaves room for both side regions, the region-28 strip at the right, and
        // 7 more pixels.
        int w = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7;
        // The list height is what remains of 220 after the header, two region-2 strips, region 4,
        // two region-3 strips and region 5.
        int areaH = 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
        // Each row holds two text lines plus 4 pixels. With a 12-pixel line, rowH is 28 and
        // textOffset is (28 - 4) / 2 - 6 = 6, which centres one line in the row.
        int rowH = (BitmapFont.getLineHeight(0) << 1) + 4;
        int textOffset = (rowH - 4) / 2 - BitmapFont.getLineHeight(0) / 2;
        drawRows(g, x0, rowTop, w, areaH, filterMode == 0 ? 16 : 17, rowH, textOffset);
        if (menu.open)
        {
            int h = (220 - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, 176, h);
        }
    }

    /**
     * Settings page. The soft-key labels depend on which setting is highlighted: on/off settings
     * show an on or off word on the left, and numeric settings show "-" or "+" only while a step
     * in that direction stays inside the range.
     */
    private void drawSettingRow(Graphics g)
    {
        // While the message box is open, the labels are fixed at text18 and text19 whatever the
        // selection.
        if (messageBox.open)
        {
            drawTitleBar(g, Texts.text18, Texts.text19, false);
        } else
        {
            String s2;
            // selectedIndex is 1-based, so setting row 1 maps to case 0. Any index outside 1 to 14
            // falls to the default case and both labels are empty.
            switch (selectedIndex - 1)
            {
            case 0:
                s2 = "";
                // For on/off rows, text72 is shown when the flag is true and text71 when it is
                // false, always on the left key.
                if (flagZ)
                    s2 = Texts.text72;
                else
                    s2 = Texts.text71;
                break;

            case 1:
                s2 = "";
                // Rows 2 and 5 both test delta, with different bounds: row 2 allows 0 to 100, and
                // row 5 allows -720 to 780.
                if (delta > 0)
                    s2 = "-";
                break;

            case 2:
                s2 = "";
                if (flagA)
                    s2 = Texts.text72;
                else
                    s2 = Texts.text71;
                break;

            case 3:
                s2 = "";
                if (flagB)
                    s2 = Texts.text72;
                else
                    s2 = Texts.text71;
                break;

            case 4:
                s2 = "";
                if (delta > -720)
                    s2 = "-";
                break;

            case 5:
                s2 = "";
                if (flagC)
                    s2 = Texts.text72;
                else
                    s2 = Texts.text71;
                break;

            case 6:
            case 7:
                s2 = Texts.text109;
                break;

            case 8:
                s2 = "";
                // captionId shows "-" at 1 or 2 and "+" at anything but 2. At 2 only "-" appears;
                // at 0 only "+" appears, along with any other value outside 1 and 2; at 1 both
                // appear.
                if (captionId == 1 || captionId == 2)
                    s2 = "-";
                break;

            case 9:
                s2 = "";
                if (autoSave)
                    s2 = Texts.text72;
                else
                    s2 = Texts.text71;
                break;

            case 10:
                s2 = Texts.text104;
                break;

            case 11:
                s2 = "";
                // The bounds for level are 50 and 1000, and for mapY they are 10 and 200. Each
                // sign appears only while the value is strictly inside that end.
                if (level > 50)
                    s2 = "-";
                break;

            case 12:
                s2 = "";
                if (mapY > 10)
                    s2 = "-";
                break;

            case 13:
                s2 = "";
                if (debugEnabled)
                    s2 = Texts.text72;
                else
                    s2 = Texts.text71;
                break;

            default:
                s2 = "";
                break;
            }
            String s = s2;
            String s3;
            switch (selectedIndex - 1)
            {
            case 0:
                s3 = "";
                break;

            case 1:
                s3 = "";
                if (delta < 100)
                    s3 = "+";
                break;

            case 2:
                s3 = "";
                break;

            case 3:
                s3 = "";
                break;

            case 4:
                s3 = "";
                if (delta < 780)
                    s3 = "+";
                break;

            case 5:
                s3 = "";
                break;

            case 6:
            case 7:
                s3 = "";
                break;

            case 8:
                s3 = "";
                if (captionId != 2)
                    s3 = "+";
                break;

            case 9:
                s3 = "";
                break;

            case 10:
                s3 = "";
                break;

            case 11:
                s3 = "";
                if (level < 1000)
                    s3 = "+";
                break;

            case 12:
                s3 = "";
                if (mapY < 200)
                    s3 = "+";
                break;

            case 13:
                s3 = "";
                break;

            default:
                s3 = "";
                break;
            }
            String s1 = s3;
            drawTitleBar(g, s, s1, false);
        }
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 0x262215);
        BitmapFont.drawTextWithFont(Texts.text70, 88, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int rowTop = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        // List id 18, with row height two lines plus 4, and -1 passed where other pages pass a
        // text offset.
        drawRows(g, 0 + skin.getRegionWidth(0) + 1, rowTop, (176 - skin.getRegionWidth(0) - skin.getRegionWidth(1)) - skin.getRegionWidth(28) - 7, 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 18, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.open)
        {
            int h = (220 - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, 176, h);
        }
    }

    /**
     * Shows one entry as a wrapping grid of icons followed by a text box. The whole body scrolls
     * by contentOffset and is clipped to the list area, and contentHeight is recorded so the
     * scroll bar can be sized.
     */
    private void drawImageStrip(Graphics g)
    {
        drawTitleBar(g, Texts.text22, "", false);
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 0x262215);
        BitmapFont.drawTextWithFont(Texts.text73, 88, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int y0 = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0) + 2;
        int areaW = (176 - skin.getRegionWidth(0) - skin.getRegionWidth(1)) - skin.getRegionWidth(28) - 4;
        int areaH = 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5) - 4;
        // The clip keeps scrolled icons and text inside the list area. It is released by
        // clipScreen before the scroll bar and menu are drawn.
        g.setClip(x0, y0, areaW, areaH + 2);
        // listIndex is 1-based. An index of 0 makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        IconEntry entry = (IconEntry)entries.elementAt(listIndex - 1);
        int gridX = x0;
        int gridY = y0 + 2 + contentOffset;
        // Every icon cell is sized from icons[3], so all icons are laid out as if they had its
        // width and height.
        int iw = icons[3].getWidth();
        int ih = icons[3].getHeight();
        for (int k = 0; k < entry.values.length; k++)
        {
            // The first icon sits at the origin. Each later icon moves one cell plus a 5-pixel gap
            // right, and wraps to a new row when it would pass the right edge. With areaW 140 and
            // width 24, offsets 0, 29, 58, 87 and 116 fit, and 145 wraps.
            if (k != 0)
            {
                gridX += iw + 5;
                if ((gridX + iw) > (x0 + areaW))
                {
                    gridX = x0;
                    gridY += ih + 5;
                }
            }
            // A disabled entry shows icons[3] in every slot but keeps the same slot count.
            int icon = entry.enabled ? entry.values[k] : 3;
            g.drawImage(icons[icon], gridX, gridY, 20);
        }

        // description text flows below the icon grid
        gridY += ih + 5;
        // textY is the grid's height measured from the unscrolled content top. It is subtracted
        // from the area height so the text box only gets what is left.
        int textY = gridY - y0 - 2 - contentOffset;
        BitmapFont.setArea(x0, gridY, areaW, areaH - textY);
        // The text box is resized to exactly the height of its wrapped lines before drawing.
        int textH = BitmapFont.countLines(inputText) * BitmapFont.getTextHeight();
        BitmapFont.setAreaHeight(textH);
        BitmapFont.drawTextBox(inputText, 0, 20, true);
        // The total content height is text plus grid. The scroll bar appears only when this
        // exceeds the visible area.
        contentHeight = textH + textY;

        clipScreen(g);
        if (contentHeight > areaH)
            drawScrollBar(g, y0, (176 - skin.getRegionWidth(1) - skin.getRegionWidth(28)) - 3, boxHeight + 4, contentOffset, boxHeight, contentHeight);
        if (menu.open)
        {
            int h = (220 - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, 176, h);
        }
    }

    /**
     * A list page with the score in the header and list id 19. Its soft-key labels depend on
     * delayTicks and pendingShopId when nothing is open, and on the message box mode otherwise.
     */
    private void drawHeaderRow(Graphics g)
    {
        String s;
        String s1;
        s = "";
        s1 = "";
        if (!messageBox.open && !menu.open)
        {
            // When delayTicks is 3 only the left key is labelled. Otherwise the right key shows
            // text21, and the left key shows text22 only while pendingShopId is non-zero.
            if (delayTicks == 3)
                s = Texts.text18;
            else
            {
                s1 = Texts.text21;
                if (pendingShopId == 0)
                    s = "";
                else
                    s = Texts.text22;
            }
        } else
        {
            // This branch is also taken when only the menu is open, and still reads
            // messageBox.mode. Only mode 3 sets labels; every other mode leaves both keys blank.
            switch (messageBox.mode)
            {
            default:
                break;

            case 3:
                s = Texts.text18;
                s1 = Texts.text19;
                break;
            }
        }
        drawTitleBar(g, s, s1, false);
        int needW = measureScore(pageIndex);
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 0x262215);
        drawScore(g, pageIndex, 88 - needW / 2, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2);
        int rowTop = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0) + 1;
        int w = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7;
        int areaH = 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
        drawRows(g, x0, rowTop, w, areaH, 19, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.open)
        {
            int h = (220 - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, 176, h);
        }
    }

    /**
     * A list page with the size of entryList in the header. Its rows are drawn in fontSmallBold.
     */
    private void drawItemCount(Graphics g)
    {
        String s2;
        String s3;
        boolean flag = menu.open;
        if (flag || messageBox.open)
        {
            s2 = Texts.text18;
            s3 = Texts.text19;
        } else
        {
            s2 = "";
            s3 = Texts.text21;
        }
        drawTitleBar(g, s2, s3, false);
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 0x262215);
        BitmapFont.drawTextWithFont((new StringBuffer()).append("").append(entryList.size()).toString(), 88, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int rowTop = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0) + 1;
        int w = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7;
        int areaH = 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
        // Row height here comes from fontSmallBold rather than BitmapFont, giving two of its lines
        // plus 4 pixels.
        int rowH = (fontSmallBold.getHeight() << 1) + 4;
        // The font is set on the Graphics before drawRows and is not restored afterwards.
        g.setFont(fontSmallBold);
        drawRows(g, x0, rowTop, w, areaH, 20, rowH, -1);
        if (menu.open)
        {
            int h = (220 - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, 176, h);
        }
    }

    private Canvas canvas;
    private Font font;
    private Font fontSmallBold;
    private Date startDate;
    /**
     * budget and spentCount are the two numbers printed on the stats page.
     */
    private int budget;
    private String firstOptionText;
    private String captionA;
    private String messageText;
    private String nameText;
    private String hint;
    private int bonusCount;
    private int baseHealth;
    private int currentCount2;
    private int limitCount;
    private int highCount;
    /**
     * levelY and levelZ bound the band the first stats bar fills across; highCount is the position
     * inside it.
     */
    private int levelY;
    private int levelZ;
    private int spentCount;
    private int pageIndex;
    private int gold;
    private int limit;
    private int scrollOffset3;
    private Cursor panel;
    private int selectedIndex2;
    private Button2 buttonMain;
    private Button2 bodyIcon;
    private Button2 breastplateSprite;
    private Button2 buttonBarracks;
    private Button2 buttonFarm;
    private Button2 bootSprite;
    private Button2 badgeSprite;
    private Button2 armedSprite;
    private Button2 buttonCannon;
    private Button2 buttonTrap;
    /**
     * The paint time when the current animation run began; 0 means the run has not started.
     */
    private long lastTickTime2;
    /**
     * The current animation phase. drawStatsPage resets it to defaultPhase times eight after a run
     * ends.
     */
    private int frameCounter;
    /**
     * Source of every border, strip and arrow region; its region sizes drive all of the layout
     * arithmetic above.
     */
    SpriteSheet skin;
    private MenuBar menu;
    private Button dialogB;
    private Button effectTwo;
    private Button effectThree;
    private Button bottomEntry;
    private Button confirmButton2;
    private Button effectSix;
    private int defaultPhase;
    /**
     * Which of the three counter boxes is highlighted, from 0 to 2; any other value highlights
     * none.
     */
    private int tabIndex;
    MessageBox messageBox;
    /**
     * The 1-based highlighted settings row, which picks the soft-key labels in drawSettingRow.
     */
    private int selectedIndex;
    private Vector backpackA;
    private Vector backpackB;
    /**
     * icons[3] sets the cell size for the icon grid and is also the image shown for every slot of
     * a disabled entry.
     */
    private Image icons[];
    private int countD;
    private int agilityPoints;
    private int countF;
    private int filterMode;
    /**
     * The 1-based position in entries of the entry shown by drawImageStrip.
     */
    private int listIndex;
    private boolean flagZ;
    /**
     * A single value shared by settings rows 2 and 5, each with its own range.
     */
    private int delta;
    private boolean flagA;
    private boolean flagB;
    private boolean flagC;
    private int captionId;
    boolean autoSave;
    private int level;
    private int mapY;
    private boolean debugEnabled;
    private Vector entries;
    private int pendingShopId;
    private int delayTicks;
    private Vector entryList;
    private int buttonIndex;
    private String inputText;
    /**
     * The visible height passed to the scroll bar.
     */
    private int boxHeight;
    /**
     * Written on each drawImageStrip paint as grid height plus text height.
     */
    private int contentHeight;
    /**
     * The vertical scroll amount added to the grid origin, which moves both the icons and the
     * text.
     */
    private int contentOffset;
    /**
     * Supplies the paint timestamps for animation and the header height via frameRate.
     */
    private final GameScreen clock;
}
