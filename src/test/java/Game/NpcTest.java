/*
 * Covers two kinds of building. In the Herbalist (screen 35) the test checks the greeting and
 * options from message 125, asks with an option (132 answered by 134), and buys Bread from the
 * goods page (127, then 129). It then checks that back returns to the first text and on to the
 * location. The Gallery is entered with event 137 and shows screen 38 with its two pictures.
 * waitIdle waits for busy to clear after each server answer.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.Test;

/** The NPC building (screen 35: text, options, goods) and the picture building (screen 38). */
public class NpcTest extends GameTestCase {

    private void logIn() throws Exception {
        start("nina").sex = 1;
        PlaceSteps.logIn(emu, "nina", "pw");
    }

    private void waitIdle() throws Exception {
        // A cleared busy flag shows that the client has handled the server's answer.
        emu.waitUntil("the answer arrived", () -> !(Boolean) emu.get("busy"));
    }

    @Test
    public void theHerbalistsTextOptionsAndGoods() throws Exception {
        logIn();
        PlaceSteps.enter(emu, "Herbalist");
        emu.waitForScreen(35);
        waitIdle();
        // The greeting is stored so it can be compared again after returning from the goods page.
        String greeting = (String) at(server.lastMessage(125), 1);
        assertEquals(greeting, emu.get("npcText"));
        assertEquals(3, ((Vector) emu.get("npcOptions")).size());

        // the options on the tab bar; the second one asks, and the answer brings new options
        emu.press(Emulator.RIGHT_SOFT);
        // Right soft moves from the text page to the options page, page 2.
        assertEquals(2, emu.getInt("npcPage"));
        PlaceSteps.tab(emu, -2);
        emu.press(Emulator.RIGHT_SOFT);
        // Asking with the second option sends event 132 with 2 at index 1.
        assertEquals(new Integer(2), at(emu.waitForEvent(132), 1));
        waitIdle();
        assertEquals(at(server.lastMessage(134), 1), emu.get("npcText"));
        assertEquals(2, ((Vector) emu.get("npcOptions")).size());

        // option 1: the goods list; one is bought through the menu
        emu.press(Emulator.RIGHT_SOFT);
        // Two right soft presses open option 1's goods list, page 3, and request the goods with
        // 127.
        emu.press(Emulator.RIGHT_SOFT);
        emu.waitForEvent(127);
        waitIdle();
        assertEquals(3, emu.getInt("npcPage"));
        PlaceSteps.choose(emu, "shopGoods", "name", "Bread");
        PlaceSteps.menu(emu, 68);
        // The purchase event carries 152 in its first slot for Bread.
        assertEquals(new Integer(152), at(emu.waitForEvent(129), 0));
        emu.waitUntil("bought", () -> ((Vector) emu.get("goodsList")).size() == 1);
        // After the purchase the money reads 97.
        assertEquals(97, emu.getInt("money"));

        // back: the first text and options again, then the location
        emu.press(Emulator.LEFT_SOFT);
        // The first back restores the greeting and its three options instead of leaving the
        // location.
        assertEquals(greeting, emu.get("npcText"));
        assertEquals(3, ((Vector) emu.get("npcOptions")).size());
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(8);
    }

    @Test
    public void thePictureBuildingShowsItsPicture() throws Exception {
        logIn();
        PlaceSteps.enter(emu, "Gallery");
        assertEquals(new Integer(16), at(emu.waitForEvent(137), 0));
        emu.waitForScreen(38);
        // Both images must be loaded for the picture building to draw.
        assertNotNull(emu.get("buildingBack"));
        assertNotNull(emu.get("buildingPart"));
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(8);
    }
}
