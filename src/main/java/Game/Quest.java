/*
 * One quest: its id, whether it is done, and the progress values whose icons the quest screen
 * shows. The game argument is accepted but not stored.
 */
package Game;

final class Quest {
    int id;
    boolean done;
    int[] progress;

    public Quest(GameScreen2 game, int id, boolean done, int[] progress) {
        this.id = id;
        this.done = done;
        this.progress = progress;
    }
}
