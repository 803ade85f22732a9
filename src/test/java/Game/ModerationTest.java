package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import unnamed.Button;

/** A moderator mutes a chat user for a time; no one else is offered it or obeyed. */
public class ModerationTest extends GameTestCase {

    /** The emulator's player (the stand-in's moderator nick is "moder") and Bob, both in the chat. */
    private void start(String nick) throws Exception {
        logIn(nick, "bob");
        bob = SocialSteps.Peer.logIn(emu, "bob", "pw");
        bob.send(100);
        SocialSteps.openChat(emu, 3);
        SocialSteps.chooseUser(emu, "Bob");
    }

    /** The minutes the server keeps for this player's last mute, or null. */
    private Object muteMinutes(int playerId) throws Exception {
        return Emulator.field(Emulator.call(server.parts[3], "folk", playerId), "muteMinutes");
    }

    @Test
    public void aModeratorMutesAUserForFiveMinutesAndTheUserCannotWrite() throws Exception {
        start("moder");
        assertEquals(1, emu.getInt("moderatorLevel"));
        // moderation (53) opens the durations in the same menu; 5 minutes is action 38
        PlaceSteps.menu(emu, 53);
        assertTrue(((SelectionList) emu.get("menu")).selecting);
        PlaceSteps.pick(emu, 38);
        Hashtable mute = emu.waitForEvent(107);
        assertEquals(new Integer(bob.id), at(mute, 1));
        assertEquals(new Integer(5), at(mute, 2));
        assertEquals(5, muteMinutes(bob.id));
        bob.waitFor(emu, 4);

        // Bob's public line is refused; nothing reaches the chat
        bob.send(104, 0, 0, 1, "Spam");
        emu.waitUntil("Bob told he is muted", () -> bob.got(4).size() == 2);
        assertTrue(((String) at(bob.got(4).get(1), 0)).contains("5"));
        assertFalse(SocialSteps.lines(emu).contains("Bob [1]: Spam"));
    }

    @Test
    public void othersAreNotOfferedModerationAndTheServerIgnoresTheirMute() throws Exception {
        start("mia");
        assertEquals(0, emu.getInt("moderatorLevel"));
        emu.press(Emulator.RIGHT_SOFT);
        SelectionList menu = (SelectionList) emu.get("menu");
        assertTrue(menu.selecting);
        for (int i = 0; i < menu.items.size(); i++) {
            assertTrue(((Button) menu.items.elementAt(i)).action != 53);
        }
        emu.press(Emulator.RIGHT_SOFT);

        // a mute sent anyway by a player the server does not mark is not kept (Bob's next line,
        // handled after it, shows it was)
        bob.send(107, 0, 0, 1, emu.getInt("ownPlayerId"), 2, 5);
        bob.send(104, 0, 0, 1, "Still here");
        emu.waitUntil("Bob's line in the chat", () -> SocialSteps.lines(emu).contains("Bob [1]: Still here"));
        assertNull(muteMinutes(emu.getInt("ownPlayerId")));
    }
}
