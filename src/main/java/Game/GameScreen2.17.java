/*
 * Draws one scrolling list panel inside a given rectangle, where the list kind (1 to 26) picks
 * both the Vector whose size is the row count and the layout used for each row. drawRows first
 * moves scrollOffset2 so that the 1-based selectedIndex row stays in view. It then draws only the
 * rows that overlap the rectangle. The selected row gets a framed, filled highlight, and its first
 * text line scrolls sideways using an offset read from frameTicks inside a ClipStack push and pop.
 * The panel ends with a scroll bar sized from the total row height. The Vector and images used by
 * the chosen kind must be filled before each call, and its elements must have the class that the
 * kind casts to.
 */
package Game;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import unnamed.Button;
import unnamed.ClipStack;
import unnamed.FontRenderer;
import unnamed.Listener;
import unnamed.SpriteSheet;
import unnamed.Tile;

// The screen class. drawRows draws the scrollable rows of a list,
// choosing the row layout from the list kind and the current selection.
final class GameScreen2
implements Listener, CommandListener
{
    private Canvas canvas;
    /**
     * Font set on the Graphics at the start of drawRows, so the rows of kinds 20 and 21, which use
     * graphics.drawString, measure and draw with it.
     */
    private Font font;
    private Date startDate;
    private String currentTitle;
    private String cachedName;
    /**
     * Compared with the owner id of a kind-10 row; together with a disabled tile it switches that
     * row's label to font 0 instead of font 1.
     */
    private int currentLevelId;
    private String previousTitle;
    private String title2;
    private int currentListType;
    private int pageIndex;
    private Form form;
    TextField nameField;
    private List choiceList;
    private int frameCounter;
    private int morePageState;
    private Vector items;
    private Vector achievements;
    /**
     * Row icons for kind 5, indexed by each Token's key; a key at or past the array length, or a
     * null slot, means the row is drawn with no icon and its text starts at the icon column.
     */
    private Image[] iconImages;
    private Vector armorList;
    private Vector accessoryList;
    private Vector dropEvents;
    private Vector badgeEntries;
    /**
     * Skin for the selection highlight: regions 24 and 25 are the left top and bottom corners, 26
     * and 27 the right ones, and region 28 is the vertical edge tile; its width also sets the
     * row's left inset and usable width.
     */
    SpriteSheet skin;
    /**
     * Small images drawn after the count parts in kind-4 rows: slot 0 after the first part, 1
     * after the second, 2 after the third.
     */
    private Image[] digitImages;
    /**
     * Only slot 0 is used here: the marker drawn for a visible entity in kind-21 rows.
     */
    private Image[] guiImagesC;
    /**
     * Icons chosen by a 1-based number (duration, state or iconIndex minus one) in kinds 15, 21
     * and 22; a number outside the array lands in a caught exception, so the row simply has no
     * icon.
     */
    private Image[] guiImagesD;
    /**
     * Kind-21 icons: slot 1 + x for a positive x and slot y - 1 for a positive y, so x = 1 uses
     * slot 2 and y = 1 uses slot 0.
     */
    private Image[] guiImagesE;
    /**
     * Optional image drawn at the start of the second line of every kind-22 row; when it is null,
     * the caption starts at the icon column.
     */
    private Image extraImage;
    private int anchorX;
    private int anchorY;
    private Vector iconList;
    private int selectedRow;
    private Button iconPicture;
    private Button leftEntry;
    private Button rightEntry;
    private Button cancelButton;
    private Button confirmButton;
    private Vector buildQueue;
    private Vector buffList;
    private Vector detailEntries;
    private Vector enemyList;
    private Vector friendList;
    /**
     * 1-based index of the selected row: row r is selected when r + 1 equals it, and 0 or less
     * selects nothing and turns off the scroll adjustment.
     */
    private int selectedIndex;
    /**
     * Vertical scroll of the list in pixels, added to every row's y; it is zero or negative
     * whenever drawRows has adjusted it, because it only moves rows up.
     */
    private int scrollOffset2;
    /**
     * Horizontal text offset for the selected row, read right after scrollText so that only that
     * row's first line moves sideways.
     */
    private int frameTicks;
    /**
     * Only its width is used here, to size the progress bars of kinds 8 and 9.
     */
    private Image background2;
    /**
     * Bar skin for kinds 8 and 9: regions 7 and 6 draw the track and fill normally, regions 11 and
     * 10 when the row's visible2 flag is set, and regions 0, 1 and 4 shorten the bar width.
     */
    private SpriteSheet barSkin2;
    /**
     * Flags drawn right of the progress bar in kinds 8 and 9: slot 0 for an active row and slot 2
     * for a dead one.
     */
    private Image[] flagIcons;
    private Vector backpackA;
    private Vector backpackB;
    private Vector bagList;
    /**
     * Kind-10 icons indexed by the tile's kind; an index past the end or a null slot leaves the
     * row without an icon.
     */
    private Image[] icons;
    private Vector chatList;
    private Vector shopEntries;
    private Vector catalogEntries;
    private Vector filteredItems;
    /**
     * Value 3 makes kind 19 list catalogEntries as one-line NamedId rows; any other value lists
     * filteredItems as SmsMessage rows.
     */
    private int catalogMode;
    private Vector entryList;
    /**
     * Kind-20 mail icons: slot 1 for a read message and slot 0 for an unread one.
     */
    private Image[] mailIcons;
    private Vector entries2;
    private Vector questEntries;
    private Vector listEntries;
    private Vector categories;

    /**
     * x, y, width and height give the list rectangle, kind picks the data and layout, rowHeight is
     * the pitch of each row and textOffset is the gap from a row's top to its first text line.
     * Rows are stacked from y + 2 plus scrollOffset2; a kind outside 1 to 26 gives a count of
     * zero, so only the scroll bar is drawn.
     */
    private void drawRows(Graphics graphics, int x, int y, int width, int height, int kind, int rowHeight, int textOffset) {
        // Everything drawn below, including the highlight frame, is cut to the list rectangle;
        // per-row clips are pushed on top of this one and popped back to it.
        graphics.setClip(x, y, width, height);
        // Rows start 2 px below the rectangle top, which matches the highlight frame being drawn 2
        // px above each row's y.
        int top = y + 2;
        graphics.setFont(this.font);
        // Stays zero for an unknown kind, which makes the row loop draw nothing and gives the
        // scroll bar an empty content height.
        int count = 0;
        // Kinds that share a Vector (3 and 25 use buildQueue, 8 and 16 use backpackA, 9 and 17 use
        // backpackB) count the same rows but lay them out differently below.
        switch (kind) {
            case 1: {
                count = iconList.size();
                break;
            }
            case 2: {
                count = items.size();
                break;
            }
            case 3: {
                count = buildQueue.size();
                break;
            }
            case 4: {
                count = armorList.size();
                break;
            }
            case 5: {
                count = achievements.size();
                break;
            }
            case 6: {
                count = badgeEntries.size();
                break;
            }
            case 7: {
                count = friendList.size();
                break;
            }
            case 8: {
                count = backpackA.size();
                break;
            }
            case 9: {
                count = backpackB.size();
                break;
            }
            case 10: {
                count = bagList.size();
                break;
            }
            case 11: {
                count = accessoryList.size();
                break;
            }
            case 12: {
                count = dropEvents.size();
                break;
            }
            case 13: {
                count = buffList.size();
                break;
            }
            case 14: {
                count = detailEntries.size();
                break;
            }
            case 15: {
                count = chatList.size();
                break;
            }
            case 16: {
                count = backpackA.size();
                break;
            }
            case 17: {
                count = backpackB.size();
                break;
            }
            case 18: {
                count = shopEntries.size();
                break;
            }
            case 19: {
                // The count must come from the same Vector that the kind-19 layout reads for the
                // same catalogMode, or elementAt would run past the shorter list.
                if (this.catalogMode == 3) {
                    count = catalogEntries.size();
                    break;
                }
                count = filteredItems.size();
                break;
            }
            case 20: {
                count = entryList.size();
                break;
            }
            case 21: {
                count = entries2.size();
                break;
            }
            case 22: {
                count = questEntries.size();
                break;
            }
            case 23: {
                count = listEntries.size();
                break;
            }
            case 24: {
                count = categories.size();
                break;
            }
            case 25: {
                count = buildQueue.size();
                break;
            }
            case 26: {
                count = enemyList.size();
            }
        }
        // The offset is left alone when nothing is selected, so a list without a selection keeps
        // whatever scroll it already has.
        if (this.selectedIndex > 0) {
            // Selected row's bottom is below the rectangle: scroll up so that the bottom lines up
            // with it. With rowHeight 20, height 100, selectedIndex 7 and offset 0, 140 > 100
            // gives an offset of -40, which puts row 6 at 80 to 100.
            if (this.selectedIndex * rowHeight + this.scrollOffset2 > height) {
                this.scrollOffset2 = height - this.selectedIndex * rowHeight;
            } else if ((this.selectedIndex - 1) * rowHeight + this.scrollOffset2 < 0) {
                this.scrollOffset2 = -(this.selectedIndex - 1) * rowHeight;
            } else if (count * rowHeight >= height && count * rowHeight + this.scrollOffset2 < height) {
                this.scrollOffset2 = height - count * rowHeight;
            } else if (count * rowHeight < height && this.scrollOffset2 != 0) {
                this.scrollOffset2 = 0;
            }
        }
        // y of row 0 after scrolling; row r occupies rowBase + r * rowHeight up to rowBase + (r +
        // 1) * rowHeight.
        int rowBase = top + this.scrollOffset2;
        // Icons and text start after the left edge tile plus a 5 px gap, for example x + 4 + 5 = x
        // + 9 when region 28 is 4 px wide.
        int iconX = x + this.skin.getRegionWidth(28) + 5;
        // Leaves room for an edge tile and 5 px on each side, for example 176 - 8 - 10 = 158 for a
        // 176 px rectangle with 4 px tiles.
        int rowWidth = width - (this.skin.getRegionWidth(28) << 1) - 10;
        for (int row = 0; row < count; ++row) {
            // Skips rows that lie wholly above the rectangle, which can happen after scrolling up.
            if (rowBase + (row + 1) * rowHeight < y) continue;
            // Rows only get lower as the loop goes on, so the first row starting below the
            // rectangle ends the loop.
            if (rowBase + row * rowHeight > y + height) break;
            // Horizontal text shift for this row; it stays 0 for every row but the selected one.
            int shift = 0;
            // The highlight frame spans from 2 px above the row top to 2 px above the next row's
            // top. Its left edge is at iconX - edge width - 4, which is x + 1, and its right edge
            // is at iconX + rowWidth.
            if (row + 1 == this.selectedIndex) {
                this.skin.drawRegion(graphics, 24, iconX - this.skin.getRegionWidth(28) - 4, rowBase + row * rowHeight - 2);
                this.skin.drawRegion(graphics, 25, iconX - this.skin.getRegionWidth(28) - 4, rowBase + (row + 1) * rowHeight - 2 - this.skin.getRegionHeight(25));
                this.skin.drawRegion(graphics, 26, iconX + rowWidth, rowBase + row * rowHeight - 2);
                this.skin.drawRegion(graphics, 27, iconX + rowWidth, rowBase + (row + 1) * rowHeight - 2 - this.skin.getRegionHeight(27));
                // Both vertical edges are tiled between the bottom of the top corner and the top
                // of the bottom corner, so the frame fits any rowHeight.
                Tile.drawTiledVertical(graphics, iconX - this.skin.getRegionWidth(28) - 4 + 1, rowBase + row * rowHeight - 2 + this.skin.getRegionHeight(24), rowBase + (row + 1) * rowHeight - 2 - this.skin.getRegionHeight(25), this.skin, 28);
                Tile.drawTiledVertical(graphics, iconX + rowWidth + 2, rowBase + row * rowHeight - 2 + this.skin.getRegionHeight(24), rowBase + (row + 1) * rowHeight - 2 - this.skin.getRegionHeight(25), this.skin, 28);
                int color = graphics.getColor();
                // Fixed RGB fill for the selected row's background, drawn before the row content
                // so that icons and text appear on top of it.
                graphics.setColor(8085556);
                // The fill is rowHeight - 4 tall, leaving a gap inside the frame before the next
                // row.
                graphics.fillRect(iconX, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                // Restores the caller's colour so the row content below is drawn as if no
                // highlight was there.
                graphics.setColor(color);
            }
            // Every layout puts its icon at iconX with anchor 6 (VCENTER | LEFT), centred on y =
            // row top + rowHeight / 2 - 2, which is the middle of the highlight frame. Text starts
            // 2 px after the icon, or at iconX when there is none.
            switch (kind) {
                case 1: {
                    ClothesItem clothes;
                    if ((clothes = (ClothesItem)this.iconList.elementAt(row)).icon != null) {
                        graphics.drawImage(clothes.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    // For the selected row, the clip is narrowed to the text area right of the
                    // icon, so text shifted by frameTicks cannot draw over the icon or past the
                    // row. scrollText receives that visible width, here rowWidth - textX.
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = clothes.icon != null ? clothes.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(clothes.name, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    // The name is offset by shift, so only the selected row's text moves; other
                    // rows get a shift of 0.
                    FontRenderer.drawTextWithFont(clothes.name, (clothes.icon != null ? iconX + clothes.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 2: {
                    GameStateScreen item;
                    // Two-line item row: the name on top, and rarity/slot on the line below, one
                    // font line height lower.
                    if ((item = (GameStateScreen)this.items.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    // Both lines use font 1 for stackable items and font 0 otherwise.
                    FontRenderer.drawTextWithFont(item.name, (item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, item.stackable ? 1 : 0);
                    // The second line is not shifted, so only the name scrolls in the selected row
                    // while rarity/slot stays in place under the clip.
                    FontRenderer.drawTextWithFont(new StringBuffer().append("").append(item.rarity).append("/").append(item.slot).toString(), item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX, rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0), 20, item.stackable ? 1 : 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 3: {
                    GameStateScreen item;
                    if ((item = (GameStateScreen)this.buildQueue.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    // textX is reused for the name and for the score line, so both start at the
                    // same column right of the icon.
                    int textX = item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX;
                    FontRenderer.drawTextWithFont(item.name, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    int textY = rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0);
                    // drawScore puts the item's level on the second line at the text column.
                    this.drawScore(graphics, item.level, textX, textY);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 4: {
                    GameStateScreen item;
                    if ((item = (GameStateScreen)this.armorList.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    FontRenderer.drawTextWithFont(item.name, (item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    int textY = rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0);
                    int textX = item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX;
                    FontRenderer.drawTextWithFont(new StringBuffer().append("").append(item.rarity).append("/").append(item.slot).toString(), textX, textY, 20, 0);
                    // Count parts follow rarity/slot after a 10 px gap, and each drawn part moves
                    // nextX past its number, a 2 px gap, its image and another 2 px.
                    int nextX = textX + (10 + FontRenderer.measureText(0, new StringBuffer().append("").append(item.rarity).append("/").append(item.slot).toString()));
                    int major;
                    // getVersionMajor, getVersionMinor and getVersionPatch split item.getCount()
                    // into three numbers. A part is drawn, with its digitImages marker, only when
                    // it is positive, so zero parts take no space.
                    if ((major = GameScreen2.getVersionMajor(item.getCount())) > 0) {
                        FontRenderer.drawTextWithFont(new StringBuffer().append("").append(major).toString(), nextX, textY, 20, 0);
                        int countX = nextX + (2 + FontRenderer.measureText(0, new StringBuffer().append("").append(major).toString()));
                        // The marker is vertically centred on the middle of the text line (anchor
                        // 6).
                        graphics.drawImage(this.digitImages[0], countX, textY + FontRenderer.getLineHeight(0) / 2, 6);
                        nextX = countX + (2 + this.digitImages[0].getWidth());
                    }
                    int minor;
                    if ((minor = GameScreen2.getVersionMinor(item.getCount())) > 0) {
                        FontRenderer.drawTextWithFont(new StringBuffer().append("").append(minor).toString(), nextX, textY, 20, 0);
                        int countX = nextX + (2 + FontRenderer.measureText(0, new StringBuffer().append("").append(minor).toString()));
                        graphics.drawImage(this.digitImages[1], countX, textY + FontRenderer.getLineHeight(0) / 2, 6);
                        nextX = countX + (2 + this.digitImages[0].getWidth());
                    }
                    int patch;
                    if ((patch = GameScreen2.getVersionPatch(item.getCount())) > 0) {
                        FontRenderer.drawTextWithFont(new StringBuffer().append("").append(patch).toString(), nextX, textY, 20, 0);
                        int countX = nextX + (2 + FontRenderer.measureText(0, new StringBuffer().append("").append(patch).toString()));
                        graphics.drawImage(this.digitImages[2], countX, textY + FontRenderer.getLineHeight(0) / 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 5: {
                    Token token;
                    // The icon lookup is guarded by the array length and a null check on every
                    // use, so a Token key beyond iconImages draws a text-only row instead of
                    // failing.
                    if ((token = (Token)this.achievements.elementAt(row)).key < this.iconImages.length && this.iconImages[token.key] != null) {
                        graphics.drawImage(this.iconImages[token.key], iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = token.key < this.iconImages.length && this.iconImages[token.key] != null ? this.iconImages[token.key].getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(token.label, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    FontRenderer.drawTextWithFont(token.label, (token.key < this.iconImages.length && this.iconImages[token.key] != null ? iconX + this.iconImages[token.key].getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 6: {
                    TextEntry entry;
                    if ((entry = (TextEntry)this.badgeEntries.elementAt(row)).image != null) {
                        graphics.drawImage(entry.image, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = entry.image != null ? entry.image.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        // Scrolls and draws the same composed string, text followed by the style
                        // in brackets, so the marquee width matches what is drawn.
                        this.scrollText(new StringBuffer().append(entry.text).append(" [").append(entry.style).append("]").toString(), rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    FontRenderer.drawTextWithFont(new StringBuffer().append(entry.text).append(" [").append(entry.style).append("]").toString(), (entry.image != null ? iconX + entry.image.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 7: {
                    ClothesItem2 clothes2;
                    if ((clothes2 = (ClothesItem2)this.friendList.elementAt(row)).icon != null) {
                        graphics.drawImage(clothes2.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = clothes2.icon != null ? clothes2.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(clothes2.name, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    FontRenderer.drawTextWithFont(clothes2.name, (clothes2.icon != null ? iconX + clothes2.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 8: {
                    Selection sel;
                    Image portrait;
                    // Kinds 8 and 9 lay out the same Selection rows with a label, a progress bar
                    // and state flags; kinds 16 and 17 show the same lists with the label only.
                    if ((portrait = (sel = (Selection)this.backpackA.elementAt(row)).portrait) != null) {
                        graphics.drawImage(portrait, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = portrait != null ? portrait.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(sel.label, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    // textX already includes the scroll shift here, so the bar, the count text and
                    // the flags all move together with the selected row's label.
                    int textX = (portrait != null ? iconX + portrait.getWidth() + 2 : iconX) + shift;
                    FontRenderer.drawTextWithFont(sel.label, textX, rowBase + row * rowHeight + textOffset, 20, 0);
                    // Bar width comes from half the background2 width minus margins and the skin's
                    // end regions; it does not depend on rowWidth.
                    int barWidth = (this.background2.getWidth() - 6 - this.barSkin2.getRegionWidth(4)) / 2 - this.barSkin2.getRegionWidth(1) - this.barSkin2.getRegionWidth(0);
                    int barY;
                    // barY is the second text line; the bar itself is centred on that line using
                    // the track region's height.
                    int textY = (barY = rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0)) + FontRenderer.getLineHeight(0) / 2 - this.barSkin2.getRegionHeight(11) / 2;
                    // The full-width track is always drawn first; the fill is then drawn over it
                    // from the left.
                    Tile.drawTiledHorizontal(graphics, textX, textY, textX + barWidth, this.barSkin2, sel.visible2 ? 11 : 7);
                    // The fill is skipped when either value is 0 or less, which also avoids a
                    // division by zero. With barWidth 60, tileX 3 and tileY 4, the fill ends 45 px
                    // in.
                    if (sel.tileY > 0 && sel.tileX > 0) {
                        Tile.drawTiledHorizontal(graphics, textX, textY, textX + barWidth * sel.tileX / sel.tileY, this.barSkin2, sel.visible2 ? 10 : 6);
                    }
                    // The tileX/tileY text is placed at the bar's midpoint with anchor 17 on the
                    // bar's line.
                    FontRenderer.drawTextWithFont(new StringBuffer().append("").append(sel.tileX).append("/").append(sel.tileY).toString(), textX + barWidth / 2, barY, 17, 0);
                    // Flags follow the bar with a 2 px gap; textX moves after each flag so that a
                    // dead flag sits after an active one when both are set.
                    if (sel.active) {
                        graphics.drawImage(this.flagIcons[0], textX + barWidth + 2, barY, 20);
                        textX += this.flagIcons[0].getWidth() + 2;
                    }
                    if (sel.dead) {
                        graphics.drawImage(this.flagIcons[2], textX + barWidth + 2, barY, 20);
                        textX += this.flagIcons[2].getWidth() + 2;
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 9: {
                    Selection sel;
                    Image portrait;
                    if ((portrait = (sel = (Selection)this.backpackB.elementAt(row)).portrait) != null) {
                        graphics.drawImage(portrait, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = portrait != null ? portrait.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(sel.label, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    int textX = (portrait != null ? iconX + portrait.getWidth() + 2 : iconX) + shift;
                    FontRenderer.drawTextWithFont(sel.label, textX, rowBase + row * rowHeight + textOffset, 20, 0);
                    int barWidth = (this.background2.getWidth() - 6 - this.barSkin2.getRegionWidth(4)) / 2 - this.barSkin2.getRegionWidth(1) - this.barSkin2.getRegionWidth(0);
                    int barY;
                    int textY = (barY = rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0)) + FontRenderer.getLineHeight(0) / 2 - this.barSkin2.getRegionHeight(11) / 2;
                    Tile.drawTiledHorizontal(graphics, textX, textY, textX + barWidth, this.barSkin2, sel.visible2 ? 11 : 7);
                    if (sel.tileY > 0 && sel.tileX > 0) {
                        Tile.drawTiledHorizontal(graphics, textX, textY, textX + barWidth * sel.tileX / sel.tileY, this.barSkin2, sel.visible2 ? 10 : 6);
                    }
                    FontRenderer.drawTextWithFont(new StringBuffer().append("").append(sel.tileX).append("/").append(sel.tileY).toString(), textX + barWidth / 2, barY, 17, 0);
                    if (sel.active) {
                        graphics.drawImage(this.flagIcons[0], textX + barWidth + 2, barY, 20);
                        textX += this.flagIcons[0].getWidth() + 2;
                    }
                    if (sel.dead) {
                        graphics.drawImage(this.flagIcons[2], textX + barWidth + 2, barY, 20);
                        textX += this.flagIcons[2].getWidth() + 2;
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 10: {
                    Tile tile = (Tile)this.bagList.elementAt(row);
                    Image image = null;
                    // image stays null unless the tile kind indexes a non-null icon, and the text
                    // position and clip below depend on that.
                    if (tile.kind < this.icons.length && this.icons[tile.kind] != null) {
                        graphics.drawImage(image = this.icons[tile.kind], iconX + 0, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    Selection owner = tile.owner;
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = image != null ? image.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        // Font 0 is used only for a tile that is not enabled and whose owner id
                        // equals currentLevelId; every other row uses font 1. The same choice is
                        // passed to scrollText so that the measured width matches the drawn text.
                        this.scrollText(owner.label, rowWidth - textX, !tile.enabled && owner.id == this.currentLevelId ? 0 : 1);
                        shift = this.frameTicks;
                    }
                    // The label sits at the row top without textOffset, so a mirrored tile's
                    // second line fits one line height below it.
                    FontRenderer.drawTextWithFont(owner.label, (image != null ? iconX + image.getWidth() + 2 : iconX) + 0 + shift, rowBase + row * rowHeight, 20, !tile.enabled && owner.id == this.currentLevelId ? 0 : 1);
                    // Mirrored tiles get a fixed text from Texts on the second line; it is not
                    // shifted.
                    if (tile.mirrored) {
                        int textX = image != null ? iconX + image.getWidth() + 2 : iconX;
                        int textY = rowBase + row * rowHeight + FontRenderer.getLineHeight(0);
                        FontRenderer.drawTextWithFont(Texts.text158, textX, textY, 20, 0);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 11: {
                    GameStateScreen item;
                    if ((item = (GameStateScreen)this.accessoryList.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    FontRenderer.drawTextWithFont(item.name, (item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    // Second line shows stackLimit followed by a fixed Texts suffix; it does not
                    // scroll.
                    FontRenderer.drawTextWithFont(new StringBuffer().append("").append(item.stackLimit).append(Texts.text67).toString(), item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX, rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 12: {
                    GameStateScreen item;
                    if ((item = (GameStateScreen)this.dropEvents.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    FontRenderer.drawTextWithFont(item.name, (item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 13: {
                    TimestampedLine line;
                    if ((line = (TimestampedLine)this.buffList.elementAt(row)).icon != null) {
                        graphics.drawImage(line.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = line.icon != null ? line.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(line.sender, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    int textX = line.icon != null ? iconX + line.icon.getWidth() + 2 : iconX;
                    // Only the sender scrolls; the stamp on the second line stays at the unshifted
                    // text column.
                    FontRenderer.drawTextWithFont(line.sender, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    FontRenderer.drawTextWithFont(line.stamp, textX, rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 14: {
                    ChatMessage chat;
                    if ((chat = (ChatMessage)this.detailEntries.elementAt(row)).icon != null) {
                        graphics.drawImage(chat.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = chat.icon != null ? chat.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(chat.message, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    int textX = chat.icon != null ? iconX + chat.icon.getWidth() + 2 : iconX;
                    // Only the message scrolls; the timestamp on the second line stays fixed under
                    // the same clip.
                    FontRenderer.drawTextWithFont(chat.message, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    FontRenderer.drawTextWithFont(chat.timestamp, textX, rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 15: {
                    MapEntry tileEntry = (MapEntry)this.chatList.elementAt(row);
                    Image image = null;
                    try {
                        // Icon index is duration - 1, so a duration of 0 asks for index -1; that
                        // lands in the catch and leaves image null. Unlike the other kinds, this
                        // icon is top-aligned 2 px below the row top (anchor 20).
                        if ((image = this.guiImagesD[tileEntry.duration - 1]) != null) {
                            graphics.drawImage(image, iconX, rowBase + row * rowHeight + 2, 20);
                        }
                    }
                    catch (Exception ex) {
                        // entry without a matching icon is drawn without one
                    }
                    // First line: the label with its flags in brackets; this is the only line that
                    // scrolls.
                    String line1 = new StringBuffer().append(tileEntry.label).append("[").append(tileEntry.flags).append("]").toString();
                    String line2 = new StringBuffer().append(Texts.text4).append(" ").append(tileEntry.sourceY).append(" ").append(Texts.text5).append(" ").append(tileEntry.width).append(" ").append(tileEntry.height).append("x").append(tileEntry.height).toString();
                    // Third line shows offsetX / offsetY.
                    String line3 = new StringBuffer().append("").append(tileEntry.offsetX).append(" / ").append(tileEntry.offsetY).toString();
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = image != null ? image.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(line1, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    FontRenderer.drawTextWithFont(line1, (image != null ? iconX + image.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                    }
                    FontRenderer.drawTextWithFont(line2, iconX + 0, rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0), 20, 0);
                    FontRenderer.drawTextWithFont(line3, iconX + 0, rowBase + row * rowHeight + textOffset + (FontRenderer.getLineHeight(0) << 1), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 16: {
                    Selection sel;
                    Image portrait;
                    if ((portrait = (sel = (Selection)this.backpackA.elementAt(row)).portrait) != null) {
                        graphics.drawImage(portrait, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = portrait != null ? portrait.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(sel.label, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    int textX = portrait != null ? iconX + portrait.getWidth() + 2 : iconX;
                    FontRenderer.drawTextWithFont(sel.label, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 17: {
                    Selection sel;
                    Image portrait;
                    if ((portrait = (sel = (Selection)this.backpackB.elementAt(row)).portrait) != null) {
                        graphics.drawImage(portrait, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = portrait != null ? portrait.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(sel.label, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    int textX = portrait != null ? iconX + portrait.getWidth() + 2 : iconX;
                    FontRenderer.drawTextWithFont(sel.label, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 18: {
                    // Both strings are looked up by row position, not read from shopEntries, which
                    // only supplies the row count.
                    String line1 = GameScreen2.getCategoryName(row);
                    String line2 = this.getOptionValue(row);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                        this.scrollText(line1, rowWidth, 0);
                        shift = this.frameTicks;
                    }
                    FontRenderer.drawTextWithFont(line1, iconX + 0 + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    // Second line uses font 1 and does not scroll.
                    FontRenderer.drawTextWithFont(line2, iconX + 0, rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0), 20, 1);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 19: {
                    // In mode 3, rows are single NamedId labels with no icon, scrolling across the
                    // full rowWidth.
                    if (this.catalogMode == 3) {
                        NamedId namedEntry = (NamedId)this.catalogEntries.elementAt(row);
                        if (row + 1 == this.selectedIndex) {
                            ClipStack.pushClip(graphics);
                            graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                            this.scrollText(namedEntry.label, rowWidth, 0);
                            shift = this.frameTicks;
                        }
                        int textX = iconX + 0 + shift;
                        // The label is drawn half a line lower than the first text line of the
                        // other layouts.
                        int textY = rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0) / 2;
                        FontRenderer.drawTextWithFont(namedEntry.label, textX, textY, 20, 0);
                        if (row + 1 == this.selectedIndex) {
                            ClipStack.popClip(graphics);
                        }
                        break;
                    }
                    // In any other mode, the row shows drawScore of sms.index at the row top and
                    // the title one line below; only the title scrolls.
                    SmsMessage sms = (SmsMessage)this.filteredItems.elementAt(row);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                        this.scrollText(sms.title, rowWidth, 0);
                        shift = this.frameTicks;
                    }
                    this.drawScore(graphics, sms.index, iconX, rowBase + row * rowHeight);
                    int textX = iconX + shift;
                    int textY = rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0);
                    FontRenderer.drawTextWithFont(sms.title, textX, textY, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 20: {
                    TimestampedMessage message;
                    Image icon;
                    // The read flag picks between the two mail icons, and a null icon means the
                    // text starts at iconX.
                    if ((icon = (message = (TimestampedMessage)this.entryList.elementAt(row)).read ? this.mailIcons[1] : this.mailIcons[0]) != null) {
                        graphics.drawImage(icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = icon != null ? icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(message.text, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    // Colour rule: white by default, yellow when colour is 0 or less, otherwise
                    // green for priority 1 and red for priority 2. The colour set here stays on
                    // the Graphics after the row.
                    graphics.setColor(16777215);
                    if (message.colour <= 0) {
                        graphics.setColor(16776960);
                    } else if (message.priority == 1) {
                        graphics.setColor(65280);
                    } else if (message.priority == 2) {
                        graphics.setColor(16711680);
                    }
                    Font font = graphics.getFont();
                    int textX = (icon != null ? iconX + icon.getWidth() + 2 : iconX) + shift;
                    // This kind draws with graphics.drawString and the font set at the start, not
                    // FontRenderer, which is why the colour above applies.
                    graphics.drawString(message.text, textX, rowBase + row * rowHeight, 20);
                    // The stamp is placed from the row's bottom: the next row's top minus the font
                    // height minus 3 px. Its place therefore follows rowHeight, not textOffset.
                    graphics.drawString(message.stamp, textX, rowBase + (row + 1) * rowHeight - font.getHeight() - 3, 20);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 21: {
                    Entity entity = (Entity)this.entries2.elementAt(row);
                    // Running width of the icons drawn so far; each drawn icon adds its width plus
                    // 2, and the label starts after all of them.
                    int iconOffset = 0;
                    Image visibleIcon = null;
                    try {
                        // State icon at index state - 1; a state of 0 or one past guiImagesD lands
                        // in the catch and adds no width.
                        if ((visibleIcon = this.guiImagesD[entity.state - 1]) != null) {
                            graphics.drawImage(visibleIcon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                            iconOffset += visibleIcon.getWidth() + 2;
                        }
                    }
                    catch (Exception ex) {
                        // entry without a matching icon is drawn without one
                    }
                    // A visible entity gets guiImagesC[0] next in line.
                    if ((visibleIcon = entity.visible ? this.guiImagesC[0] : null) != null) {
                        graphics.drawImage(visibleIcon, iconX + iconOffset, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                        iconOffset += visibleIcon.getWidth() + 2;
                    }
                    Image rankIcon;
                    // A positive x picks guiImagesE[1 + x], so x = 1 uses slot 2. This lookup is
                    // not inside the try, so an x past the array's end is not caught here.
                    if ((rankIcon = entity.x > 0 ? this.guiImagesE[1 + entity.x] : null) != null) {
                        graphics.drawImage(rankIcon, iconX + iconOffset, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                        iconOffset += rankIcon.getWidth() + 2;
                    }
                    Image levelIcon;
                    // A positive y picks guiImagesE[y - 1], so y = 1 uses slot 0.
                    if ((levelIcon = entity.y > 0 ? this.guiImagesE[entity.y - 1] : null) != null) {
                        graphics.drawImage(levelIcon, iconX + iconOffset, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                        iconOffset += levelIcon.getWidth() + 2;
                    }
                    // Label is the name followed by the level in brackets; it is drawn with
                    // drawString in the font set at the start.
                    String label = new StringBuffer().append(entity.name).append("[").append(entity.level).append("]").toString();
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        // The selected row's clip starts after all the drawn icons, so the
                        // scrolling label cannot pass over them.
                        int clipX = iconOffset;
                        graphics.setClip(iconX + clipX, rowBase + row * rowHeight, rowWidth - clipX, rowHeight - 4);
                        this.scrollText(label, rowWidth - clipX, 0);
                        shift = this.frameTicks;
                    }
                    // Kind 1 draws green, kind 2 red and any other kind white; the colour stays
                    // set on the Graphics afterwards.
                    switch (entity.kind) {
                        case 1: {
                            graphics.setColor(65280);
                            break;
                        }
                        case 2: {
                            graphics.setColor(16711680);
                            break;
                        }
                        default: {
                            graphics.setColor(16777215);
                        }
                    }
                    Font font = graphics.getFont();
                    graphics.drawString(label, iconX + iconOffset + shift, rowBase + row * rowHeight, 20);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 22: {
                    LabelItem labelItem = (LabelItem)this.questEntries.elementAt(row);
                    Image image = null;
                    try {
                        // Icon index is iconIndex - 1, top-aligned 2 px below the row top; a
                        // missing slot lands in the catch as in kind 15.
                        if ((image = this.guiImagesD[labelItem.iconIndex - 1]) != null) {
                            graphics.drawImage(image, iconX, rowBase + row * rowHeight + 2, 20);
                        }
                    }
                    catch (Exception ex) {
                        // entry without a matching icon is drawn without one
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = image != null ? image.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(labelItem.text, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    // The clip is popped straight after the first line, so the caption line below
                    // is drawn under the list clip, not the row clip.
                    FontRenderer.drawTextWithFont(labelItem.text, (image != null ? image.getWidth() + 2 : 0) + iconX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    // The extra image, when present, is top-aligned on the second line, below the
                    // quest icon.
                    if (this.extraImage != null) {
                        graphics.drawImage(this.extraImage, iconX, rowBase + row * rowHeight + 2 + FontRenderer.getLineHeight(0), 20);
                    }
                    // The caption starts after the extra image, or at iconX without one, and uses
                    // the same shift as the first line.
                    FontRenderer.drawTextWithFont(labelItem.caption, (this.extraImage != null ? this.extraImage.getWidth() + 2 : 0) + iconX + shift, rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0), 20, 0);
                    break;
                }
                case 23: {
                    TextTriple triple = (TextTriple)this.listEntries.elementAt(row);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                        // The widest of the three strings is passed to scrollText, so the shared
                        // shift is sized for the longest line and the three lines move together.
                        int firstWidth = FontRenderer.measureText(0, triple.first);
                        int secondWidth = FontRenderer.measureText(0, triple.second);
                        int thirdWidth = FontRenderer.measureText(0, triple.third);
                        // Ties go to first, then second, so equal widths never reach the third
                        // string.
                        if (firstWidth >= secondWidth && firstWidth >= thirdWidth) {
                            this.scrollText(triple.first, rowWidth, 0);
                        } else if (secondWidth >= firstWidth && secondWidth >= thirdWidth) {
                            this.scrollText(triple.second, rowWidth, 0);
                        } else {
                            this.scrollText(triple.third, rowWidth, 0);
                        }
                        shift = this.frameTicks;
                    }
                    // Lines are drawn in reverse field order: third on top, then second, then
                    // first, each one font line height lower.
                    FontRenderer.drawTextWithFont(triple.third, iconX + 0 + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    FontRenderer.drawTextWithFont(triple.second, iconX + 0 + shift, rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0), 20, 0);
                    FontRenderer.drawTextWithFont(triple.first, iconX + 0 + shift, rowBase + row * rowHeight + textOffset + (FontRenderer.getLineHeight(0) << 1), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 24: {
                    Category category = (Category)this.categories.elementAt(row);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                        // Rows are numbered from 1, so row 0 reads "1." followed by the category
                        // text.
                        this.scrollText(new StringBuffer().append("").append(row + 1).append(".").append(category.text).toString(), rowWidth, 0);
                        shift = this.frameTicks;
                    }
                    graphics.getFont();
                    FontRenderer.drawTextWithFont(new StringBuffer().append("").append(row + 1).append(".").append(category.text).toString(), iconX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 25: {
                    GameStateScreen item;
                    // Same layout as kind 3 on the same buildQueue: name with icon, and drawScore
                    // of the level on the second line.
                    if ((item = (GameStateScreen)this.buildQueue.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.frameTicks;
                    }
                    int textX = item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX;
                    FontRenderer.drawTextWithFont(item.name, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    int textY = rowBase + row * rowHeight + textOffset + FontRenderer.getLineHeight(0);
                    this.drawScore(graphics, item.level, textX, textY);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 26: {
                    SpriteFrame frame;
                    if ((frame = (SpriteFrame)this.enemyList.elementAt(row)).image != null) {
                        graphics.drawImage(frame.image, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, 6);
                    }
                    // The number column starts 5 px after the image, or 5 px after iconX without
                    // one; this kind has no selection clip or scrolling.
                    int labelX = (frame.image != null ? iconX + frame.image.getWidth() : iconX) + 5;
                    int lineHeight = FontRenderer.getLineHeight(0);
                    // The frame number uses font 2 and the index uses font 3, each centred
                    // vertically by its own line height, while the separator is centred with font
                    // 0.
                    int bigLineHeight = FontRenderer.getLineHeight(2);
                    FontRenderer.drawTextWithFont(new StringBuffer().append("").append(frame.frame).toString(), labelX, rowBase + row * rowHeight + rowHeight / 2 - bigLineHeight / 2, 20, 2);
                    // Each piece starts where the previous one ends, measured in the font it was
                    // drawn with.
                    int slashX = labelX + FontRenderer.measureText(2, new StringBuffer().append("").append(frame.frame).toString());
                    FontRenderer.drawTextWithFont(" / ", slashX, rowBase + row * rowHeight + rowHeight / 2 - lineHeight / 2, 20, 0);
                    int totalX = slashX + FontRenderer.measureText(0, " / ");
                    FontRenderer.drawTextWithFont(new StringBuffer().append("").append(frame.index).toString(), totalX, rowBase + row * rowHeight + rowHeight / 2 - bigLineHeight / 2, 20, 3);
                }
            }
            if (row + 1 == this.selectedIndex) {
                ClipStack.popClip(graphics);
            }
        }
        // clipScreen is called once after the loop, before the scroll bar is drawn.
        this.clipScreen(graphics);
        // The scroll bar gets the current offset, the visible height and the full content height
        // rowHeight * count; 12 rows of 20 px give 240 against a view of, say, 100.
        this.drawScrollBar(graphics, y, 176 - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 3, height, this.scrollOffset2, height, rowHeight * count);
    }
}
