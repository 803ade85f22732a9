/*
 * Holds four optional Integer stats that start null, so an unset stat can be told apart from zero,
 * plus an int active that starts at 0.
 */
package Game;

final class StatSet {
    public Integer value;
    public Integer modifier;
    public Integer percent;
    public Integer magnitude;
    public int active;

    StatSet(GameScreen2 game) {
        this.active = 0;
        this.value = null;
        this.modifier = null;
        this.percent = null;
        this.magnitude = null;
    }
}
