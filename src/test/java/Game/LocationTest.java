/*
 * Covers the location screen, its exit and building lists, and travel between Town and Forest.
 * logIn marks the player as having arrived a given number of milliseconds ago, optionally as a
 * ghost, before the client logs in. travel picks menu action 21 and blocks until the server has
 * counted exactly one more event 72, the location name has changed and busy has cleared. One test
 * checks that an ordinary player's second trip is held back by a countdown in the client. The
 * other checks that a ghost travels at once, is refused by ordinary buildings and is revived in
 * the Temple.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import standin.Player;

/** The location, its buildings and travel to another location. */
public class LocationTest extends GameTestCase {
    /**
     * This is the server-side record returned by start, kept so the tests can adjust it before
     * logging in.
     */
    private Player player;

    private void logIn(long inLocationFor, boolean ghost) throws Exception {
        player = start("tom");
        player.sex = 1;
        // The location time is set in the past: 60000 puts arrival a minute back, while 0 means
        // the player has only just arrived.
        player.locationTime = System.currentTimeMillis() - inLocationFor;
        player.ghost = ghost;
        PlaceSteps.logIn(emu, "tom", "pw");
    }

    /**
     * Joins each entry's name followed by ';', so two entries "A" and "B" give "A;B;" and an empty
     * list gives "". Every element must be a ClothesItem.
     */
    private String names(String list) throws Exception {
        StringBuffer names = new StringBuffer();
        Vector entries = (Vector) emu.get(list);
        for (int i = 0; i < entries.size(); i++) {
            names.append(((ClothesItem) entries.elementAt(i)).name).append(';');
        }
        return names.toString();
    }

    private void travel(String to) throws Exception {
        // The trip count is taken before the menu press, so the wait requires one new event 72
        // rather than any earlier one.
        final int trips = server.eventCount(72);
        PlaceSteps.menu(emu, 21);
        // All three conditions must hold together: the event reached the server, the answer
        // renamed the location, and busy was cleared so keys are accepted again.
        emu.waitUntil("arrived in " + to, () -> server.eventCount(72) == trips + 1 && to.equals(emu.get("locationName")) && !(Boolean) emu.get("busy"));
    }

    @Test
    public void travelShowsTheOtherLocationFromTheServersAnswerAndTheNextTripWaits() throws Exception {
        logIn(60000, false);
        assertEquals("Town", emu.get("locationName"));
        PlaceSteps.tab(emu, 5);
        emu.waitForScreen(16);
        assertEquals("Road to the forest;", names("exitList"));
        // on the travel screen left soft does nothing
        emu.press(Emulator.LEFT_SOFT);
        assertEquals(16, emu.screenId());

        travel("Forest");
        assertEquals(new Integer(2), at(server.lastEvent(72), 0));
        assertEquals(16, emu.screenId());
        assertEquals("Trader;Lair;Glade;", names("buildingList"));
        assertEquals("Road to the town;", names("exitList"));

        // a second trip at once: the client counts down the 30 s itself and sends nothing
        PlaceSteps.menu(emu, 21);
        String wait = emu.messageText();
        // Only the text before the %TIME% placeholder is compared, because the rest contains the
        // counted-down seconds.
        assertTrue(wait, wait.startsWith(Texts.locationChangeError.substring(0, Texts.locationChangeError.indexOf("%TIME%"))));
        // Removing every non-digit leaves the seconds, so a message containing "28" gives 28.
        int seconds = Integer.parseInt(wait.replaceAll("\\D", ""));
        // The range from 25 to 30 leaves room for the seconds already spent since arriving.
        assertTrue(wait, seconds > 25 && seconds <= 30);
        // The event count stays at 1, which shows the refusal came from the client without
        // contacting the server.
        assertEquals(1, server.eventCount(72));

        // the location tab shows the new place
        emu.pressAction(Canvas.FIRE);
        PlaceSteps.tab(emu, 1);
        emu.waitForScreen(8);
        assertEquals("Forest", emu.get("locationName"));
        assertEquals(3, ((Vector) emu.get("buildingList")).size());

        // left soft on the location (exit) quits the game
        emu.press(Emulator.LEFT_SOFT);
        // The game counts as quit once MIDletBridge no longer has a context for the midlet.
        emu.waitUntil("the game quit", () -> MIDletBridge.getMIDletContext(emu.midlet) == null);
    }

    @Test
    public void aGhostTravelsAtOnceAndEntersOnlyTheTemple() throws Exception {
        // A zero time in the location would block an ordinary player, so the two immediate trips
        // below show that a ghost is not held back.
        logIn(0, true);
        assertTrue((Boolean) emu.get("isGhost"));
        PlaceSteps.enter(emu, "Armourer");
        assertEquals(Texts.ghostEnterError, emu.messageText());
        // No building event 63 is sent, so the ghost is refused by the client alone.
        assertEquals(0, server.eventCount(63));
        assertEquals(8, emu.screenId());
        emu.pressAction(Canvas.FIRE);

        // no pause on the road for a ghost
        PlaceSteps.tab(emu, 5);
        emu.waitForScreen(16);
        travel("Forest");
        travel("Town");

        // the temple (slot 5) brings the ghost back: the server's 43 clears the state
        PlaceSteps.tab(emu, 1);
        emu.waitForScreen(8);
        PlaceSteps.enter(emu, "Temple");
        Hashtable asked = emu.waitForEvent(42);
        // Entering the Temple sends event 42 with 17 in its first slot.
        assertEquals(new Integer(17), at(asked, 0));
        // The wait is required because isGhost clears only after the server's answer arrives.
        emu.waitUntil("back to life", () -> !(Boolean) emu.get("isGhost"));
        assertEquals(Texts.ghostResurection, emu.messageText());
        assertFalse((Boolean) emu.get("busy"));
    }
}
