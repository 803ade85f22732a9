package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import standin.Player;
import unnamed.Button;

/** The inventory: putting things on and off (the figure follows), discarding, the views. */
public class InventoryTest extends GameTestCase {
    private Player player;

    /** Logs in, buys the goods (category code, name) in the armourer's and opens the inventory. */
    private void buyAndOpenInventory(int money, Object... goods) throws Exception {
        player = start("ivan");
        player.sex = 1;
        player.money = money;
        PlaceSteps.logIn(emu, "ivan", "pw");
        PlaceSteps.enter(emu, "Armourer");
        emu.waitForScreen(11);
        // goods holds pairs, so i steps by 2; for example {1, "Leather armour", 2, "Cap"} gives n
        // = 1, then n = 2, and expects 2 purchases in all.
        for (int i = 0; i < goods.length; i += 2) {
            PlaceSteps.tab(emu, -(Integer) goods[i]);
            PlaceSteps.buy(emu, (String) goods[i + 1]);
            // n is a final copy of the running count because the lambda below cannot capture i,
            // which changes.
            final int n = i / 2 + 1;
            emu.waitUntil("bought " + goods[i + 1], () -> player.inventory.size() == n);
        }
        // The items list and the goods list are summed, so every purchase counts whichever list
        // the client files it in.
        emu.waitUntil("every purchase arrived", () -> ((Vector) emu.get("items")).size() + ((Vector) emu.get("goodsList")).size() == goods.length / 2);
        // The left soft key leaves the shop for screen 8, and from there tab 2 opens the
        // inventory, screen 7.
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(8);
        PlaceSteps.tab(emu, 2);
        emu.waitForScreen(7);
    }

    private ListPanel item(int index) throws Exception {
        return (ListPanel) ((Vector) emu.get("items")).elementAt(index);
    }

    private String dressLabel() throws Exception {
        return ((Button) emu.get("dressButton")).label;
    }

    @Test
    public void equipChangesWhatTheFigureWearsAndDiscardRemovesIt() throws Exception {
        buyAndOpenInventory(100, 1, "Leather armour", 2, "Cap");
        assertEquals(1, emu.getInt("selectedIndex"));
        assertNull("nothing worn yet", emu.get("breastplateSprite"));

        // The dress button's label follows the selected entry's worn state: put on here, take off
        // once it is worn.
        emu.press(Emulator.RIGHT_SOFT);
        assertEquals(Texts.toolbarDressOn, dressLabel());
        emu.pressAction(Canvas.FIRE);
        emu.waitForEvent(33);
        assertEquals(new Integer(item(0).id), at(server.lastEvent(33), 0));
        assertEquals(Boolean.TRUE, at(server.lastEvent(33), 1));
        assertTrue(item(0).worn);
        assertNotNull("the figure wears the armour", emu.get("breastplateSprite"));
        assertEquals(1, emu.getInt("wornCount"));
        emu.waitUntil("the server has it on", () -> player.inventory.get(0).worn);

        // the same entry now offers to take it off
        emu.press(Emulator.RIGHT_SOFT);
        assertEquals(Texts.toolbarDressOff, dressLabel());
        emu.pressAction(Canvas.FIRE);
        // Taking the armour off is the second event 33, hence count 2.
        emu.waitForEvent(33, 2);
        assertNull(emu.get("breastplateSprite"));
        assertFalse(item(0).worn);

        // discard asks by name, then the armour is gone here and on the server
        PlaceSteps.menu(emu, 28);
        // The question names the thing by filling %N% in the text, and the left soft key confirms
        // it.
        assertEquals(Texts.toolbarGoodsDelQuest.replace("%N%", "Leather armour"), emu.messageText());
        emu.press(Emulator.LEFT_SOFT);
        emu.waitUntil("discarded", () -> ((Vector) emu.get("items")).size() == 1);
        assertEquals("Cap", item(0).name);
        assertEquals(1, player.inventory.size());
        assertFalse((Boolean) emu.get("busy"));

        // the cap discarded while worn: its sprite and the value worn for its kind go with it
        PlaceSteps.menu(emu, 3);
        emu.waitForEvent(33, 3);
        assertEquals(item(0).model, emu.getInt("helmetModel"));
        PlaceSteps.menu(emu, 28);
        emu.press(Emulator.LEFT_SOFT);
        emu.waitUntil("discarded", () -> ((Vector) emu.get("items")).isEmpty());
        assertNull(emu.get("helmetSprite"));
        assertEquals(0, emu.getInt("helmetModel"));
    }

    @Test
    public void oneThingOfAKindIsWornAThingAboveTheLevelIsNotAndGoodsHaveTheirOwnView() throws Exception {
        buyAndOpenInventory(500, 7, "Sword", 7, "Worn sword", 8, "Shield", 9, "Elixir");
        PlaceSteps.menu(emu, 3);
        emu.waitForEvent(33);
        // The first sword is already on, so wearing a second thing of the same category must take
        // the first off.
        PlaceSteps.choose(emu, "items", "name", "Worn sword");
        PlaceSteps.menu(emu, 3);
        emu.waitForEvent(33, 2);
        assertFalse("the first sword came off", item(0).worn);
        assertTrue(item(1).worn);
        assertEquals(1, emu.getInt("wornCount"));
        emu.waitUntil("the server agrees", () -> !player.inventory.get(0).worn && player.inventory.get(1).worn);

        // the shield needs level 2: nothing changes and nothing is sent
        PlaceSteps.choose(emu, "items", "name", "Shield");
        PlaceSteps.menu(emu, 3);
        // No event can be awaited when none should come, so a few frames pass before checking that
        // nothing changed.
        emu.frames(3);
        assertFalse(item(2).worn);
        assertEquals(2, server.eventCount(33));

        // the goods view lists the elixir; its menu offers info and the views, no dressing
        PlaceSteps.menu(emu, 10);
        assertEquals(2, emu.getInt("listKind"));
        assertEquals(1, emu.getInt("selectedIndex"));
        // The goods view's menu must not hold the dress button.
        assertFalse(((SelectionList) emu.get("menu")).items.contains(emu.get("dressButton")));
        PlaceSteps.menu(emu, 29);
        assertEquals("Elixir\nPrice 10", emu.messageText());
    }
}
