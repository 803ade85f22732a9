/*
 * Stand-in game server (not the real one, which we do not have): the accounts and players,
 * all in memory. It starts with one account for trying the game by hand (test / test).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class World {
    private final GameServer server;
    private final List<Player> players = new ArrayList<Player>();
    private int lastPlayerId;
    private int lastItemId;

    World(GameServer server) {
        this.server = server;
        register("test", "test", "Tester", (byte) 0, (byte) 1, (byte) 0);
    }

    /** A new account, or null when the nick is taken. sex/race/hair as event 1 keys 13/14/15. */
    public synchronized Player register(String nick, String password, String name, byte sex, byte race, byte hair) {
        if (find(nick) != null) {
            return null;
        }
        Player player = new Player(++lastPlayerId, nick, password, name, sex, race, hair);
        players.add(player);
        return player;
    }

    public synchronized Player find(String nick) {
        for (Player player : players) {
            if (player.nick.equals(nick)) {
                return player;
            }
        }
        return null;
    }

    public synchronized Player byId(int id) {
        for (Player player : players) {
            if (player.id == id) {
                return player;
            }
        }
        return null;
    }

    public synchronized List<Player> players() {
        return new ArrayList<Player>(players);
    }

    /** The player if a session is logged in as it, else null. */
    public Player online(int id) {
        for (Session session : server.sessions()) {
            if (session.player != null && session.player.id == id) {
                return session.player;
            }
        }
        return null;
    }

    public synchronized int nextItemId() {
        return ++lastItemId;
    }
}
