/*
 * Drives the login screen's language field from the default Russian to Uzbek and back. After each
 * switch it compares several Texts strings and the first menu button's label with the values in
 * the matching XML resource. It also checks that the login event carries the chosen language code.
 * The value helper re-reads "/<language>.xml" from the classpath on every call.
 */
package Game;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.Button;

/** The language button of the login screen switches the strings and is sent at login. */
public class LanguageTest extends GameTestCase {

    @Test
    public void theChosenLanguagesStringsShowAndItIsSentAtLogin() throws Exception {
        start();
        LoginSteps.toLoginScreen(emu);
        // The default language is checked by looking up its code in languageCodes at the current
        // languageIndex.
        assertEquals("ru", ((String[]) emu.get("languageCodes"))[emu.getInt("languageIndex")]);

        LoginSteps.toField(emu, 2);
        emu.pressAction(Canvas.RIGHT);
        assertEquals("UZB", ((String[]) emu.get("languageLabels"))[emu.getInt("languageIndex")]);
        assertEquals(value("uz", "STR_TOOLBAR_LOGIN"), Texts.toolbarLogin);
        assertEquals(value("uz", "STR_LOGIN_ERROR1"), Texts.loginError1);
        // The button is fetched once, so the final assertion shows that this same instance's label
        // was rewritten.
        Button join = (Button) ((SelectionList) emu.get("menu")).items.elementAt(0);
        assertEquals(value("uz", "STR_CREATE_BATTLE"), join.label);

        LoginSteps.typeLogin(emu, "gina", "pw");
        LoginSteps.join(emu);
        Hashtable sent = emu.waitForEvent(2);
        // Index 6 of the login event holds the language code.
        assertEquals("uz", at(sent, 6));

        // fire on the button switches back
        emu.pressAction(Canvas.FIRE);
        LoginSteps.toField(emu, 2);
        emu.pressAction(Canvas.FIRE);
        assertEquals(value("ru", "STR_TOOLBAR_LOGIN"), Texts.toolbarLogin);
        assertEquals(value("ru", "STR_CREATE_BATTLE"), join.label);
    }

    private static String value(String language, String key) throws Exception {
        InputStream in = LanguageTest.class.getResourceAsStream("/" + language + ".xml");
        // getElementsByTagName finds rec elements at any depth in document order, so if a key
        // appears twice the first one wins.
        NodeList recs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("rec");
        for (int i = 0; i < recs.getLength(); i++) {
            Element rec = (Element) recs.item(i);
            if (rec.getAttribute("key").equals(key)) {
                return rec.getAttribute("val");
            }
        }
        // A missing key fails the test instead of returning null, so a null Texts field can never
        // match by accident.
        throw new AssertionError(key + " not in " + language + ".xml");
    }
}
