package Game;

public final class TextTriple {
    public String caption;
    public String dateText;
    public String seenText;

    public TextTriple(GameScreen2 game, String caption, String payload, String format) {
        this.caption = caption;
        this.seenText = payload;
        this.dateText = format;
    }
}
