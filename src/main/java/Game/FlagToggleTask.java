/*
 * Saves the owner's current keepPacks value to RMS, then flips that flag and releases the owner's
 * busy flag, so the stored value is the one from before the flip.
 */
package Game;

final class FlagToggleTask implements Runnable {
    private final GameScreen2 owner;

    FlagToggleTask(GameScreen2 owner) {
        this.owner = owner;
    }

    public final void run() {
        GameScreen2.saveInRMS(this.owner, this.owner.keepPacks);
        this.owner.keepPacks = !this.owner.keepPacks;
        // Cleared only after both the save and the toggle have finished.
        this.owner.busy = false;
    }
}
