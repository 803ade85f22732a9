/*
 * The open record stores whose names share one prefix, in the order they were added; element 0 is
 * the store named by the prefix itself.
 */
package unnamed;

import java.util.Vector;

public final class RecordStoreList {
	private Vector	stores = new Vector();

	public final void addElement(Object store) {
		this.stores.addElement(store);
	}

	public final void add(Object store) {
		this.stores.addElement(store);
	}

	public final Object elementAt(int index) {
		return this.stores.elementAt(index);
	}

	public final int size() {
		return this.stores.size();
	}

	public final void removeAllElements() {
		this.stores.removeAllElements();
	}
}
