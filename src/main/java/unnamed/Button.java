/*
 * A soft-key menu row: its action id, its label and whether it is shown. Id 0 is the separator
 * row, drawn without text and never selectable. replaceTag fills the tags of the text templates.
 */
package unnamed;

public final class Button {
	public String label;
	// Hidden rows are skipped when drawing and cannot take the cursor.
	public boolean enabled;
	public int kind;
	public int action;
	public boolean invalidated;

	public Button(int id, String label) {
		this.action = id;
		this.kind = id;
		this.label = label;
		this.enabled = true;
		this.invalidated = false;
	}

	// Replaces every occurrence of tag in src with the given text, e.g. ("%N% left", "%N%", "5")
	// gives "5 left".
	public static String replaceTag(String src, String tag, String with) {
		StringBuffer out = new StringBuffer();
		int from = 0;
		int at;
		while ((at = src.indexOf(tag, from)) >= 0) {
			out.append(src.substring(from, at)).append(with);
			from = at + tag.length();
		}
		out.append(src.substring(from));
		return out.toString();
	}
}
