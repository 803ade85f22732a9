/*
 * Starts the game through the emulator and checks its first two screens against the shipped
 * resources. The logo image's width is compared with the width read straight from the first entry
 * of logo.pak, and the login menu's labels with the values ru.xml holds for two keys. The helpers
 * read those files with plain streams and DOM, apart from the game's own loaders.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.Button;

/** The program started as the emulator starts it shows the logo, and a key leads to the login screen. */
public class StartTest extends GameTestCase {

    @Test
    public void logoWaitsForAKeyThenTheLoginScreenShowsButtonsFromTheStringsFile() throws Exception {
        emu = Emulator.start();
        // Five frames pass with no input, so a logo screen that moved on by itself would show
        // another screen id here.
        emu.frames(5);
        assertEquals("the logo screen stays until a key", 3, emu.screenId());
        Image logo = (Image) emu.get("logoImage");
        assertNotNull("the logo screen's image from logo.pak", logo);
        assertEquals(pngWidth(logoEntry()), logo.getWidth());

        emu.pressAction(Canvas.FIRE);
        emu.waitForScreen(4);

        // the login screen's pop-up menu: button 2 (log in) first, then button 1 (register)
        Vector items = ((SelectionList) emu.get("menu")).items;
        assertEquals(2, items.size());
        Button first = (Button) items.elementAt(0);
        Button second = (Button) items.elementAt(1);
        assertEquals(2, first.action);
        assertEquals(1, second.action);
        // the JAD says Language: ru; initOptions labels them with Texts.text2 and text1, which
        // loadStrings fills from these keys
        assertEquals(ruValue("STR_CREATE_BATTLE"), first.label);
        assertEquals(ruValue("STR_INVENTARY_FULL"), second.label);
    }

    private static byte[] logoEntry() throws Exception {
        DataInputStream in = new DataInputStream(StartTest.class.getResourceAsStream("/res/176x220/logo.pak"));
        int count = in.readInt();
        int size = in.readInt();
        // After the count and the first entry's size, the remaining count - 1 four-byte sizes are
        // skipped, which leaves the stream at the first entry's data right after the size table.
        in.skipBytes(4 * (count - 1));
        byte[] entry = new byte[size];
        in.readFully(entry);
        in.close();
        return entry;
    }

    private static int pngWidth(byte[] png) {
        // The PNG width is the big-endian int at bytes 16 to 19: eight signature bytes, then the
        // IHDR chunk's four-byte length and four-byte type.
        return ((png[16] & 0xFF) << 24) | ((png[17] & 0xFF) << 16) | ((png[18] & 0xFF) << 8) | (png[19] & 0xFF);
    }

    private static String ruValue(String key) throws Exception {
        InputStream in = StartTest.class.getResourceAsStream("/ru.xml");
        NodeList recs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("rec");
        for (int i = 0; i < recs.getLength(); i++) {
            Element rec = (Element) recs.item(i);
            // The first rec whose key attribute matches wins; getAttribute gives an empty string
            // for an absent attribute, so such a rec never matches a real key.
            if (rec.getAttribute("key").equals(key)) {
                return rec.getAttribute("val");
            }
        }
        throw new AssertionError(key + " is not in ru.xml");
    }
}
