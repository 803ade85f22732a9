/*
 * Steps of the own-character, settings, SMS and password screens as a user takes them (shared by
 * their tests), and the stand-in server's Account hook at the end of a battle.
 */
package Game;

import standin.Player;
import standin.Session;

final class AccountSteps {
    private AccountSteps() {
    }

    /** The server's session of this player. */
    static Session session(Emulator emu, String nick) {
        for (Session session : emu.server.sessions()) {
            if (session.player != null && session.player.nick.equals(nick)) {
                return session;
            }
        }
        throw new AssertionError("no session of " + nick);
    }

    /** What Battles reports to Account when a battle ends for the player. */
    static void battleEnded(Emulator emu, Player player, int beast, String opponent, boolean won, int money, int exp)
            throws Exception {
        Emulator.call(Class.forName("standin.Account"), "battleEnded", session(emu, player.nick), beast, opponent, won,
                money, exp);
    }

    /** The settings screen (tab 17), down to the row (0-13) and the soft key pressed n times. */
    static void setting(Emulator emu, int row, int softKey, int times) throws Exception {
        if (emu.screenId() != 21) {
            PlaceSteps.tab(emu, 17);
            emu.waitForScreen(21);
        }
        PlaceSteps.toEntry(emu, row);
        for (int i = 0; i < times; i++) {
            emu.press(softKey);
        }
    }
}
