package Game;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

import standin.Player;

/** Change the password (settings row 7, screen 36, event 130); the next log in takes it. */
public class PasswordTest extends GameTestCase {

    /** Old, new and repeated password typed into the three fields, then right soft. */
    private void change(String old, String fresh, String repeated) throws Exception {
        String[] texts = { old, fresh, repeated };
        for (int field = 0; field < 3; field++) {
            LoginSteps.toField(emu, field);
            LoginSteps.type(emu, texts[field]);
        }
        emu.press(Emulator.RIGHT_SOFT);
    }

    @Test
    public void aWrongOldPasswordAndTwoDifferentNewOnesAreRefusedTheRightChangeTakesTheNextLogIn() throws Exception {
        Player anna = start("anna");
        anna.password = "old1";
        PlaceSteps.logIn(emu, "anna", "old1");
        AccountSteps.setting(emu, 7, Emulator.LEFT_SOFT, 1);
        emu.waitForScreen(36);

        change("bad", "new1", "new1");
        Hashtable asked = emu.waitForEvent(130);
        assertEquals("bad", at(asked, 0));
        assertEquals("new1", at(asked, 1));
        emu.waitUntil("the server's refusal", () -> emu.messageText() != null);
        assertEquals(at(server.lastMessage(4), 0), emu.messageText());
        assertEquals("old1", anna.password);
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);

        // the two new ones differ: the screen refuses, nothing is sent
        change("old1", "new1", "new2");
        assertEquals(Texts.toolbarPasswordRepErr, emu.messageText());
        assertEquals(1, server.eventCount(130));
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);

        change("old1", "new1", "new1");
        emu.waitUntil("the confirmation", () -> Texts.chPassOk.equals(emu.messageText()));
        assertEquals("new1", anna.password);
        assertEquals(null, emu.get("newPassword"));

        // the next start: the old password is refused, the new one logs in
        emu.restart();
        LoginSteps.toLoginScreen(emu);
        LoginSteps.typeLogin(emu, "anna", "old1");
        LoginSteps.join(emu);
        emu.waitUntil("the refusal", () -> emu.messageText() != null);
        assertEquals(4, emu.screenId());
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);
        PlaceSteps.joinAs(emu, "anna", "new1");
    }
}
