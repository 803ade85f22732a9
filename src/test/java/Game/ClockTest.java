package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import standin.Player;
import standin.Session;

/** The clock in the soft-key bar with the offset set on screen 21; HP grows back by the second. */
public class ClockTest extends GameTestCase {

    /**
     * The values are set on the server's player before login, so the client starts from them.
     */
    private void logIn(int hp, boolean ghost) throws Exception {
        Player anna = start("anna");
        anna.hp = hp;
        anna.ghost = ghost;
        PlaceSteps.logIn(emu, "anna", "pw");
    }

    /**
     * Formats in the default time zone as HH:MM, the form formatClock is expected to give.
     */
    private static String clock(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private String row(int row) throws Exception {
        return (String) Emulator.call(emu.game, "getOptionValue", row);
    }

    @Test
    public void theClockShowsTheTimeMovedByTheOffsetWhichStaysWithinItsBounds() throws Exception {
        logIn(50, false);
        AccountSteps.setting(emu, 4, Emulator.RIGHT_SOFT, 3);
        assertEquals("+03:00", row(4));
        PlaceSteps.tab(emu, 1);
        emu.waitForScreen(8);
        // Taking the time before and after the frames lets the test pass even if the minute
        // changes in between; 3 * 3600000 ms is the +03:00 offset.
        long before = System.currentTimeMillis() + 3 * 3600000L;
        emu.frames(2);
        String shown = (String) Emulator.call(emu.game, "formatClock");
        long after = System.currentTimeMillis() + 3 * 3600000L;
        assertTrue(shown, shown.equals(clock(before)) || shown.equals(clock(after)));

        // the offset goes down to -12:00 and up to +13:00, no further
        AccountSteps.setting(emu, 4, Emulator.LEFT_SOFT, 16);
        assertEquals("-12:00", row(4));
        // From -12:00, 26 steps up would reach +14:00, so "+13:00" shows the upper bound.
        AccountSteps.setting(emu, 4, Emulator.RIGHT_SOFT, 26);
        assertEquals("+13:00", row(4));
    }

    @Test
    public void healthBelowTheMaximumGrowsByOneASecondUpToItUnlessAGhost() throws Exception {
        logIn(10, false);
        int from = emu.getInt("playerHealth");
        // Some seconds may pass between login and this read, so any value from 10 to 19 is
        // accepted.
        assertTrue(from >= 10 && from < 20);
        Thread.sleep(3000);
        int grown = emu.getInt("playerHealth") - from;
        // Three seconds at one point a second would give 3; allowing 2 to 4 covers timing slack.
        assertTrue("three seconds gave " + grown, grown >= 2 && grown <= 4);

        // the server's health (message 22) near the maximum: it stops there
        Session session = AccountSteps.session(emu, "anna");
        session.send(22, Session.table(0, 48, 1, 50, 2, false));
        emu.waitUntil("health back to the maximum", () -> emu.getInt("playerHealth") == 50);
        // The regrowth task stays active at the maximum, so the frames below check that growth
        // stops at the limit.
        assertTrue(((GameTimerTask) emu.get("healthRegenTask")).active);
        emu.frames(20);
        assertEquals(50, emu.getInt("playerHealth"));

        // message 24 raises the maximum by a bonus: it grows on to base + bonus
        session.send(24, Session.table(0, 0, 1, 2, 2, 50));
        emu.waitUntil("health up to 52", () -> emu.getInt("playerHealth") == 52);
        emu.frames(20);
        assertEquals(52, emu.getInt("playerHealth"));
    }

    @Test
    public void aGhostDoesNotHeal() throws Exception {
        logIn(40, true);
        emu.frames(40);
        // After 40 frames a ghost's health is still 40.
        assertEquals(40, emu.getInt("playerHealth"));
        assertTrue(((GameTimerTask) emu.get("healthRegenTask")).active);
        assertFalse((Boolean) emu.get("busy"));
    }
}
