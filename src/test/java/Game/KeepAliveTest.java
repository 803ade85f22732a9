package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import standin.Session;

/** The keep-alive is answered; the server's kick returns to the login screen. */
public class KeepAliveTest extends GameTestCase {

    @Test
    public void pingIsAnsweredAndTheKickReturnsToTheLoginScreenWhereTheUserLogsInAgain() throws Exception {
        logIn("fred");
        Session session = server.sessions().get(0);

        session.ping();
        emu.waitForEvent(55);

        session.kick("Server restart");
        emu.waitForScreen(4);
        assertEquals(Texts.loginError1, emu.messageText());
        assertNull("the connection is dropped", emu.get("networkClient"));
        assertFalse((Boolean) emu.get("busy"));

        // the box closes and the same user logs in again
        emu.pressAction(javax.microedition.lcdui.Canvas.FIRE);
        LoginSteps.join(emu);
        emu.waitForScreen(8);
        assertEquals(2, server.eventCount(2));
    }
}
