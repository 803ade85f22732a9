/*
 * A node of the emoticon prefix tree, one child per next character. The node of an emoticon's
 * last character holds its sprite and image, and position = the number of characters before that
 * one in the emoticon.
 */
package Game;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;

final class TrieNode {
    AnimatedSprite value;
    Image image;
    int position;
    private Hashtable children = new Hashtable();

    final TrieNode getChild(char ch) {
        return (TrieNode) children.get(new Character(ch));
    }

    // Adds key from its character at pos on; the node of the last character gets image and value.
    final void insert(String key, int pos, Image image, AnimatedSprite value) {
        if (pos >= key.length()) {
            return;
        }
        char ch = key.charAt(pos);
        TrieNode child = getChild(ch);
        if (child == null) {
            child = new TrieNode();
            child.position = pos;
            children.put(new Character(ch), child);
        }
        if (pos == key.length() - 1) {
            child.image = image;
            child.value = value;
        } else {
            child.insert(key, pos + 1, image, value);
        }
    }
}
