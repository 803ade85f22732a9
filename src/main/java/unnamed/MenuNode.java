/*
 * Builds a tree of named nodes, each with ordered KeyValue attributes, child nodes and a parent
 * link; addChild creates the child with this node as parent and appends it.
 */
package unnamed;

import java.util.Vector;

public final class MenuNode {

	private String	name;
	private Vector	properties;
	private Vector	children;
	private MenuNode	parent;

	public MenuNode(String name, int index, MenuNode parent) {
		this.properties = new Vector();
		this.children = new Vector();
		this.parent = null;
		this.name = name;
		this.parent = parent;
	}

	public final String getName() {
		return this.name;
	}

	public final void addAttribute(KeyValue pair) {
		this.properties.addElement(pair);
	}

	public final MenuNode addChild(String name, int index) {
		MenuNode childNode = new MenuNode(name, index, this);
		this.children.addElement(childNode);
		return childNode;
	}

	public final MenuNode getParent() {
		return this.parent;
	}

	public final int getChildCount() {
		return this.children.size();
	}

	/**
	 * Returns null rather than throwing for an index outside the children.
	 */
	public final MenuNode getChild(int index) {
		return index >= 0 && index < this.children.size() ? (MenuNode)this.children.elementAt(index) : null;
	}

	/**
	 * Linear search returning the first attribute whose key equals key, or null when none does.
	 */
	public final KeyValue findAttribute(String key) {
		for (int i = 0; i < this.properties.size(); i++) {
			KeyValue pair = (KeyValue)this.properties.elementAt(i);
			if (pair.getKey().equals(key)) {
				return pair;
			}
		}

		return null;
	}
}
