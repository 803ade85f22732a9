/*
 * Exercises the mail box, with Anna in the emulator and Bob as a second connection to the same
 * server. openMail opens tab 19 and waits for screen 25 and for busy to clear, meaning the list
 * has arrived. The first test follows one mail from Bob through the blinking clock, the listing,
 * reading, Anna's answer showing up in Bob's box, and deletion on both sides. The second test
 * checks a mail waiting at login, the mail-level block on answering, and a refused delete prompt.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import standin.Player;

/** Mail listed, read, answered and deleted; unread mail blinks the clock. */
public class MailTest extends GameTestCase {
    private Player anna;

    /**
     * The live Vector is re-read on every call, so the sizes checked after a deletion reflect the
     * client's current state.
     */
    private Vector mails() throws Exception {
        return (Vector) emu.get("mails");
    }

    private void openMail() throws Exception {
        PlaceSteps.tab(emu, 19);
        emu.waitForScreen(25);
        emu.waitUntil("the mail box listed", () -> !(Boolean) emu.get("busy"));
    }

    @Test
    public void aMailWrittenToAnotherPlayerIsListedReadAnsweredAndDeleted() throws Exception {
        // The later hour check expects the stamp to be 14 or later, which relies on this afternoon
        // setup.
        afternoon();
        anna = logIn("anna", "bob");
        bob = SocialSteps.Peer.logIn(emu, "bob", "pw");
        // Bob sends mail event 47 addressed to Anna's id with the text; its arrival at Anna starts
        // the clock blinking.
        bob.send(47, 0, anna.id, 1, "Meet at noon");
        emu.waitUntil("the clock blinks", () -> (Boolean) emu.get("blinkEnabled"));

        openMail();
        assertEquals(1, mails().size());
        // This same object is checked again after reading, which shows that the client sets its
        // read flag in place.
        TimestampedMessage mail = (TimestampedMessage) mails().elementAt(0);
        assertEquals("Bob", mail.senderName);
        assertFalse(mail.read);
        assertTrue(mail.stamp, hour(mail.stamp) >= 14);

        // read (action 33 → 48 → 49): the text in a read-only form; closing it marks it read
        PlaceSteps.menu(emu, 33);
        Form form = (Form) emu.waitForForm();
        assertEquals("Meet at noon", ((StringItem) form.get(0)).getText());
        emu.command(Texts.toolbarBack);
        // Returning to the canvas is the step that marks the mail read and stops the blinking.
        SocialSteps.backOnCanvas(emu);
        assertTrue(mail.read);
        assertFalse((Boolean) emu.get("blinkEnabled"));

        // answer (action 50, form 7 → 47): Bob's box lists it from Anna
        PlaceSteps.menu(emu, 50);
        assertEquals(Texts.toolbarMailFor + " Bob", emu.waitForForm().getTitle());
        SocialSteps.type(emu, "See you");
        // On Bob's side the answer is confirmed by 51. He then asks for his list with 45, finds
        // the entry from Anna in 46, and reads it by the id at index 1 through 48, getting 49 with
        // the text.
        bob.waitFor(emu, 51);
        bob.send(45);
        bob.send(48, 0, at(bob.waitFor(emu, 46, "Anna"), 1));
        bob.waitFor(emu, 49, "See you");

        // delete (action 34, box 5, yes → 50): gone here and on the server
        PlaceSteps.menu(emu, 34);
        assertEquals(Texts.mailDelete, emu.messageText());
        // Left soft is yes on the delete prompt.
        emu.press(Emulator.LEFT_SOFT);
        // The delete event carries the mail's id in its first slot.
        assertEquals(new Integer(mail.id), at(emu.waitForEvent(50), 0));
        assertEquals(0, mails().size());
        PlaceSteps.tab(emu, 1);
        emu.waitForScreen(8);
        // Reopening the box fetches the list again, which shows the server no longer has the mail
        // either.
        openMail();
        assertEquals(0, mails().size());
    }

    @Test
    public void mailWaitingAtLoginBlinksAndTheMailLevelAndTheDeletePromptAreKept() throws Exception {
        anna = start("anna", "bob");
        anna.mailLevel = 3;
        bob = SocialSteps.Peer.logIn(emu, "bob", "pw");
        bob.send(47, 0, anna.id, 1, "While you were away");
        // Waiting for the server to take Bob's mail before Anna logs in makes sure the mail is
        // already there when she arrives.
        emu.waitForEvent(47);
        PlaceSteps.logIn(emu, "anna", "pw");
        assertTrue((Boolean) emu.get("blinkEnabled"));

        openMail();
        // below the mail level no answer form opens
        PlaceSteps.menu(emu, 50);
        // The refusal text has %N% replaced with the mail level, 3.
        assertEquals(Texts.mailError.replace("%N%", "3"), emu.messageText());
        // The current displayable is still the canvas, so no answer form was opened.
        assertTrue(emu.current() == emu.screen);
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);

        // the delete prompt answered no keeps the mail
        PlaceSteps.menu(emu, 34);
        // Right soft answers no, which closes the box and sends no event 50.
        emu.press(Emulator.RIGHT_SOFT);
        assertEquals(null, emu.messageText());
        assertEquals(1, mails().size());
        assertEquals(0, server.eventCount(50));
    }
}
