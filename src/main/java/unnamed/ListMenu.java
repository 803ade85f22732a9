/*
 * Lays out and paints a horizontal strip of overlapping item frames taken from a sprite sheet
 * theme, and tracks which item is highlighted. Items and their measured widths sit in two parallel
 * vectors, and basex holds the right edge of the last item, growing as items are added.
 * selectPrevious and selectNext move selection, which paint shows as a separate frame until
 * consumeSelectionChange copies it into cursor. pushState and popState keep a stack of item lists
 * with their selection and cursor, so the list can be swapped and later restored.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu {

	/**
	 * MenuItem objects in display order; each has the kind, label and isText read here.
	 */
	private Vector		items;
	/**
	 * Width of the item at the same index in items, measured as a plain text frame; addItem,
	 * popState, replaceFirstKindText and clear keep it in step.
	 */
	private Vector		widths;
	/**
	 * Extra pixels added to every measured and returned width; set to 0 in the constructor and not
	 * changed here.
	 */
	private int			space;
	/**
	 * Index drawn as current; it changes only in consumeSelectionChange, selectByKind, clear and
	 * popState.
	 */
	private int			cursor;
	/**
	 * Index moved by selectPrevious and selectNext; while it differs from cursor, paint draws it
	 * with the selected frame.
	 */
	private int			selection;
	// amount by which neighbouring item frames overlap
	private int			overlap;
	/**
	 * Right edge of the last item; starts at overlap, each item shifts it by its width minus
	 * overlap, and paint clamps it to scroll the strip.
	 */
	private int			basex;
	private SpriteSheet	theme;
	/**
	 * Three parallel stacks filled by pushState and emptied from the top by popState.
	 */
	private Vector		savedItems;
	private Vector		savedSelections;
	private Vector		savedCursors;

	public ListMenu(SpriteSheet theme, int height) {
		items = new Vector();
		widths = new Vector();
		space = 0;
		cursor = 0;
		selection = 0;
		overlap = 5;
		basex = overlap;

		this.theme = null;
		savedItems = new Vector();
		savedSelections = new Vector();
		savedCursors = new Vector();
		this.theme = theme;
		space = 0;
	}

	public final void addItem(int id, String label) {
		items.addElement(new MenuItem(this, id, label));
		// Measured as a plain frame, e.g. 6 pixel caps around 40 pixels of text give 52, moving
		// basex from 5 to 52.
		int width = measureText(label, false, false);
		widths.addElement(new Integer(width));
		basex += width - overlap;
	}

	public final void pushState() {
		// The vector is copied, so clear and addItem leave the snapshot intact, but the MenuItem
		// objects are shared, so relabelling a live item also changes the saved one.
		Vector state = new Vector(items.size());
		for (int i = 0; i < items.size(); i++) {
			state.addElement(items.elementAt(i));
		}

		savedItems.addElement(state);
		savedSelections.addElement(new Integer(selection));
		savedCursors.addElement(new Integer(cursor));
	}

	/**
	 * Does nothing when no state was pushed; otherwise rebuilds items, widths and basex from the
	 * top snapshot and restores its selection and cursor.
	 */
	public final void popState() {
		if (savedItems.size() > 0) {
			Vector state = (Vector)savedItems.elementAt(savedItems.size() - 1);
			savedItems.removeElementAt(savedItems.size() - 1);
			// clear resets basex to overlap so the loop below accumulates it exactly as addItem
			// does.
			clear();
			int size = state.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					MenuItem it = (MenuItem)state.elementAt(i);
					items.addElement(it);
					int width = measureText(it.label, false, false);
					widths.addElement(new Integer(width));
					basex += width - overlap;
				}
			}

			selection = ((Integer)savedSelections.elementAt(savedSelections.size() - 1)).intValue();
			savedSelections.removeElementAt(savedSelections.size() - 1);
			cursor = ((Integer)savedCursors.elementAt(savedCursors.size() - 1)).intValue();
			savedCursors.removeElementAt(savedCursors.size() - 1);
		}
	}

	/**
	 * Only the first item whose kind equals id is relabelled; basex moves by the width difference
	 * so the strip's right edge matches the new width.
	 */
	public final void replaceFirstKindText(int id, String label) {
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				MenuItem it = (MenuItem)items.elementAt(i);
				if (it.kind == id) {
					int oldw = measureText(it.label, false, false);
					it.label = label;
					int neww = measureText(label, false, false);
					widths.setElementAt(new Integer(neww), i);
					basex += neww - oldw;
					break;
				}
			}
		}
	}

	/**
	 * Also resets the scroll origin; the saved-state stacks are left untouched.
	 */
	public final void clear() {
		items.removeAllElements();
		widths.removeAllElements();
		cursor = 0;
		selection = 0;
		basex = overlap;
	}

	/**
	 * Wraps from the first item to the last; on an empty list selection is returned unchanged.
	 */
	public final int selectPrevious() {
		if (items.size() > 0) {
			selection--;
			if (selection < 0) {
				selection = items.size() - 1;
			}
		}

		return selection;
	}

	/**
	 * Wraps from the last item back to index 0.
	 */
	public final int selectNext() {
		if (items.size() > 0) {
			selection++;
			if (selection >= items.size()) {
				selection = 0;
			}
		}

		return selection;
	}

	/**
	 * Returns true once after each change of selection and copies it into cursor, so the pending
	 * move is committed.
	 */
	public final boolean consumeSelectionChange() {
		if (selection != cursor) {
			cursor = selection;
			return true;
		}

		return false;
	}

	/**
	 * Sets selection and cursor together, leaving nothing pending for consumeSelectionChange;
	 * returns false when the list is empty or no item has that kind.
	 */
	public final boolean selectByKind(int kind) {
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				MenuItem it = (MenuItem)items.elementAt(i);
				if (it.kind == kind) {
					selection = i;
					cursor = i;
					return true;
				}
			}

			return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Reads the cursor item, not the pending selection; Vector.elementAt throws if the list is
	 * empty.
	 */
	public final int getSelectedKind() {
		MenuItem it = (MenuItem)items.elementAt(cursor);
		return it.kind;
	}

	/**
	 * Draws every item right to left from basex, then redraws the cursor item and, if different,
	 * the selection item on top of their neighbours; an empty list draws nothing.
	 */
	public final void paint(Graphics g, int x, int y, int width) {
		if (items == null) {
			return;
		}

		if (items.size() == 0) {
			return;
		}

		// off ends as the sum of width minus overlap over all items and selbase as that sum up to
		// and including selection, so the selected item's right edge is basex - off + selbase.
		// With three 60 pixel items and overlap 5, off is 165; selecting index 0 gives selbase 55,
		// and with basex 170 the right edge is 60 and the left edge 0.
		int off = 0;
		int selbase = 0;
		int selwidth = ((Integer)widths.elementAt(selection)).intValue();

		for (int i = 0; i < items.size(); i++) {
			off += ((Integer)widths.elementAt(i)).intValue() - overlap;
			if (i <= selection) {
				selbase += ((Integer)widths.elementAt(i)).intValue() - overlap;
			}
		}

		// keep the selected item inside the 176 pixel wide strip
		if (basex - off + selbase - selwidth < 0) {
			// Left overflow puts the selected item's left edge at x 0; the branch below puts its
			// right edge at 176 instead.
			basex = off - selbase + selwidth;
		}
		else if (basex - off + selbase > 176) {
			basex = off - selbase + 176;
		}

		off = basex;
		int cursorRight = 0;
		int selectionRight = 0;

		// Walking from the last item to the first, off is each item's right edge; the cursor and
		// selection edges are kept for the redraw below.
		for (int i = items.size() - 1; i >= 0; i--) {
			MenuItem it = (MenuItem)items.elementAt(i);
			if (i == cursor) {
				cursorRight = off;
			}

			if (i == selection) {
				selectionRight = off;
			}

			int itemWidth;
			if (it.isText) {
				itemWidth = measureText(it.label, false, false);
				// Skips items wholly off the strip: the right edge must be past 0 and the left
				// edge before 176.
				if (off > 0 && off - itemWidth < 176) {
					drawTextItem(g, it.label, off - itemWidth, y, 0, 176, false, false);
				}
			}
			else {
				itemWidth = measureImage(null, false, false);
				if (off > 0 && off - itemWidth < 176) {
					drawImageItem(g, null, off - itemWidth, y, 0, 176, false, false);
				}
			}

			// Steps left by the item width minus overlap so adjacent frames share overlap pixels.
			off -= itemWidth - overlap;
		}

		MenuItem it;
		int itemWidth;
		// Redrawn as current with region 0 cap widths, right-aligned to the same edge, covering
		// the plain frame the loop drew for it.
		if (cursor >= 0 && cursor < items.size()) {
			it = (MenuItem)items.elementAt(cursor);
			if (it.isText) {
				itemWidth = measureText(it.label, true, false);
				if (cursorRight > 0 && cursorRight - itemWidth < 176) {
					drawTextItem(g, it.label, cursorRight - itemWidth, y, 0, 176, true, false);
				}
			}
			else {
				itemWidth = measureImage(null, true, false);
				if (cursorRight > 0 && cursorRight - itemWidth < 176) {
					drawImageItem(g, null, cursorRight - itemWidth, y, 0, 176, true, false);
				}
			}
		}

		// Drawn last and only when selection differs from cursor, so a pending move shows on top
		// of both.
		if (selection >= 0 && selection < items.size() && selection != cursor) {
			it = (MenuItem)items.elementAt(selection);
			if (it.isText) {
				itemWidth = measureText(it.label, false, true);
				if (selectionRight > 0 && selectionRight - itemWidth < 176) {
					drawTextItem(g, it.label, selectionRight - itemWidth, y, 0, 176, false, true);
				}
			}
			else {
				itemWidth = measureImage(null, false, true);
				if (selectionRight > 0 && selectionRight - itemWidth < 176) {
					drawImageItem(g, null, selectionRight - itemWidth, y, 0, 176, false, true);
				}
			}
		}

	}

	/**
	 * Frame width is the icon width plus the cap width on each side; the icon starts after the
	 * left cap, centred on half the cap height.
	 */
	private int drawImageItem(Graphics g, Image icon, int x, int y, int clipLeft, int clipRight, boolean current, boolean selected) {
		int left;
		int frameHeight;
		if (selected) {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(6);
			frameHeight = current ? theme.getRegionHeight(0) : theme.getRegionHeight(6);
		}
		else {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(3);
			frameHeight = current ? theme.getRegionHeight(0) : theme.getRegionHeight(3);
		}

		int width = icon.getWidth() + left * 2;
		drawFrame(g, x, y, width, clipLeft, clipRight, current, selected);
		g.drawImage(icon, x + left, y + frameHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		return width + space;
	}

	/**
	 * Same layout as drawImageItem with the default font width in place of the icon; returns the
	 * frame width plus space.
	 */
	private int drawTextItem(Graphics g, String label, int x, int y, int clipLeft, int clipRight, boolean current, boolean selected) {
		int left;
		int frameHeight;
		if (selected) {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(6);
			frameHeight = current ? theme.getRegionHeight(0) : theme.getRegionHeight(6);
		}
		else {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(3);
			frameHeight = current ? theme.getRegionHeight(0) : theme.getRegionHeight(3);
		}

		int width = left + BitmapFont.measureDefaultText(label) + left;
		drawFrame(g, x, y, width, clipLeft, clipRight, current, selected);
		BitmapFont.drawText(label, x + left, y + frameHeight / 2, 6);
		return width + space;
	}

	/**
	 * Regions by state: 0 for current, 6 for selected, 3 otherwise; in each group the base region
	 * is the left cap, +1 the right cap and +2 the tile repeated between them.
	 */
	private void drawFrame(Graphics g, int x, int y, int width, int clipLeft, int clipRight, boolean current, boolean selected) {
		int left;
		int region;
		if (selected) {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(6);
			region = current ? 0 : 6;
		}
		else {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(3);
			region = current ? 0 : 3;
		}

		theme.drawRegion(g, region, x, y);
		int fillLeft = x + left;
		int fillRight = x + width - left;
		// The middle fill is clipped to clipLeft..clipRight and skipped when nothing remains; the
		// caps are drawn unclipped.
		if (clipLeft > fillLeft) {
			fillLeft = clipLeft;
		}

		if (fillRight > clipRight) {
			fillRight = clipRight;
		}

		int fillWidth;
		if ((fillWidth = fillRight - fillLeft) > 0) {
			theme.drawRepeated(g, region + 2, fillLeft, y, fillWidth);
		}

		// Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the right cap ends exactly at x + width.
		theme.drawRegionAnchored(g, region + 1, x + width, y, 24);
	}

	/**
	 * Matches the width drawTextItem returns for the same state: both caps, the default font width
	 * and space.
	 */
	private int measureText(String label, boolean current, boolean selected) {
		int left;
		if (selected) {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(6);
		}
		else {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(3);
		}

		int width = left + BitmapFont.measureDefaultText(label) + left + space;
		return width;
	}

	private int measureImage(Image icon, boolean current, boolean selected) {
		int left;
		if (selected) {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(6);
		}
		else {
			left = current ? theme.getRegionWidth(0) : theme.getRegionWidth(3);
		}

		int width = left + icon.getWidth() + left + space;
		return width;
	}

	/**
	 * Height of region 0, or 0 when no theme is set.
	 */
	public final int getThemeHeight() {
		return theme != null ? theme.getRegionHeight(0) : 0;
	}
}
