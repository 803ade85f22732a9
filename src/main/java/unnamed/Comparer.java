/*
 * A list kept sorted by compare: add inserts each element after the last one that does not sort
 * after it, so equal elements keep their order of adding.
 */
package unnamed;

import java.util.Vector;

public abstract class Comparer {
	private Vector elements = new Vector();

	public abstract int compare(Object first, Object second);

	public final void add(Object element) {
		int i = elements.size();
		while (i > 0 && compare(elements.elementAt(i - 1), element) > 0) {
			i--;
		}
		elements.insertElementAt(element, i);
	}

	public final int size() {
		return elements.size();
	}

	public final Object elementAt(int index) {
		return elements.elementAt(index);
	}

	public final void removeAllElements() {
		elements.removeAllElements();
	}
}
