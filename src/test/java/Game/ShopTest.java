package Game;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import standin.Player;

/** A shop's categories and goods, buying, and the checks before a purchase. */
public class ShopTest extends GameTestCase {
    private Player player;

    private void toArmourer(int slots) throws Exception {
        player = start("bob");
        player.slots = slots;
        PlaceSteps.logIn(emu, "bob", "pw");
        PlaceSteps.enter(emu, "Armourer");
        emu.waitForScreen(11);
    }

    private int items() throws Exception {
        return ((Vector) emu.get("items")).size();
    }

    @Test
    public void buyingTakesTheMoneyAndPutsTheItemInTheInventory() throws Exception {
        toArmourer(20);
        // the shop's categories replace the tab bar; the first one's goods are listed (60 → 61)
        assertEquals(11, at(emu.waitForEvent(63), 0));
        assertEquals(new Byte((byte) 1), at(server.lastEvent(60), 1));
        PlaceSteps.buy(emu, "Leather armour");
        emu.waitUntil("the bought armour is in the inventory", () -> items() == 1);
        assertEquals(new Integer(101), at(server.lastEvent(62), 0));
        assertEquals(60, emu.getInt("money"));
        assertEquals(60, player.money);

        // another category from the tab bar, then back to the location and into the inventory
        PlaceSteps.tab(emu, -7);
        emu.waitUntil("the swords are listed", () -> "Sword".equals(((ListPanel) ((Vector) emu.get("shopGoods")).elementAt(0)).name));
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(8);
        PlaceSteps.tab(emu, 2);
        emu.waitForScreen(7);
        assertEquals("Leather armour", ((ListPanel) ((Vector) emu.get("items")).elementAt(0)).name);
        assertEquals(player.inventory.get(0).id, ((ListPanel) ((Vector) emu.get("items")).elementAt(0)).id);
    }

    @Test
    public void buyingWhatIsOwnedAsksFirstAndAFullInventoryIsRefused() throws Exception {
        toArmourer(2);
        PlaceSteps.buy(emu, "Leather armour");
        emu.waitUntil("one armour", () -> items() == 1);

        // the same again: the shop asks; cancel sends nothing, OK buys the second one
        PlaceSteps.menu(emu, 12);
        assertEquals(Texts.shopDouble.replace("%N%", "Leather armour"), emu.messageText());
        emu.press(Emulator.RIGHT_SOFT);
        assertEquals(null, emu.messageText());
        PlaceSteps.menu(emu, 12);
        emu.press(Emulator.LEFT_SOFT);
        emu.waitUntil("two armours", () -> items() == 2);

        // two things not worn fill two slots: a cap is refused before anything is sent
        PlaceSteps.tab(emu, -2);
        PlaceSteps.buy(emu, "Cap");
        assertEquals(Texts.inventaryFull, emu.messageText());
        assertEquals(2, server.eventCount(62));
        assertEquals(2, player.inventory.size());
    }
}
