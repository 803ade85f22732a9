/*
 * The record ids of one record store, as Integer, in ascending id order, the order the records
 * were added, so a position in the list names a slot of the store whatever order the store's
 * enumeration gives them in.
 */
package unnamed;

import java.util.Vector;

public final class RecordList {
	private Vector	items = new Vector();

	public final void addItem(Object item) {
		int i = this.items.size();
		while (i > 0 && ((Integer) this.items.elementAt(i - 1)).intValue() > ((Integer) item).intValue()) {
			i--;
		}
		this.items.insertElementAt(item, i);
	}

	public final int size() {
		return this.items.size();
	}

	public final Object elementAt(int index) {
		return this.items.elementAt(index);
	}
}
