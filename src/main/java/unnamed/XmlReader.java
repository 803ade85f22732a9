/*
 * Reads a small XML document into a tree of MenuNode elements with their attributes as KeyValue
 * pairs. The document is UTF-8; the declaration, comments, other <! > markup and text between
 * tags are skipped, and the standard entities are replaced in attribute values. readRoot returns
 * the document element, or null when the stream cannot be read or holds no element; markup that
 * is not well formed throws IllegalArgumentException. nextChild steps through the children of a
 * node that carry one name.
 */
package unnamed;

import java.io.DataInputStream;

public final class XmlReader {

	private DataInputStream	in;
	private String	text;
	private int	pos;
	private MenuNode	root;
	private boolean	parsed;

	public XmlReader(DataInputStream in) {
		this.in = in;
	}

	public final MenuNode readRoot() {
		if (!this.parsed) {
			this.parsed = true;
			this.text = readText();
			if (this.text != null) {
				parse();
			}
			this.text = null;
		}
		return this.root;
	}

	// The next child of parent called name after prev, or the first one when prev is null.
	public final MenuNode nextChild(MenuNode parent, MenuNode prev, String name) {
		if (parent == null) {
			return null;
		}
		int count = parent.getChildCount();
		int i = 0;
		if (prev != null) {
			while (i < count && parent.getChild(i) != prev) {
				i++;
			}
			i++;
		}
		for (; i < count; i++) {
			MenuNode child = parent.getChild(i);
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	public final void close() {
		this.in = null;
		this.text = null;
		this.root = null;
	}

	private String readText() {
		try {
			String s = new String(Game.ByteIO.readToEnd(this.in), "UTF-8");
			if (s.length() > 0 && s.charAt(0) == '\uFEFF') {
				s = s.substring(1);
			}
			return s;
		} catch (Exception e) {
			return null;
		}
	}

	private void parse() {
		MenuNode current = null;
		int length = this.text.length();
		while (this.pos < length) {
			int start = this.text.indexOf('<', this.pos);
			if (start < 0) {
				break;
			}
			this.pos = start;
			if (this.text.startsWith("<?", start)) {
				this.pos = skipPast("?>");
			} else if (this.text.startsWith("<!--", start)) {
				this.pos = skipPast("-->");
			} else if (this.text.startsWith("<!", start)) {
				this.pos = skipPast(">");
			} else if (this.text.startsWith("</", start)) {
				this.pos += 2;
				String name = readName();
				skipSpace();
				expect('>');
				if (current == null || !name.equals(current.getName())) {
					throw error("unexpected </" + name + ">");
				}
				current = current.getParent();
				if (current == null) {
					return;
				}
			} else {
				this.pos++;
				String name = readName();
				MenuNode node;
				if (current != null) {
					node = current.addChild(name, current.getChildCount());
				} else if (this.root == null) {
					node = this.root = new MenuNode(name, 0, null);
				} else {
					throw error("second root element <" + name + ">");
				}
				if (readAttributes(node)) {
					current = node;
				} else if (current == null) {
					return;
				}
			}
		}
		if (current != null) {
			throw error("<" + current.getName() + "> is not closed");
		}
	}

	// Reads the attributes up to the end of a start tag; true when the element has content.
	private boolean readAttributes(MenuNode node) {
		while (true) {
			skipSpace();
			if (this.text.startsWith("/>", this.pos)) {
				this.pos += 2;
				return false;
			}
			if (this.pos < this.text.length() && this.text.charAt(this.pos) == '>') {
				this.pos++;
				return true;
			}
			String key = readName();
			skipSpace();
			expect('=');
			skipSpace();
			if (this.pos >= this.text.length()) {
				throw error("attribute " + key + " has no value");
			}
			char quote = this.text.charAt(this.pos);
			if (quote != '"' && quote != '\'') {
				throw error("attribute " + key + " is not quoted");
			}
			int end = this.text.indexOf(quote, this.pos + 1);
			if (end < 0) {
				throw error("attribute " + key + " is not closed");
			}
			node.addAttribute(new KeyValue(key, unescape(this.text.substring(this.pos + 1, end))));
			this.pos = end + 1;
		}
	}

	private String readName() {
		int start = this.pos;
		while (this.pos < this.text.length() && "<>/=\"' \t\r\n".indexOf(this.text.charAt(this.pos)) < 0) {
			this.pos++;
		}
		if (this.pos == start) {
			throw error("name expected");
		}
		return this.text.substring(start, this.pos);
	}

	private void skipSpace() {
		while (this.pos < this.text.length() && " \t\r\n".indexOf(this.text.charAt(this.pos)) >= 0) {
			this.pos++;
		}
	}

	private void expect(char c) {
		if (this.pos >= this.text.length() || this.text.charAt(this.pos) != c) {
			throw error("'" + c + "' expected");
		}
		this.pos++;
	}

	private int skipPast(String end) {
		int i = this.text.indexOf(end, this.pos);
		if (i < 0) {
			throw error(end + " expected");
		}
		return i + end.length();
	}

	private static String unescape(String s) {
		int amp = s.indexOf('&');
		if (amp < 0) {
			return s;
		}
		StringBuffer out = new StringBuffer(s.length());
		int i = 0;
		while (amp >= 0) {
			int semi = s.indexOf(';', amp);
			if (semi < 0) {
				break;
			}
			out.append(s.substring(i, amp));
			String entity = s.substring(amp + 1, semi);
			if (entity.equals("lt")) {
				out.append('<');
			} else if (entity.equals("gt")) {
				out.append('>');
			} else if (entity.equals("amp")) {
				out.append('&');
			} else if (entity.equals("quot")) {
				out.append('"');
			} else if (entity.equals("apos")) {
				out.append('\'');
			} else if (entity.startsWith("#x")) {
				out.append((char) Integer.parseInt(entity.substring(2), 16));
			} else if (entity.startsWith("#")) {
				out.append((char) Integer.parseInt(entity.substring(1)));
			} else {
				out.append(s.substring(amp, semi + 1));
			}
			i = semi + 1;
			amp = s.indexOf('&', i);
		}
		out.append(s.substring(i));
		return out.toString();
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException("XML at " + this.pos + ": " + message);
	}
}
