package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import standin.Item;
import standin.Player;

/** A gift with a text goes from one inventory to the other; the screen's checks. */
public class GiftTest extends GameTestCase {
    private Player anna;
    private Item flower;

    /** Anna (with a flower) on the gift screen (70 → 37) of Bob's profile, opened from the chat's user list. */
    private void toGiftScreen() throws Exception {
        anna = start("anna", "bob");
        flower = new Item(server.world.nextItemId(), 10, 1, "Flower");
        anna.inventory.add(flower);
        PlaceSteps.logIn(emu, "anna", "pw");
        bob = SocialSteps.Peer.logIn(emu, "bob", "pw");
        bob.send(100);
        SocialSteps.openChat(emu, 3);
        SocialSteps.chooseUser(emu, "Bob");
        PlaceSteps.menu(emu, 66);
        emu.waitForScreen(33);
        PlaceSteps.menu(emu, 70);
        emu.waitForScreen(37);
    }

    private Vector presents() throws Exception {
        return (Vector) emu.get("presentList");
    }

    @Test
    public void aGiftWithATextLeavesTheGiversInventoryAndReachesTheOtherPlayers() throws Exception {
        toGiftScreen();
        // the flower chosen (71), the text written (tab 24, 72 → form 13)
        PlaceSteps.menu(emu, 71);
        PlaceSteps.tab(emu, 24);
        PlaceSteps.menu(emu, 72);
        SocialSteps.type(emu, "For you");
        SocialSteps.backOnCanvas(emu);
        // send (73 → 37); the answer (35, 38) takes it from the list and returns to the profile
        PlaceSteps.menu(emu, 73);
        Hashtable gift = emu.waitForEvent(37);
        assertEquals(new Integer(bob.id), at(gift, 0));
        assertEquals(new Integer(flower.id), at(gift, 1));
        assertEquals("For you", at(gift, 2));
        emu.waitForScreen(33);
        assertEquals(0, presents().size());
        assertNull(anna.item(flower.id));
        assertEquals(flower, server.world.find("bob").item(flower.id));

        // Bob's client gets the item and the text; his gift log keeps it
        assertEquals(new Integer(flower.id), at(bob.waitFor(emu, 31), 0));
        bob.waitFor(emu, 20, "Anna: For you");
        bob.send(39);
        bob.waitFor(emu, 40, "For you");
    }

    @Test
    public void noGiftWithoutAnItemNorWithAnEmptyTextUnlessConfirmed() throws Exception {
        toGiftScreen();
        // nothing chosen
        PlaceSteps.menu(emu, 73);
        assertEquals(Texts.giftNotSelect, emu.messageText());
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);
        // chosen, no text: the screen asks; no keeps it
        PlaceSteps.menu(emu, 71);
        PlaceSteps.menu(emu, 73);
        assertEquals(Texts.giftEmptyText, emu.messageText());
        emu.press(Emulator.RIGHT_SOFT);
        assertEquals(0, server.eventCount(37));
        assertEquals(1, presents().size());
    }
}
