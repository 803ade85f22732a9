/*
 * Joins the game server off the input thread: connects through connectToServer, then sends the
 * registration (event 1) when it is started from the character screen 6, or the login (event 2)
 * otherwise. A connection left open by a refused login or registration is closed first, so each
 * try has one. When no connection could be made the login error is shown and busy is cleared, so
 * the screen takes keys again.
 */
package Game;

final class ServerJoinTask implements Runnable {
    private final GameScreen2 owner;

    ServerJoinTask(GameScreen2 owner) {
        this.owner = owner;
    }

    public final void run() {
        if (this.owner.networkClient != null) {
            this.owner.networkClient.close();
        }
        this.owner.connectToServer();
        if (this.owner.networkClient == null) {
            this.owner.messageBox.show(Texts.loginError1);
            this.owner.busy = false;
        } else {
            this.owner.sendEvent(GameScreen2.getHost(this.owner).screenStack.current().value == 6 ? 1 : 2);
        }
    }
}
