/*
 * The record ids of one record store, as Integer, in the order its enumeration gave them, so a
 * position in the list names a slot of the store.
 */
package unnamed;

import java.util.Vector;

public final class RecordList {
	private Vector	items = new Vector();

	public final void addItem(Object item) {
		this.items.addElement(item);
	}

	public final int size() {
		return this.items.size();
	}

	public final Object elementAt(int index) {
		return this.items.elementAt(index);
	}
}
