package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import standin.Player;

/** Log in with nick and password; a refused login shows the server's text. */
public class LoginTest extends GameTestCase {

    @Test
    public void wrongPasswordShowsTheServersTextThenTheRightOneReachesTheLocation() throws Exception {
        start();
        Player anna = server.world.register("anna", "secret", "Anna", (byte) 1, (byte) 2, (byte) 2);
        anna.money = 345;
        anna.level = 7;
        LoginSteps.toLoginScreen(emu);

        LoginSteps.typeLogin(emu, "anna", "wrong");
        assertEquals("*****", emu.get("maskedPassword"));
        LoginSteps.join(emu);
        emu.waitUntil("the server's refusal in the message box", () -> emu.messageText() != null);
        Hashtable sent = server.lastEvent(2);
        assertEquals("anna", at(sent, 1));
        assertEquals("wrong", at(sent, 2));
        assertEquals(at(server.lastMessage(4), 0), emu.messageText());
        assertEquals(4, emu.screenId());
        assertFalse("the refusal clears busy, so the screen takes keys", (Boolean) emu.get("busy"));

        // the user closes the box, corrects the password and logs in
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);
        // the inventory (30) clears busy and the location (71) arrives
        PlaceSteps.joinAs(emu, "anna", "secret");

        // what message 3 carried: the stored appearance, name, money and level
        assertEquals("Anna", emu.get("playerName"));
        assertEquals(false, emu.get("playerIsMale"));
        assertEquals(2, emu.getInt("race"));
        assertEquals(2, emu.getInt("hairId"));
        assertEquals(345, emu.getInt("money"));
        assertEquals(7, emu.getInt("playerLevel"));
        assertEquals(anna.id, emu.getInt("ownPlayerId"));
        // message 71: the location the player is in
        Hashtable location = server.lastMessage(71);
        assertEquals(at(location, 2), emu.get("locationName"));
        assertEquals(((Hashtable[]) at(location, 3)).length, ((Vector) emu.get("buildingList")).size());
        // the nick is remembered first in the saved list
        assertEquals("anna", ((Vector) emu.get("savedNames")).elementAt(0));
        assertEquals(2, server.eventCount(2));
    }
}
