/*
 * One entry of a ListMenu: its kind (the id the menu reports for the cursor) and its label, drawn
 * as text.
 */
package unnamed;

final class MenuItem {
	String label;
	int kind;
	boolean isText;

	MenuItem(ListMenu owner, int kind, String label) {
		this.kind = kind;
		this.label = label;
		this.isText = true;
	}
}
