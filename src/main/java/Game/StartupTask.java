/*
 * Runnable that clears the pak data kept in RMS and then refreshes the owner; refresh runs only
 * after clearing returns.
 */
package Game;

final class StartupTask implements Runnable {
    private final GameScreen2 owner;

    StartupTask(GameScreen2 owner) {
        this.owner = owner;
    }

    public final void run() {
        GameScreen2.clearPakInRMS(this.owner);
        GameScreen2.refresh(this.owner);
    }
}
