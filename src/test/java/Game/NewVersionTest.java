package Game;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** An older client is told of the new version (screen 26) and can go on to the location. */
public class NewVersionTest extends GameTestCase {

    @Test
    public void olderClientSeesTheNoticeThenGoesOnToTheLocation() throws Exception {
        start("eva");
        server.version("1.2.0");
        LoginSteps.toLoginScreen(emu);
        LoginSteps.typeLogin(emu, "eva", "pw");
        LoginSteps.join(emu);

        emu.waitForScreen(26);
        Hashtable notice = server.lastMessage(16);
        assertEquals(at(notice, 4), emu.get("newVersionText"));
        assertEquals(at(notice, 3), emu.get("newVersionUrl"));
        assertEquals(1, ((Number) emu.get("newVersionMajor")).intValue());
        assertEquals(2, ((Number) emu.get("newVersionMinor")).intValue());
        assertEquals(0, server.eventCount(5) + server.eventCount(11));

        // going on: the files the server listed, then the location
        emu.press(Emulator.RIGHT_SOFT);
        emu.waitForScreen(8);
        emu.waitForEvent(11);
        emu.waitForEvent(5);
        emu.waitUntil("the location and the inventory", () -> !(Boolean) emu.get("busy")
                && ((Vector) emu.get("exitList")).size() > 0);
        assertEquals(at(server.lastMessage(71), 2), emu.get("locationName"));
    }
}
