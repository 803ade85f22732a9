/*
 * Pairs an int code with a text label; the game argument is not stored.
 */
package Game;

public final class NamedId {
    public int code;
    public String label;

    public NamedId(GameScreen2 game, int code, String label) {
        this.code = code;
        this.label = label;
    }
}
