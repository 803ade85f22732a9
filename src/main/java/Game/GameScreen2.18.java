/*
 * Paints the panels of a 176 by 220 game screen with MIDP Graphics. The panels are a scrollable
 * item list with a marquee for long names, an animated layered character beside a row list, a
 * countdown header with a shrinking bar, and bordered progress bars. Each panel draws its title
 * bar, then a header strip whose height is clock.frameRate, then its body, and draws the menu last
 * when menu.open so the menu lies on top. Most chrome is cut from the skin region sheet, and sizes
 * are read from its region widths and heights. Animation and scrolling keep their timing in fields
 * and measure it against the clock's last paint time, so each paint continues where the previous
 * one stopped.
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

import unnamed.BitmapFont;
import unnamed.Button2;
import unnamed.ClipStack;
import unnamed.Listener;
import unnamed.SpriteSheet;
import unnamed.Tile;

final class GameScreen2 implements Listener, CommandListener {
    private Canvas canvas;
    private Font font;
    private Date startDate;
    private Calendar calendar;
    private int gameState;
    private String title;
    private String title2;
    private String titleText;
    private int gold;
    private int gameSubState;
    private int scrollOffset3;
    private Panel panel;
    private Inventory chatPanel;
    private int language;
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
     * Paint time at which the current character animation run started. Zero means not started yet,
     * and drawSpriteGrid sets it on its first paint.
     */
    private long lastTickTime2;
    /**
     * Animation sequence handed to buttonMain. A restart sets it to defaultPhase times 8.
     */
    private int frameCounter;
    private Vector items;
    /**
     * Region sheet for the screen chrome: caps, edges, scroll bar pieces and the highlight frame.
     */
    SpriteSheet skin;
    /**
     * Icon images for list rows, indexed by price - 1 and by level + 1 in drawItemList.
     */
    private Image[] guiImagesE;
    private Image background;
    private MenuBar menu;
    private int defaultPhase;
    MessageBox messageBox;
    private int selectedIndex;
    /**
     * Horizontal pixel offset of the marquee label, zero or negative. It persists across frames so
     * the scroll carries on.
     */
    private int tickWalkDelay;
    /**
     * Marquee direction: positive while the label moves left, otherwise while it moves back right.
     */
    private int scrollDirection;
    /**
     * Paint time at which the current marquee leg began.
     */
    private long scrollStartTime;
    private long scrollInterval;
    private long pauseTime;
    private int animState2;
    /**
     * Region sheet for the bars drawn by drawFrame.
     */
    private SpriteSheet barSkin2;
    /**
     * System time from which drawTimer counts its 30 second window.
     */
    private long lastFrameTime;
    private final AppHolder clock;

    /**
     * Draws a vertical scroll bar whose coordinates are swapped against the parameter names: x
     * carries the top edge and y the column, as drawItemList passes its row top as x. h is the
     * track height, total the list's firstVisible offset (zero or negative), visible the view
     * height and itemH the full content height. The track is built from cap region 29, tiled
     * region 28 and cap region 30. The thumb is regions 31, 33 and 32 stacked downward, one pixel
     * left of the track.
     */
    final void drawScrollBar(Graphics g, int x, int y, int h, int total, int visible, int itemH) {
        //Vẽ đầu thanh (mũi tên lên)
        skin.drawRegion(g, 29, y, x);
        Tile.drawTiledVertical(g, y + 1, x + skin.getRegionHeight(29), x + h - skin.getRegionHeight(30), skin, 28);
        skin.drawRegion(g, 30, y, x + h - skin.getRegionHeight(30));
        // Travel left for the thumb: the track height minus both caps and the three thumb pieces.
        int hDynamic = h - skin.getRegionHeight(29) - skin.getRegionHeight(30) - skin.getRegionHeight(31) - skin.getRegionHeight(32) - skin.getRegionHeight(33);

        int posY = 0;
        // Equal content and view heights would divide by zero, so in that case the thumb stays at
        // the top.
        if (itemH != visible) {
            // Maps the scroll offset onto the travel. For example, travel 100, content 300, view
            // 150 and firstVisible -75 give 75*100/150 = 50 pixels down, and firstVisible -150
            // puts the thumb at the very bottom.
            posY = -total * hDynamic / (itemH - visible);
        }
        int startY = x + (skin.getRegionHeight(29) + posY);

        skin.drawRegion(g, 31, y - 1, startY);
        int midStart = startY + skin.getRegionHeight(31);
        skin.drawRegion(g, 33, y - 1, midStart);
        int botStart = midStart + skin.getRegionHeight(33);
        skin.drawRegion(g, 32, y - 1, botStart);
    }

    /**
     * Draws chatPanel's entries as ItemRecord rows, each with optional level and price icons and a
     * "name[count]" label. The view is clipped to chatPanel's view rectangle and scrolled by
     * chatPanel.firstVisible, which this method adjusts itself so the 1-based
     * chatPanel.selectedIndex row stays fully visible. The scroll bar and the menu are drawn after
     * clipScreen resets the clip.
     */
    private void drawItemList(Graphics g) {
        drawTitleBar(g, (menu.open) ? Texts.text18 : Texts.text22, (menu.open) ? Texts.text19 : Texts.text21, false);
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 2499093);
        BitmapFont.drawTextWithFont(Texts.text17 + chatPanel.entries.size(), 88, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2, Graphics.HCENTER | Graphics.TOP, 0);
        g.setColor(16777215);
        // Body top: below the header strip and the three title bar regions.
        int top = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x = 0 + skin.getRegionWidth(0) + 1;

        g.setClip(x, top, chatPanel.getViewWidth(), chatPanel.getViewHeight());
        int y = top + 2;
        g.setFont(font);
        int lineH = font.getHeight() + 4;
        // Keep the selected row inside the visible area
        if (chatPanel.selectedIndex * lineH + chatPanel.firstVisible > chatPanel.getViewHeight()) {
            chatPanel.firstVisible = chatPanel.getViewHeight() - chatPanel.selectedIndex * lineH;
        } else if ((chatPanel.selectedIndex - 1) * lineH + chatPanel.firstVisible < 0) {
            chatPanel.firstVisible = -(chatPanel.selectedIndex - 1) * lineH;
        }
        y += chatPanel.firstVisible;
        // The inner width loses one scroll bar region width on each side. Text starts 5 pixels
        // past the left one, and the highlight is 10 pixels narrower.
        int viewW = chatPanel.getViewWidth() - (skin.getRegionWidth(28) << 1);
        x = x + 5 + skin.getRegionWidth(28);
        int selectW = viewW - 10;
        for (int i = 0; i < chatPanel.entries.size(); i++) {
            // Rows wholly above the view are skipped, and the loop stops at the first row that
            // starts below it.
            if (y + lineH * (i + 1) < top) {
                continue;
            }
            if (y + lineH * i > top + chatPanel.getViewHeight()) {
                break;
            }
            ItemRecord item = (ItemRecord) chatPanel.entries.elementAt(i);
            // The highlight frame uses corner regions 24 to 27 and tiled region 28 for its sides,
            // then fills the row 4 pixels shorter than lineH.
            if (i + 1 == chatPanel.selectedIndex) {
                //Vẽ 4 góc
                skin.drawRegion(g, 24, x - skin.getRegionWidth(28) - 4, y + i * lineH - 2);
                skin.drawRegion(g, 25, x - skin.getRegionWidth(28) - 4, y + (i + 1) * lineH - 2 - skin.getRegionHeight(25));
                skin.drawRegion(g, 26, x + selectW, y + i * lineH - 2);
                skin.drawRegion(g, 27, x + selectW, y + (i + 1) * lineH - 2 - skin.getRegionHeight(27));

                //Vẽ 2 bên
                Tile.drawTiledVertical(g, x - skin.getRegionWidth(28) - 4 + 1, y + i * lineH - 2 + skin.getRegionHeight(24), y + (i + 1) * lineH - 2 - skin.getRegionHeight(25), skin, 28);
                Tile.drawTiledVertical(g, x + selectW + 2, y + i * lineH - 2 + skin.getRegionHeight(24), y + (i + 1) * lineH - 2 - skin.getRegionHeight(25), skin, 28);

                g.setColor(8085556);
                g.fillRect(x, y + i * lineH, selectW, lineH - 4);
            }
            int wX = 0;
            Image img = null;
            // A level above zero selects guiImagesE[level + 1], and a price above zero selects
            // guiImagesE[price - 1]. Each drawn icon pushes the label right by its width plus 2.
            if (item.level > 0) {
                img = guiImagesE[1 + item.level];
            }
            if (img != null) {
                g.drawImage(img, x, y + i * lineH + lineH / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                wX = wX + img.getWidth() + 2;
            }
            img = null;
            if (item.price > 0) {
                img = guiImagesE[item.price - 1];
            }
            if (img != null) {
                g.drawImage(img, x + wX, y + i * lineH + lineH / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                wX += img.getWidth() + 2;
            }
            int offsetX = 0;
            String name = new StringBuffer().append(item.name).append('[').append(item.count).append(']').toString();
            // The marquee and its clip follow this screen's own selectedIndex field, while the
            // highlight follows chatPanel.selectedIndex. ClipStack saves the clip so it can be
            // restored after the label.
            if (i + 1 == selectedIndex) {
                ClipStack.push(g);
                g.setClip(x + wX, y + i * lineH, selectW - wX, lineH - 4);
                int w1 = font.stringWidth(name);
                int w2 = selectW - wX;
                // Scroll names that do not fit back and forth
                if (w1 > w2) {
                    if (scrollDirection > 0) {
                        if (scrollStartTime + scrollInterval < AppHolder.getLastPaintTime(clock)) {
                            tickWalkDelay = -((int) (AppHolder.getLastPaintTime(clock) - scrollStartTime - scrollInterval) * 20 / 1000);
                        }
                        // Example: label 120, space 80, scrollInterval 1000. At 3000 ms into the
                        // leg the offset is -(2000*20/1000) = -40, so the right end meets the
                        // edge, the offset is pinned to -40 and the direction flips.
                        if (w1 + tickWalkDelay <= w2) {
                            tickWalkDelay = w2 - w1;
                            scrollDirection = -1;
                            scrollStartTime = AppHolder.getLastPaintTime(clock);
                        }
                    } else {
                        // The return leg waits for pauseTime, then moves the label back right
                        // starting from w2 - w1. It flips to leftward once the offset reaches
                        // zero.
                        if (scrollStartTime + pauseTime < AppHolder.getLastPaintTime(clock)) {
                            tickWalkDelay = w2 - w1 + (int) (AppHolder.getLastPaintTime(clock) - scrollStartTime - scrollInterval) * 20 / 1000;
                        }
                        if (tickWalkDelay >= 0) {
                            tickWalkDelay = 0;
                            scrollDirection = 1;
                            scrollStartTime = AppHolder.getLastPaintTime(clock);
                        }
                    }
                }
                offsetX = tickWalkDelay;
            }
            // Flag 1 and flag 2 each pick their own label colour, and any other value uses the
            // default.
            switch (item.flag) {
                case 1:
                    g.setColor(65280);
                    break;
                case 2:
                    g.setColor(16711680);
                    break;
                default:
                    g.setColor(16777215);
                    break;
            }
            g.drawString(name, x + wX + offsetX, y + i * lineH, Graphics.LEFT | Graphics.TOP);
            // Pops the clip pushed for the marquee row, keeping pushes and pops paired.
            if (i + 1 == this.selectedIndex) {
                ClipStack.pop(g);
            }
        }
        // The list clip must be cleared before the scroll bar, which sits outside the view
        // rectangle.
        clipScreen(g);
        // Passes the view height as both track height and visible height, and lineH times the
        // entry count as the content height.
        drawScrollBar(g, top, 176 - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 3, this.chatPanel.getViewHeight(), this.chatPanel.firstVisible, this.chatPanel.getViewHeight(), lineH * this.chatPanel.entries.size());
        if (menu.open) {
            drawMenuItems(g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Draws the character view: a vertical divider at x 70 tiled from region 21, the background
     * image, a character built from layered Button2 sprites animated by buttonMain, and a two-line
     * row list right of the figure. The header shows items.size() minus scrollOffset3, over gold.
     */
    private void drawSpriteGrid(Graphics g) {
        drawTitleBar(g, (menu.open || messageBox.visible) ? Texts.text18 : Texts.text18, (menu.open || messageBox.visible) ? Texts.text19 : Texts.text21, false);
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 2499093);
        BitmapFont.drawTextWithFont("" + (items.size() - scrollOffset3) + "/" + gold, 88, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2, Graphics.HCENTER | Graphics.TOP, 0);
        int topY = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        Tile.drawTiledVertical(g, 70, topY, 220 - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5), skin, 21);
        g.drawImage(this.background, 0 + skin.getRegionWidth(0), topY, Graphics.TOP | Graphics.LEFT);
        // On the first paint, the animation clock starts here.
        if (lastTickTime2 == 0) {
            lastTickTime2 = AppHolder.getLastPaintTime(clock);
        }

        // Sequences 0, 7, 8 and 15 are asked to loop, and the others run once.
        boolean loop = frameCounter == 0 || frameCounter == 7 || frameCounter == 8 || frameCounter == 15;

        int offset = buttonMain.getFrame(frameCounter, AppHolder.getLastPaintTime(clock) - lastTickTime2, loop);

        // Animation finished: restart from the default phase
        if (offset < 0) {
            frameCounter = defaultPhase << 3;
            lastTickTime2 = AppHolder.getLastPaintTime(clock);
            // The restart uses zero elapsed time with looping forced. For example, defaultPhase 1
            // restarts at sequence 8.
            offset = buttonMain.getFrame(frameCounter, AppHolder.getLastPaintTime(clock) - lastTickTime2, true);
        }
        // Turns the sequence and offset into the base frame index for the layers.
        int frameIndex = buttonMain.getFrameIndex(frameCounter, offset);

        int anchor = 0 + skin.getRegionWidth(0);
        int buttonLeft = anchor - 10;
        int paintFlags = Graphics.BOTTOM | Graphics.LEFT;
        int buttonTop = 153;

        // Each layer is drawn from four consecutive frames
        for (int i = 0; i < 4; i++) {
            // For each frame, the layers are painted in a fixed order, trap and cannon first and
            // barracks last, so later layers cover earlier ones. All layers share the bottom-left
            // anchor at (anchor - 10, 153).
            int index = frameIndex + i;

            if (buttonTrap != null) {
                buttonTrap.paint(g, index, buttonLeft, buttonTop, paintFlags);
            }
            if (buttonCannon != null) {
                buttonCannon.paint(g, index, buttonLeft, buttonTop, paintFlags);
            }
            buttonMain.paint(g, index, buttonLeft, buttonTop, paintFlags);
            // bodyIcon is painted once, on the second pass, with a quarter of the base index, and
            // only when there is no buttonBarracks layer.
            if (i == 1 && bodyIcon != null) {
                int bodyFrame = frameIndex / 4;
                if (buttonBarracks == null) {
                    bodyIcon.paint(g, bodyFrame, buttonLeft, buttonTop, paintFlags);
                }
            }
            if (breastplateSprite != null) {
                breastplateSprite.paint(g, index, buttonLeft, buttonTop, paintFlags);
            }
            if (buttonFarm != null) {
                buttonFarm.paint(g, index, buttonLeft, buttonTop, paintFlags);
            }
            if (bootSprite != null) {
                bootSprite.paint(g, index, buttonLeft, buttonTop, paintFlags);
            }
            if (badgeSprite != null) {
                badgeSprite.paint(g, index, buttonLeft, buttonTop, paintFlags);
            }
            if (armedSprite != null) {
                armedSprite.paint(g, index, buttonLeft, buttonTop, paintFlags);
            }
            if (buttonBarracks != null) {
                buttonBarracks.paint(g, index, buttonLeft, buttonTop, paintFlags);
            }
        }

        // The row list starts 60 pixels right of the panel edge and is 60 pixels narrower. It uses
        // mode 2, with rows two font lines plus 4 high.
        drawRows(g, 0 + skin.getRegionWidth(0) + 1 + 60, topY, 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7 - 60, 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 2, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.open) {
            drawMenuItems(g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }


    /**
     * Draws a horizontal bar from barSkin2, with parameters named against their use: y is the left
     * edge, x the top and h the width. Caps are regions 0 and 1 and edges regions 2 and 3. The
     * track is region 7 + 2*style and the fill region 6 + 2*style, so each style owns a pair of
     * regions.
     */
    private void drawFrame(Graphics g, int y, int x, int h, int total, int visible, int style) {
        //Vẽ góc
        barSkin2.drawRegionAnchored(g, 0, y, x, Graphics.LEFT | Graphics.TOP);
        barSkin2.drawRegionAnchored(g, 1, y + h - barSkin2.getRegionWidth(0), x, Graphics.LEFT | Graphics.TOP);

        //Vẽ viền trên
        Tile.drawTiledHorizontal(g, y + barSkin2.getRegionWidth(0), x, y + h - barSkin2.getRegionWidth(1), barSkin2, 2);
        //Vẽ viền dưới
        Tile.drawTiledHorizontal(g, y + barSkin2.getRegionWidth(0), x + barSkin2.getRegionHeight(0) - barSkin2.getRegionHeight(0 + 3), y + h - barSkin2.getRegionWidth(1), barSkin2, 3);
        //Vẽ hàng giữa
        Tile.drawTiledHorizontal(g, y + barSkin2.getRegionWidth(0), x + barSkin2.getRegionHeight(0 + 2), y + h - barSkin2.getRegionWidth(1), barSkin2, 7 + (style << 1));

        // Without a positive total and visible only the empty bar is drawn, which also avoids
        // dividing by zero.
        if (total <= 0 || visible <= 0) {
            return;
        }

        // The fill width is the inner width scaled by visible/total. For example, inner 100,
        // visible 30 and total 120 give 25 pixels.
        int dynamicW = (h - barSkin2.getRegionWidth(1) - barSkin2.getRegionWidth(0)) * visible / total;
        //Vẽ progress
        Tile.drawTiledHorizontal(g, y + barSkin2.getRegionWidth(0), x + barSkin2.getRegionHeight(0 + 2), y + barSkin2.getRegionWidth(0) + dynamicW, barSkin2, 6 + (style << 1));
    }

    /**
     * Draws the header strip and, while animState2 is 1, a countdown of the 30 seconds since
     * lastFrameTime. It reads System.currentTimeMillis rather than the clock's paint time.
     */
    private void drawTimer(Graphics g) {
        long currentTime = System.currentTimeMillis();
        // Elapsed time above 30000 ms clamps to zero, so the remaining time is never negative.
        long timeLeft = (currentTime - lastFrameTime) > 30000 ? 0 : 30000 - currentTime + lastFrameTime;
        drawBox(g, 1, 0, 0, 176, clock.frameRate, 2499093);
        if (animState2 != 1 || timeLeft <= 0) {
            return;
        }
        // Seconds round up, so 12001 ms left shows 13 and 12000 shows 12.
        BitmapFont.drawTextWithFont("" + ((timeLeft + 999) / 1000), 88, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2, Graphics.HCENTER | Graphics.TOP, 0);
        g.setColor(16711680);
        int barWidth = 176 - (skin.getRegionWidth(21) << 1) - 4;
        // A 4 pixel bar under the number shrinks in proportion to the time left and is full width
        // at 30000 ms.
        g.fillRect(0 + skin.getRegionWidth(21) + 2, 0 + clock.frameRate / 2 - BitmapFont.getLineHeight(0) / 2 + BitmapFont.getLineHeight(0) + 1, barWidth * (int) timeLeft / 30000, 4);
    }

    /**
     * Uses the same layout as the status, info and detail panels: title bar, countdown header, row
     * list with mode 11 and the menu. Only its left title is fixed to Texts.text18.
     */
    private void drawEquipPanel(Graphics g) {
        boolean bool = menu.open;
        drawTitleBar(g, Texts.text18, (menu.open) ? Texts.text19 : Texts.text21, false);
        drawTimer(g);
        int y = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int w = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28);
        drawRows(g, 0 + skin.getRegionWidth(0) + 1, y, w - 7, 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 11, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.open) {
            drawMenuItems(g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Status variant of the timed panel, passing mode 8 to drawRows.
     */
    private void drawStatusPanel(Graphics g) {
        drawTitleBar(g, (menu.open) ? Texts.text18 : Texts.text22, (menu.open) ? Texts.text19 : Texts.text21, false);
        drawTimer(g);
        int y = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int w = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28);
        drawRows(g, 0 + skin.getRegionWidth(0) + 1, y, w - 7, 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 8, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.open) {
            drawMenuItems(g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Info variant of the timed panel, passing mode 9 to drawRows.
     */
    private void drawInfoPanel(Graphics g) {
        drawTitleBar(g, (menu.open) ? Texts.text18 : Texts.text22, (menu.open) ? Texts.text19 : Texts.text21, false);
        drawTimer(g);
        int y = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int w = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28);
        drawRows(g, 0 + skin.getRegionWidth(0) + 1, y, w - 7, 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 9, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.open) {
            drawMenuItems(g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Detail variant, passing mode 10 and, in place of the -1 the others pass, a vertical offset
     * that centres one text line in a row.
     */
    private void drawDetailPanel(Graphics g) {
        drawTitleBar(g, (menu.open) ? Texts.text18 : Texts.text22, (menu.open) ? Texts.text19 : Texts.text21, false);
        drawTimer(g);
        int y = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x = 0 + skin.getRegionWidth(0) + 1;
        int w = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28);
        int h = 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
        int rowH = (BitmapFont.getLineHeight(0) << 1) + 4;
        // With a line height of 10 the row is 24 high, and (24-4)/2 - 5 = 5.
        int checkBoxY = ((rowH - 4) / 2) - BitmapFont.getLineHeight(0) / 2;
        drawRows(g, x, y, w - 7, h, 10, rowH, checkBoxY);
        if (menu.open) {
            drawMenuItems(g, 176, 220 - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }
}
