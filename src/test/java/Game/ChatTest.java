package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.ItemCommandListener;

import org.junit.After;
import org.junit.Test;

/** Public and private messages, smileys, the chat users and the chat rules. */
public class ChatTest extends GameTestCase {
    private SocialSteps.Peer carl;

    @After
    public void closeCarl() {
        if (carl != null) {
            carl.close();
        }
    }

    /** Anna on the emulator, Bob (and Carl) as second clients in the chat. */
    private void start(int chatLevel, boolean withCarl) throws Exception {
        start("anna", "bob", "carl").chatLevel = chatLevel;
        PlaceSteps.logIn(emu, "anna", "pw");
        bob = SocialSteps.Peer.logIn(emu, "bob", "pw");
        bob.send(100);
        if (withCarl) {
            carl = SocialSteps.Peer.logIn(emu, "carl", "pw");
            carl.send(100);
        }
    }

    @Test
    public void aPublicMessageComesBackInTheChatAndAPrivateOneReachesOnlyItsReceiver() throws Exception {
        start(1, true);
        // the server's own participant, Anna, Bob and Carl
        SocialSteps.openChat(emu, 4);

        // left soft writes to everyone (form 5)
        emu.press(Emulator.LEFT_SOFT);
        assertEquals(Texts.toolbarMessage, emu.waitForForm().getTitle());
        SocialSteps.type(emu, "Hello all");
        SocialSteps.backOnCanvas(emu);
        assertEquals(new Integer(0), at(emu.waitForEvent(104), 0));
        emu.waitUntil("Anna's line in the chat", () -> SocialSteps.lines(emu).contains("Anna [1]: Hello all"));
        bob.waitFor(emu, 105, "Hello all");
        carl.waitFor(emu, 105, "Hello all");

        // Bob chosen in the user list; a private message for him
        SocialSteps.chooseUser(emu, "Bob");
        PlaceSteps.menu(emu, 7);
        assertEquals(Texts.toolbarMessageFor + " Bob", emu.waitForForm().getTitle());
        SocialSteps.type(emu, "Just you");
        emu.waitUntil("the private line in Anna's chat", () -> SocialSteps.lines(emu).contains("-> Bob [1]: Just you"));
        Hashtable line = bob.waitFor(emu, 105, "Just you");
        assertEquals(new Byte((byte) 1), at(line, 2));
        assertEquals(new Integer(bob.id), at(line, 1));
        // Bob's next public line reaches Carl after the private one could have
        bob.send(104, 0, 0, 1, "Hi");
        carl.waitFor(emu, 105, "Hi");
        for (Hashtable got : carl.got(105)) {
            assertFalse(got.contains("Just you"));
        }
        emu.waitUntil("Bob's line in Anna's chat", () -> SocialSteps.lines(emu).contains("Bob [1]: Hi"));

        // back in the chat, more lines than the view holds: it shows the last; up scrolls back
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(9);
        for (int i = 0; i < 12; i++) {
            bob.send(104, 0, 0, 1, "Line " + i);
        }
        final Battlefield chat = SocialSteps.chat(emu);
        emu.waitUntil("the last line", () -> SocialSteps.lines(emu).contains("Bob [1]: Line 11"));
        int end = chat.getOffset();
        assertEquals(chat.getViewHeight() - chat.getTotalSize(), end);
        emu.pressAction(javax.microedition.lcdui.Canvas.UP);
        assertTrue(chat.getOffset() > end);
    }

    @Test
    public void theUserListKeepsTheChosenUserAsOthersComeAndGoAndOffersNothingOnOneself() throws Exception {
        start(1, false);
        SocialSteps.openChat(emu, 3);
        SocialSteps.chooseUser(emu, "Bob");
        Battlefield chat = SocialSteps.chat(emu);
        assertEquals("Bob", chat.focused.name);

        // Aaron sorts before Bob: the selection moves down with Bob
        register("aaron");
        SocialSteps.Peer aaron = SocialSteps.Peer.logIn(emu, "aaron", "pw");
        aaron.send(100);
        emu.waitUntil("Aaron listed", () -> chat.entries.size() == 4);
        emu.frames(2);
        assertEquals("Bob", chat.focused.name);
        assertEquals(chat.selectedIndex, emu.getInt("selectedIndex"));

        // Bob leaves (103): the selection stays in the list, on the user now in his place
        bob.close();
        bob = null;
        emu.waitUntil("Bob gone", () -> chat.entries.size() == 3);
        emu.frames(2);
        assertEquals(((ItemRecord) chat.entries.elementAt(chat.selectedIndex - 1)).name, chat.focused.name);
        aaron.close();

        // one's own entry opens no menu; left soft goes back to the chat
        SocialSteps.chooseUser(emu, "Anna");
        emu.press(Emulator.RIGHT_SOFT);
        assertFalse(((SelectionList) emu.get("menu")).selecting);
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(9);
        assertNull(chat.focused);
    }

    @Test
    public void aSmileyIsAddedToTheTextAndAnEmptyTextIsNotSent() throws Exception {
        start(1, false);
        SocialSteps.openChat(emu, 3);
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForForm();
        emu.setText(0, "Look");
        // HELP shows the smileys; choosing one appends its text and returns to the message
        emu.command(Texts.toolbarSmiles);
        Form smileys = (Form) emu.current();
        // both smileys of the pak, the last one's codes without a closing newline
        assertEquals(2, smileys.size());
        final ImageItem smiley = (ImageItem) smileys.get(0);
        final ItemCommandListener listener = (ItemCommandListener) Emulator.call(smiley, "getItemCommandListener");
        listener.commandAction(null, smiley);
        emu.waitUntil("the message form again", () -> emu.current() != smileys && emu.current() != emu.screen);
        assertEquals("Look " + smiley.getAltText(), ((javax.microedition.lcdui.TextField) ((Form) emu.current()).get(0)).getString());

        // blanks only: the form stays and nothing is sent
        emu.setText(0, "  ");
        emu.command(Texts.toolbarOk);
        assertTrue(emu.current() instanceof Form);
        emu.command(Texts.toolbarCancel);
        SocialSteps.backOnCanvas(emu);
        assertEquals(0, server.eventCount(104));
    }

    @Test
    public void aBlankLineAndASmileyWiderThanTheChatAreLaidOutAndPainted() throws Exception {
        start(1, false);
        SocialSteps.openChat(emu, 3);
        Battlefield chat = SocialSteps.chat(emu);
        chat.animated = false;
        TrieNode smiley = chat.emoticonTrie.getChild(':').getChild(')');
        chat.emoticonTrie.insert(":W", 0, Image.createImage(chat.getViewWidth() + 10, 30), smiley.value);
        bob.send(104, 0, 0, 1, "   ");
        bob.send(104, 0, 0, 1, "wide :W");
        emu.waitUntil("both lines", () -> SocialSteps.lines(emu).contains("Bob [1]: wide :W"));
        int last = chat.getCursor() - 1;
        // the blank line keeps its title's row; the wide smiley takes a row of its own
        assertEquals(1, ((SaveState) chat.itemAt(last - 1)).rowHeights.length);
        assertEquals(30, ((SaveState) chat.itemAt(last)).rowHeights[1]);
        chat.paint(Image.createImage(176, 220).getGraphics(), 0, 0, System.currentTimeMillis());
    }

    @Test
    public void belowTheChatLevelNoFormOpensAndTheRulesAreShownAndLeft() throws Exception {
        start(3, false);
        SocialSteps.openChat(emu, 3);
        emu.press(Emulator.LEFT_SOFT);
        assertEquals(Texts.chatError.replace("%N%", "3"), emu.messageText());
        assertTrue(emu.current() == emu.screen);
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);
        SocialSteps.chooseUser(emu, "Bob");
        PlaceSteps.menu(emu, 7);
        assertEquals(Texts.chatError.replace("%N%", "3"), emu.messageText());
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);

        // back to the chat, its rules (action 67) and back again
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(9);
        PlaceSteps.menu(emu, 67);
        emu.waitForScreen(34);
        assertTrue(emu.getInt("contentHeight") > 0);
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(9);
        assertEquals(0, server.eventCount(104));
    }
}
