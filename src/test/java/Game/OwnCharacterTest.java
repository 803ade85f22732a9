/*
 * Tests the own-character screen (17) and its logs, which the server fills from earlier battles
 * and a gift. anna sets money and level on the registered player before login. list reads a client
 * Vector by name. The first test checks the rewards, the per-opponent battle rows, and the gift
 * list with its delete prompt. The second checks an empty log's menu, the paged info (screen 23)
 * with one tab per level, and that back restores the character tab bar.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import standin.Item;
import standin.Player;

/** Own character: stats, the logs from the server, deleting an entry, the paged info. */
public class OwnCharacterTest extends GameTestCase {

    /**
     * The values are set before login so that they reach the client at login and show on the stats
     * page.
     */
    private Player anna(int level) throws Exception {
        Player anna = start("anna");
        anna.money = 345;
        // The level field takes a short, so the int argument is narrowed.
        anna.level = (short) level;
        return anna;
    }

    private Vector list(String name) throws Exception {
        return (Vector) emu.get(name);
    }

    @Test
    public void theLogsComeFromTheServerAndADeletedGiftLeavesTheLog() throws Exception {
        // The setup is set to afternoon so that the reward stamp's hour passes the later check of
        // 14 or more.
        afternoon();
        Player anna = anna(2);
        register("bob");
        // The flower goes straight into Bob's inventory so he has an item id to give.
        Item flower = new Item(server.world.nextItemId(), 10, 1, "Flower");
        server.world.find("bob").inventory.add(flower);
        PlaceSteps.logIn(emu, "anna", "pw");
        // Three battles end, two of them with the win flag, and the rewards list later holds
        // exactly those two.
        AccountSteps.battleEnded(emu, anna, 2, "Wolf", true, 20, 40);
        AccountSteps.battleEnded(emu, anna, 2, "Wolf", false, 0, 0);
        AccountSteps.battleEnded(emu, anna, 0, "Gladiator", true, 10, 20);
        bob = SocialSteps.Peer.logIn(emu, "bob", "pw");
        // Bob gives the flower to Anna's id with a note; his 38 confirms the server handled it.
        bob.send(37, 0, anna.id, 1, flower.id, 2, "For you");
        bob.waitFor(emu, 38);
        // the gift's note pops up (message 20); fire closes it
        emu.waitUntil("Bob's note", () -> (Boolean) Emulator.field(emu.get("animator"), "visible"));
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);

        // the stats page (tab 6): sub-view 1 with the money of message 3 in its header
        PlaceSteps.tab(emu, 6);
        emu.waitForScreen(17);
        assertEquals(1, emu.getInt("subState"));
        assertEquals(345, emu.getInt("money"));

        // rewards (24 → 27 → 28): the two battles won
        PlaceSteps.menu(emu, 24);
        emu.waitForEvent(27);
        emu.waitUntil("the rewards", () -> !(Boolean) emu.get("busy"));
        assertEquals(3, emu.getInt("subState"));
        assertEquals(2, list("rewardList").size());
        assertEquals("Wolf", Emulator.field(list("rewardList").elementAt(0), "sender"));
        // The second reward is the Gladiator win, so its 10 and 20 appear as "+10 / +20".
        assertEquals("+10 / +20", Emulator.field(list("rewardList").elementAt(1), "text"));
        String stamp = (String) Emulator.field(list("rewardList").elementAt(0), "stamp");
        assertTrue(stamp, hour(stamp) >= 14);
        emu.pressAction(javax.microedition.lcdui.Canvas.DOWN);
        // One DOWN press moves the selection to the Gladiator entry, which the info at action 54
        // then names first.
        assertEquals(2, emu.getInt("selectedIndex"));
        PlaceSteps.menu(emu, 54);
        assertTrue(emu.messageText().startsWith("Gladiator\n"));
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);

        // battles (76 → 139 → 140): won / fought per opponent, the arena's row without a beast
        PlaceSteps.menu(emu, 76);
        emu.waitUntil("the battles", () -> !(Boolean) emu.get("busy"));
        assertEquals(5, emu.getInt("subState"));
        assertEquals(2, list("opponentStats").size());
        // The first row has frame 1 and index 2, and the second row has index 1, the arena row
        // without a beast.
        assertEquals(1, Emulator.field(list("opponentStats").elementAt(0), "frame"));
        assertEquals(2, Emulator.field(list("opponentStats").elementAt(0), "index"));
        assertEquals(1, Emulator.field(list("opponentStats").elementAt(1), "index"));

        // gifts (27 → 39 → 40), Bob's flower; delete (74) asks (box 14), yes sends 135, 136 removes it
        PlaceSteps.menu(emu, 27);
        emu.waitUntil("the gifts", () -> !(Boolean) emu.get("busy"));
        assertEquals(1, list("giftList").size());
        assertEquals("For you", Emulator.field(list("giftList").elementAt(0), "message"));
        PlaceSteps.menu(emu, 74);
        // Dialog kind 14 is the gift delete prompt, and left soft answers yes.
        assertEquals(14, ((TextPanel) emu.get("messageBox")).dialogKind);
        emu.press(Emulator.LEFT_SOFT);
        Hashtable deleted = emu.waitForEvent(135);
        emu.waitUntil("the entry removed", () -> list("giftList").size() == 0);
        assertEquals(Boolean.TRUE, at(server.lastMessage(136), 1));
        // The server's message 136 confirms the same id that event 135 asked it to delete.
        assertEquals(at(deleted, 0), at(server.lastMessage(136), 0));
        // The selection resets to 0 once the list is empty.
        assertEquals(0, emu.getInt("selectedIndex"));
        bob.send(39, 0, anna.id);
        // Bob's own gift query is answered after Anna's deletion.
        assertEquals(Boolean.TRUE, at(bob.waitFor(emu, 40), 6));
        assertEquals(0, at(bob.waitFor(emu, 40), 0));
    }

    @Test
    public void thePagedInfoShowsThePageChosenOnItsTabBarAndBackLeadsToTheCharacter() throws Exception {
        anna(3);
        PlaceSteps.logIn(emu, "anna", "pw");
        PlaceSteps.tab(emu, 6);
        emu.waitForScreen(17);
        // an empty log: nothing listed, and the menu offers no info or delete
        PlaceSteps.menu(emu, 24);
        emu.waitUntil("the empty rewards", () -> !(Boolean) emu.get("busy"));
        assertEquals(0, list("rewardList").size());
        emu.press(Emulator.RIGHT_SOFT);
        // Each button must be enabled exactly when its action is not 54, 74, 75 or 0, so an empty
        // log offers neither info nor delete.
        for (Object button : ((SelectionList) emu.get("menu")).items) {
            int action = ((unnamed.Button) button).action;
            assertEquals("button " + action, action != 54 && action != 74 && action != 75 && action != 0,
                    ((unnamed.Button) button).enabled);
        }
        emu.press(Emulator.RIGHT_SOFT);
        PlaceSteps.menu(emu, 32);
        emu.waitForScreen(23);
        // Opening the info requests page 1 with event 25, and the text comes from message 26.
        assertEquals(1, at(emu.waitForEvent(25), 0));
        emu.waitUntil("page 1", () -> !(Boolean) emu.get("busy"));
        assertEquals(at(server.lastMessage(26), 0), emu.get("questText"));
        // one tab per level: page 3
        assertEquals(3, ((Vector) Emulator.field(emu.get("tabBar"), "items")).size());
        PlaceSteps.tab(emu, -3);
        // Choosing the third tab sends another event 25, this time for page 3.
        assertEquals(3, at(emu.waitForEvent(25, 2), 0));
        emu.waitUntil("page 3", () -> !(Boolean) emu.get("busy"));
        assertEquals(3, emu.getInt("listIndex"));
        // The page 3 text starts with its own level heading, which shows the new page replaced the
        // first.
        assertTrue(((String) emu.get("questText")).startsWith("Уровень 3"));

        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(17);
        assertEquals(1, emu.getInt("subState"));
        // Back restores the character's tab bar with tab 6 selected and one item per category.
        assertEquals(6, ((unnamed.ListMenu) emu.get("tabBar")).getSelectedKind());
        assertEquals(list("categories").size(), ((Vector) Emulator.field(emu.get("tabBar"), "items")).size());
        assertNull(emu.messageText());
    }
}
