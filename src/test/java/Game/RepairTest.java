package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.Test;

import standin.Player;

/** Repairing and selling equipment in the smithy. */
public class RepairTest extends GameTestCase {
    /**
     * The server's record of the logged-in player, so the tests can check its inventory directly.
     */
    private Player player;

    private void logIn() throws Exception {
        player = start("rita");
        player.sex = 1;
        PlaceSteps.logIn(emu, "rita", "pw");
    }

    /**
     * The smithy's list of items that can be repaired or sold.
     */
    private Vector armor() throws Exception {
        return (Vector) emu.get("repairList");
    }

    @Test
    public void repairRestoresDurabilityAndSellRemovesTheItem() throws Exception {
        logIn();
        PlaceSteps.enter(emu, "Armourer");
        emu.waitForScreen(11);
        // Tab -7 is the shop category that lists the worn sword.
        PlaceSteps.tab(emu, -7);
        PlaceSteps.buy(emu, "Worn sword");
        emu.waitUntil("the worn sword bought", () -> ((Vector) emu.get("items")).size() == 1);
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(8);

        // the smithy lists it with what the server says a repair costs (40 of 50 points worn)
        PlaceSteps.enter(emu, "Smithy");
        emu.waitForScreen(12);
        emu.waitUntil("the repair prices (66)", () -> !(Boolean) emu.get("busy"));
        // On this list, durability holds the points still to repair (40 of 50), not the points
        // left; after the repair it drops to 0.
        ListPanel sword = (ListPanel) armor().elementAt(0);
        assertEquals("Worn sword", sword.name);
        assertEquals(40, sword.durability);
        PlaceSteps.menu(emu, 14);
        assertEquals(Texts.toolbarRepair, emu.messageText());
        emu.press(Emulator.LEFT_SOFT);
        emu.waitUntil("repaired: nothing left to pay", () -> sword.durability == 0 && !(Boolean) emu.get("busy"));
        assertEquals(new Integer(40), at(server.lastEvent(69), 2));
        // The player starts with 100, pays 25 for the sword and 40 for the repair, leaving 35.
        assertEquals(100 - 25 - 40, emu.getInt("money"));
        assertEquals(50, player.inventory.get(0).durability);

        // selling asks by name; the sword leaves the smithy's list and the inventory
        PlaceSteps.menu(emu, 15);
        assertEquals(Texts.toolbarGoodsSellQuest.replace("%N%", "Worn sword"), emu.messageText());
        emu.press(Emulator.LEFT_SOFT);
        emu.waitUntil("sold", () -> armor().size() == 0 && ((Vector) emu.get("items")).size() == 0);
        // Selling adds 12 to the 35 left after the repair.
        assertEquals(35 + 12, emu.getInt("money"));
        assertEquals(0, player.inventory.size());
        // Once the list is empty, the selection falls back to 0.
        assertEquals(0, emu.getInt("selectedIndex"));
    }

    @Test
    public void wornThingsAreNotOfferedAndAnEmptyListOpensNoMenu() throws Exception {
        logIn();
        PlaceSteps.enter(emu, "Smithy");
        emu.waitForScreen(12);
        emu.waitUntil("the repair prices (66)", () -> !(Boolean) emu.get("busy"));
        emu.press(Emulator.RIGHT_SOFT);
        assertFalse("nothing to repair or sell", ((SelectionList) emu.get("menu")).selecting);

        // bought and worn: still not on the smithy's list
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(8);
        PlaceSteps.enter(emu, "Armourer");
        emu.waitForScreen(11);
        PlaceSteps.buy(emu, "Leather armour");
        emu.waitUntil("bought", () -> ((Vector) emu.get("items")).size() == 1);
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(8);
        // Tab 2 opens the inventory (screen 7), where action 3 puts the armour on, as event 33
        // confirms; tab 1 then returns to the location.
        PlaceSteps.tab(emu, 2);
        emu.waitForScreen(7);
        PlaceSteps.menu(emu, 3);
        emu.waitForEvent(33);
        PlaceSteps.tab(emu, 1);
        emu.waitForScreen(8);
        PlaceSteps.enter(emu, "Smithy");
        emu.waitForScreen(12);
        emu.waitUntil("the repair prices (66)", () -> !(Boolean) emu.get("busy"));
        // An item being worn is not offered for repair or sale.
        assertEquals(0, armor().size());
    }
}
