/*
 * Base of the tests that drive the MIDlet on the emulator: the emulator, its stand-in server and
 * Bob, a second player, all closed after each test.
 */
package Game;

import java.util.Hashtable;
import java.util.TimeZone;

import org.junit.After;

import standin.GameServer;
import standin.Player;

public abstract class GameTestCase {
    private static final TimeZone ZONE = TimeZone.getDefault();
    protected Emulator emu;
    protected GameServer server;
    protected SocialSteps.Peer bob;

    @After
    public void tearDown() {
        if (bob != null) {
            bob.close();
        }
        if (emu != null) {
            emu.stop();
        }
        TimeZone.setDefault(ZONE);
    }

    /** Sets the default time zone to one where it is now 14 o'clock (put back after the test). */
    protected static void afternoon() {
        int hours = 14 - (int) (System.currentTimeMillis() / 3600000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (hours < 0 ? "" : "+") + hours + ":00"));
    }

    /** The hour of a "[yyyy.MM.dd HH:mm]" stamp. */
    protected static int hour(String stamp) {
        return Integer.parseInt(stamp.substring(12, 14));
    }

    /**
     * The emulator started with the stand-in server, which knows these players (password "pw",
     * sex 0, race 1, hair 0, the nick capitalised as name); returns the first.
     */
    protected Player start(String... nicks) throws Exception {
        emu = Emulator.start();
        server = emu.startServer();
        Player first = null;
        for (String nick : nicks) {
            Player player = register(nick);
            first = first == null ? player : first;
        }
        return first;
    }

    protected Player register(String nick) {
        String name = Character.toUpperCase(nick.charAt(0)) + nick.substring(1);
        return server.world.register(nick, "pw", name, (byte) 0, (byte) 1, (byte) 0);
    }

    /** start(nicks), then the first player logged in to the location. */
    protected Player logIn(String... nicks) throws Exception {
        Player player = start(nicks);
        PlaceSteps.logIn(emu, nicks[0], "pw");
        return player;
    }

    /** The value of this key in a message's table. */
    protected static Object at(Hashtable table, int key) {
        return table.get(new Byte((byte) key));
    }
}
