package Game;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The players here, friend/enemy/neutral and the relation lists, last seen, profiles. */
public class PlayersTest extends GameTestCase {

    /** The emulator's player in the town; Bob comes to the same place and is listed there. */
    private void start(String nick) throws Exception {
        logIn(nick, "bob");
        bob = SocialSteps.Peer.logIn(emu, "bob", "pw");
        toBob();
    }

    /** The players here (tab 20), Bob chosen. */
    private void toBob() throws Exception {
        PlaceSteps.tab(emu, 20);
        emu.waitForScreen(27);
        emu.waitUntil("Bob is here", () -> ((Vector) emu.get("locationPlayers")).size() == 1);
        PlaceSteps.choose(emu, "locationPlayers", "name", "Bob");
    }

    /** The relation list (tab 22 opens the friends; actions 56/57 the friends/enemies), once it arrived. */
    private Vector relations(int action) throws Exception {
        if (emu.screenId() != 29) {
            PlaceSteps.tab(emu, 22);
            emu.waitForScreen(29);
        }
        if (action != 0) {
            PlaceSteps.menu(emu, action);
        }
        emu.waitUntil("the list arrived", () -> !(Boolean) emu.get("busy"));
        return (Vector) emu.get("contacts");
    }

    @Test
    public void aPlayerMarkedAsFriendIsInTheFriendsListAndTheirProfileOpens() throws Exception {
        start("mia");
        PlaceSteps.menu(emu, 47);
        assertEquals(new Integer(bob.id), at(emu.waitForEvent(18), 0));
        assertEquals(1, ((Entity) ((Vector) emu.get("locationPlayers")).elementAt(0)).kind);

        Vector friends = relations(0);
        assertEquals(1, friends.size());
        assertEquals("Bob", ((LabelItem) friends.elementAt(0)).label);

        // back to the players here: Bob's profile (66 → 122 → 123, screen 33)
        toBob();
        PlaceSteps.menu(emu, 66);
        emu.waitForScreen(33);
        assertEquals("Bob", emu.get("cardName"));
        assertEquals(bob.id, emu.getInt("idToSelect"));
    }

    @Test
    public void anEnemyKeepsItsNoteUntilMadeNeutralAndAModeratorSeesWhenAPlayerWasOn() throws Exception {
        start("moder");
        PlaceSteps.menu(emu, 48);
        emu.waitForEvent(18);
        assertEquals(0, relations(0).size());
        assertEquals("Bob", ((LabelItem) relations(57).elementAt(0)).label);

        // a note on the enemy (action 59, form 9 → event 56) comes back with the list (the
        // enemies view offers the friends, 56, and they the enemies again)
        PlaceSteps.menu(emu, 59);
        SocialSteps.type(emu, "555");
        emu.waitForEvent(56);
        assertEquals(0, relations(56).size());
        assertEquals("555", ((LabelItem) relations(57).elementAt(0)).caption);
        // neutral (62) leaves the list, here and on the server
        PlaceSteps.menu(emu, 62);
        assertEquals(0, ((Vector) emu.get("contacts")).size());
        relations(56);
        assertEquals(0, relations(57).size());

        // last seen (moderation 53, then 63 → screen 30, 108 → 109): Bob is on now
        toBob();
        PlaceSteps.menu(emu, 53);
        PlaceSteps.pick(emu, 63);
        emu.waitForScreen(30);
        emu.waitUntil("the visits arrived", () -> !(Boolean) emu.get("busy"));
        TextTriple seen = (TextTriple) ((Vector) emu.get("visitHistory")).elementAt(0);
        assertEquals("Bob", seen.caption);
        assertEquals(Texts.chatOnline, seen.seenText);
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(27);
    }
}
