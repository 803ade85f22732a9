package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import standin.Player;

/** Register a new account on screens 5 (fields) and 6 (race, sex, hair), sent as event 1. */
public class RegistrationTest extends GameTestCase {

    /** From the login screen's menu, the second entry (action 1) opens the registration form. */
    private void toRegistration() throws Exception {
        LoginSteps.toLoginScreen(emu);
        // Right soft opens the login screen's menu, one step down reaches its second entry, and
        // fire opens screen 5.
        emu.press(Emulator.RIGHT_SOFT);
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.waitForScreen(5);
    }

    /**
     * Field indexes as the checks below use them: 0 is the nick name, 1 the nick, 2 the password
     * and 3 the repeated password.
     */
    private void typeField(int field, String text) throws Exception {
        LoginSteps.toField(emu, field);
        LoginSteps.type(emu, text);
    }

    @Test
    public void newAccountFromScreens5And6IsLoggedInAndLogsInAgainAfterARestart() throws Exception {
        start();
        toRegistration();
        typeField(0, "Boris");
        typeField(1, "boris");
        typeField(2, "pw1");
        typeField(3, "pw1");
        emu.press(Emulator.RIGHT_SOFT);
        emu.waitForScreen(6);

        // race tab: the other race; sex tab: the other sex; hair tab: two styles on
        emu.pressAction(Canvas.RIGHT);
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.RIGHT);
        // These checks confirm that the sex tab's move took effect, with a body sprite loaded for
        // the other sex, before the hair tab is changed.
        assertEquals(false, emu.get("playerIsMale"));
        assertNotNull("the figure of the other sex", emu.get("playerBodySprite"));
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.RIGHT);
        emu.pressAction(Canvas.RIGHT);
        emu.press(Emulator.RIGHT_SOFT);

        // Event 1 carries the nick under key 1, the nick name under key 2 and the password under
        // key 3, with the choices from screen 6 as bytes under keys 13 to 15.
        Hashtable sent = emu.waitForEvent(1);
        assertEquals("boris", at(sent, 1));
        assertEquals("Boris", at(sent, 2));
        assertEquals("pw1", at(sent, 3));
        assertEquals(new Byte((byte) 1), at(sent, 13));
        assertEquals(new Byte((byte) 2), at(sent, 14));
        assertEquals(new Byte((byte) 2), at(sent, 15));
        emu.waitForScreen(8);
        Player boris = server.world.find("boris");
        assertEquals(boris.id, emu.getInt("ownPlayerId"));
        assertEquals("Boris", emu.get("playerName"));
        assertEquals(2, emu.getInt("race"));
        assertEquals(2, emu.getInt("hairId"));

        // the next start remembers the nick; the password logs in to the same account
        emu.restart();
        LoginSteps.toLoginScreen(emu);
        assertEquals("boris", emu.get("nickName"));
        // the nick form's ITEM command lists the remembered nicks
        emu.pressAction(Canvas.FIRE);
        emu.waitForForm();
        emu.command(Texts.toolbarProfiles);
        emu.waitUntil("the list of remembered nicks", () -> emu.current() instanceof javax.microedition.lcdui.List);
        javax.microedition.lcdui.List names = (javax.microedition.lcdui.List) emu.current();
        // The list has one row per saved name, with the remembered nick first.
        assertEquals(((Vector) emu.get("savedNames")).size(), names.size());
        assertEquals("boris", names.getString(0));
        emu.select(0);
        // Selecting the row and firing OK puts the nick back into the login form, so only the
        // password needs typing.
        emu.fire((javax.microedition.lcdui.Command) emu.get("okCommand"));
        SocialSteps.backOnCanvas(emu);
        LoginSteps.toField(emu, 1);
        LoginSteps.type(emu, "pw1");
        LoginSteps.join(emu);
        emu.waitForScreen(8);
        assertEquals(boris.id, emu.getInt("ownPlayerId"));
        // Only the first run sent a registration event, so the second entry used the ordinary
        // login.
        assertEquals(1, server.eventCount(1));
    }

    @Test
    public void theFormGoesOnOnlyWithNickNameAndMatchingPasswords() throws Exception {
        emu = Emulator.start();
        toRegistration();
        // With every field empty, right soft shows the nick message first; each fire dismisses the
        // message box before the next field is typed.
        emu.press(Emulator.RIGHT_SOFT);
        assertEquals(Texts.toolbarRegLogin, emu.messageText());
        emu.pressAction(Canvas.FIRE);
        typeField(1, "carl");
        emu.press(Emulator.RIGHT_SOFT);
        assertEquals(Texts.toolbarRegNik, emu.messageText());
        emu.pressAction(Canvas.FIRE);
        typeField(0, "Carl");
        typeField(2, "one");
        typeField(3, "two");
        emu.press(Emulator.RIGHT_SOFT);
        // Mismatched passwords keep the form on screen 5; only a matching repeat moves on to
        // screen 6.
        assertEquals(Texts.toolbarPasswordRepErr, emu.messageText());
        assertEquals(5, emu.screenId());
        emu.pressAction(Canvas.FIRE);
        typeField(3, "one");
        emu.press(Emulator.RIGHT_SOFT);
        emu.waitForScreen(6);
        // back keeps what was typed
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(5);
        assertEquals("carl", emu.get("nickName"));
        assertEquals("Carl", emu.get("playerName"));
    }
}
