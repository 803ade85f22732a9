/*
 * Reveals an array of entities one at a time through a cursor and keeps a vertical scroll offset
 * over the revealed part. computeTotalSize caches the height of the revealed items plus the step
 * gaps between them. scroll, alignToEnd and isFitting all read that cached size, so call
 * computeTotalSize again after the cursor or step changes. The offset stays between viewHeight -
 * totalSize and 0.
 */
package unnamed;

public class ListScroller {
	protected Entity[] items = null;

	private int itemCount = 0;

	protected int step = 0;

	protected int cursor = 0;

	private int totalSize = 0;

	protected int anchor = 0;

	protected int offset = 0;

	protected int viewWidth = 0;

	protected int viewHeight = 0;

	private int paddingUnused = 0;

	private int reserveA = 0;

	private int reserveB = 0;

	public ListScroller(Entity[] source) {
		items = source;

		if (items != null) {
			itemCount = items.length;
		}
	}

	public ListScroller(Entity[] source, boolean accumulate) {
		items = source;

		if (items != null) {
			itemCount = items.length;
			// All items count as revealed at once. step is still 0 here, so the size holds no gaps
			// until computeTotalSize runs again.
			cursor = itemCount;
			computeTotalSize();
		}
	}

	public final void setViewport(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		anchor = width;
	}

	public final void setStep(int gap) {
		step = gap;
	}

	public final boolean isAtEnd() {
		if (cursor >= itemCount) {
			return true;
		}
		return false;
	}

	public final Entity next() {
		Entity result = null;

		if (items != null && items.length > 0) {
			// Once every item is revealed, each adjacent pair is passed to collide and the last
			// item is returned, without moving the cursor.
			if (cursor >= itemCount) {
				for (int index = 0; index < itemCount - 1; index++) {
					items[index].collide(items[index + 1]);
				}
				result = items[itemCount - 1];
			} else {
				result = items[cursor];
				cursor++;
			}
		}

		return result;
	}

	public final Entity itemAt(int position) {
		Entity result = null;

		if (position >= 0 && position < cursor) {
			if (items != null && itemCount > 0) {
				if (position < itemCount) {
					result = items[position];
				}
			}
		}

		return result;
	}

	public final int computeTotalSize() {
		if (items != null && items.length > 0) {
			if (cursor > 0) {
				totalSize = 0;
				// Only revealed items count. Heights 10, 20 and 30 with step 4 give 10+4+20+4+30 =
				// 68.
				for (int index = 0; index < cursor; index++) {
					if (index > 0) {
						totalSize += step;
					}
					totalSize += items[index].itemHeight;
				}
			}
		}

		return totalSize;
	}

	public final boolean isFitting() {
		if (totalSize <= viewHeight) {
			return true;
		}

		// Returns true when the content is scrolled all the way to its bottom limit.
		if (offset == (viewHeight - totalSize)) {
			return true;
		}

		return false;
	}

	public final void alignToEnd(int position) {
		if (viewHeight - totalSize < 0) {
			offset = viewHeight - totalSize;
		} else {
			offset = 0;
		}
	}

	public final void scroll(int amount) {
		if (cursor > 0) {
			if (totalSize > viewHeight) {
				offset -= amount;

				// Example: viewHeight 50, totalSize 68, offset 0 and scroll(30) give -30. Then
				// 68-30=38 is less than 50, so the offset is clamped to -18.
				if (offset > 0) {
					offset = 0;
				}

				if (totalSize + offset < viewHeight) {
					offset = viewHeight - totalSize;
				}
			} else {
				if (offset != 0) {
					offset = 0;
				}
			}
		}
	}

	public final int getCursor() {
		return cursor;
	}

	public final int getViewWidth() {
		return viewWidth;
	}

	public final int getViewHeight() {
		return viewHeight;
	}

	public final int getTotalSize() {
		return totalSize;
	}

	public final int getOffset() {
		return offset;
	}
}
