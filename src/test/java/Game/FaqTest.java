package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The FAQ (tab 21, screen 28) of the language chosen on the login screen scrolls. */
public class FaqTest extends GameTestCase {

    @Test
    public void theFaqOfTheChosenLanguageScrollsWithinItsText() throws Exception {
        start("anna");
        LoginSteps.toLoginScreen(emu);
        LoginSteps.toField(emu, 2);
        emu.pressAction(Canvas.RIGHT); // UZB
        PlaceSteps.joinAs(emu, "anna", "pw");
        PlaceSteps.tab(emu, 21);
        emu.waitForScreen(28);
        assertTrue(((String) emu.get("bodyText")).startsWith("Uz FAQ\n"));
        emu.waitUntil("the text laid out", () -> emu.getInt("contentHeight") > emu.getInt("boxHeight"));

        int line = unnamed.BitmapFont.getTextHeight();
        emu.pressAction(Canvas.DOWN);
        int offset = emu.getInt("contentOffset");
        assertTrue("down scrolls by whole lines: " + offset, offset < 0 && offset % line == 0);
        // it stops where the last line meets the bottom of the box, and up stops at the top
        int bottom = emu.getInt("boxHeight") - emu.getInt("contentHeight");
        for (int i = 0; i < 2 + -bottom / line && emu.getInt("contentOffset") != bottom; i++) {
            emu.press('8');
        }
        assertEquals(bottom, emu.getInt("contentOffset"));
        for (int i = 0; i < 2 + -bottom / line && emu.getInt("contentOffset") != 0; i++) {
            emu.press('2');
        }
        assertEquals(0, emu.getInt("contentOffset"));
    }
}
