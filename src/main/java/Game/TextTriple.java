package Game;

public final class TextTriple {
    public String caption;
    public String format;
    public String payload;

    public TextTriple(GameScreen2 game, String caption, String payload, String format) {
        this.caption = caption;
        this.payload = payload;
        this.format = format;
    }
}
