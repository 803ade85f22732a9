package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import standin.Player;
import unnamed.Button;

/** SMS payment: catalogue, confirm, the SMS in the outbox, the result; billing pays nothing. */
public class SmsTest extends GameTestCase {
    private Player anna;
    private File outbox;

    @After
    public void deleteOutbox() {
        if (outbox != null) {
            outbox.delete();
        }
    }

    /** Anna on the SMS screen (tab 18), its category chosen (left soft on the catalogue). */
    private void toCategory(String category) throws Exception {
        outbox = File.createTempFile("sms-outbox", ".txt");
        outbox.delete();
        System.setProperty("sms.outbox", outbox.getPath());
        anna = logIn("anna");
        PlaceSteps.tab(emu, 18);
        emu.waitForScreen(24);
        assertEquals("the catalogue page", 3, emu.getInt("smsPage"));
        PlaceSteps.choose(emu, "smsCategories", "label", category);
        emu.press(Emulator.LEFT_SOFT);
        assertEquals(1, emu.getInt("smsPage"));
    }

    private Vector items() throws Exception {
        return (Vector) emu.get("shownSmsOffers");
    }

    @Test
    public void aConfirmedSmsReachesTheOutboxTheSuccessShowsAndNoMoneyComesOfIt() throws Exception {
        toCategory("Монеты");
        // the category's entry and the one listed under every category (message 59)
        assertEquals(2, items().size());
        assertEquals("100 монет", Emulator.field(items().elementAt(0), "title"));

        PlaceSteps.menu(emu, 51);
        assertEquals(3, ((TextPanel) emu.get("messageBox")).dialogKind);
        assertTrue(emu.messageText().startsWith(Button.replaceTag(Texts.smsQuest, "%N%", "7255")));
        emu.press(Emulator.LEFT_SOFT);
        Hashtable reported = emu.waitForEvent(14);
        emu.waitUntil("the result", () -> Texts.smsOk.equals(emu.messageText()));

        List<String> sent = Files.readAllLines(outbox.toPath(), java.nio.charset.StandardCharsets.UTF_8);
        assertEquals(1, sent.size());
        assertEquals("7255\tGAME COINS " + anna.id, sent.get(0));
        assertEquals(1, at(reported, 0));
        assertEquals("GAME COINS " + anna.id, at(reported, 1));
        assertFalse((Boolean) emu.get("busy"));
        emu.frames(5);
        assertEquals(100, anna.money);
        assertEquals(100, emu.getInt("money"));
        assertTrue(server.log().stream().anyMatch(line -> line.contains("nothing credited")));

        // a second SMS within 30 seconds is refused with the time left
        emu.pressAction(Canvas.FIRE);
        PlaceSteps.menu(emu, 51);
        assertTrue(emu.messageText(), emu.messageText().startsWith(Texts.toolbarSmsPause.substring(0, Texts.toolbarSmsPause.indexOf("%N%"))));
        assertEquals(1, Files.readAllLines(outbox.toPath()).size());
        assertEquals(1, server.eventCount(14));
    }

    @Test
    public void aFailedSendShowsTheFailureAndReportsNothing() throws Exception {
        toCategory("Премиум");
        outbox.mkdir(); // the outbox cannot be written: the send fails
        PlaceSteps.menu(emu, 51);
        emu.press(Emulator.LEFT_SOFT);
        emu.waitUntil("the failure", () -> emu.messageText() != null && emu.messageText().startsWith(Button.replaceTag(Texts.smsError, "%N%", "7255")));
        assertTrue(emu.messageText().endsWith("\"GAME PREM " + anna.id + "\""));
        assertEquals(0, server.eventCount(14));
        assertFalse((Boolean) emu.get("busy"));
    }

    @Test
    public void infoAsksTheServerForACatalogueEntryAndShowsTheHandSentSmsOfAnOtherOne() throws Exception {
        toCategory("Монеты");
        // catalogue entry (44): event 52, the server's lines (53)
        PlaceSteps.menu(emu, 52);
        assertEquals(1, at(emu.waitForEvent(52), 0));
        emu.waitUntil("the server's lines", () -> emu.messageText() != null);
        assertEquals("100 монет\nSMS 7255: GAME COINS " + anna.id + "\n", emu.messageText());
        emu.pressAction(Canvas.FIRE);

        // the other entry (59) cannot be sent from here (51 is off); info shows where to send what
        emu.pressAction(Canvas.DOWN);
        emu.press(Emulator.RIGHT_SOFT);
        assertFalse(((Button) ((SelectionList) emu.get("menu")).items.elementAt(0)).enabled);
        emu.press(Emulator.RIGHT_SOFT);
        PlaceSteps.menu(emu, 52);
        assertEquals(17, ((TextPanel) emu.get("messageBox")).dialogKind);
        assertEquals(Button.replaceTag(Button.replaceTag(Texts.wmText, "%N%", "7255"), "%T%", "\"GAME HELP " + anna.id + "\""),
                emu.messageText());
        assertEquals(1, server.eventCount(52));
        // box 17 has no case of its own: fire closes it like any text box
        emu.pressAction(Canvas.FIRE);
        assertNull(emu.messageText());
        assertEquals(24, emu.screenId());
    }
}
