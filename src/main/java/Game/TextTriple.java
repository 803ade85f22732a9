/*
 * Holds a caption with date and seen texts; the constructor takes seenText before dateText.
 */
package Game;

public final class TextTriple {
    public String caption;
    public String dateText;
    public String seenText;

    public TextTriple(GameScreen2 game, String caption, String seenText, String dateText) {
        this.caption = caption;
        this.seenText = seenText;
        this.dateText = dateText;
    }
}
