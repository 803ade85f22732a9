/*
 * TimerTask that calls the owner's advanceProgress on each run, but only while active is false.
 * The task is built with active true, so runs do nothing until other code clears the flag.
 */
package Game;

import java.util.TimerTask;

public final class GameTimerTask extends TimerTask {
    /**
     * Read on every run; while it is true, the call is skipped.
     */
    public boolean active;
    private final GameScreen2 owner;

    public GameTimerTask(GameScreen2 owner) {
        this.owner = owner;
        this.active = true;
    }

    public final void run() {
        if (!this.active) {
            this.owner.advanceProgress();
        }

    }
}
