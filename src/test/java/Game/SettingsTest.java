package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Settings (screen 21): kept in the record store across starts; keep and wipe the stored packs. */
public class SettingsTest extends GameTestCase {
    private static final int LEFT = Emulator.LEFT_SOFT, RIGHT = Emulator.RIGHT_SOFT;

    private String tabOrder() throws Exception {
        StringBuffer codes = new StringBuffer();
        Vector items = (Vector) Emulator.field(emu.get("tabBar"), "items");
        for (int i = 0; i < items.size(); i++) {
            codes.append(Emulator.field(items.elementAt(i), "kind")).append(' ');
        }
        return codes.toString();
    }

    /*
     * The emulator's memory record store keeps one instance per name: closing it here would
     * close the client's, so these helpers leave it open.
     */

    /** Slot (0-11) of the settings store: its records in the order they were added (ascending ids). */
    private byte[] stored(int slot) throws Exception {
        RecordStore rs = emu.recordStore("eldor_settings");
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        int[] ids = new int[e.numRecords()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = e.nextRecordId();
        }
        java.util.Arrays.sort(ids);
        return rs.getRecord(ids[slot]);
    }

    private int records(String store) throws Exception {
        return emu.recordStore(store).getNumRecords();
    }

    @Test
    public void volumeFontSizeKeyDelaysAndTabOrderChangedOnTheScreenComeBackAfterARestart() throws Exception {
        logIn("anna");
        AccountSteps.setting(emu, 1, LEFT, 3);
        assertEquals(70, emu.getInt("soundVolume"));
        AccountSteps.setting(emu, 8, RIGHT, 2);
        assertEquals(2, emu.getInt("chatFontSize"));
        // key hold delay 800 -> 700, key repeat 80 -> 110
        AccountSteps.setting(emu, 11, LEFT, 2);
        AccountSteps.setting(emu, 12, RIGHT, 3);
        // row 6 opens the tab order (31): the second tab moves one down (key 9), left soft returns
        AccountSteps.setting(emu, 6, LEFT, 1);
        emu.waitForScreen(31);
        assertEquals("stored on leaving", 2, stored(7)[0]);
        assertEquals(Texts.pageInstruction, emu.messageText());
        emu.pressAction(Canvas.FIRE);
        emu.pressAction(Canvas.DOWN);
        emu.press('9');
        emu.press(LEFT);
        emu.waitForScreen(21);
        String order = tabOrder();
        assertTrue(order, order.startsWith("1 3 2 "));
        // leaving through the tab bar stores them
        PlaceSteps.tab(emu, 1);
        emu.waitForScreen(8);

        Object deviceId = emu.get("deviceId");
        emu.restart();
        assertEquals(70, emu.getInt("soundVolume"));
        assertEquals(2, emu.getInt("chatFontSize"));
        assertEquals(order, tabOrder());
        // the restored values are in force: the volume tracks load at, the key tracker's delays
        assertEquals(70, Emulator.field(emu.get("soundManager"), "volume"));
        assertEquals(700L, Emulator.field(emu.screen.input, "holdDelay"));
        assertEquals(110L, Emulator.field(emu.screen.input, "repeatDelay"));
        // slot 6, the device id sent at login, is kept as it was written
        assertEquals(deviceId, emu.get("deviceId"));
    }

    @Test
    public void leavingBySettingRowsOrAKickStoresTheSettingsToo() throws Exception {
        logIn("anna");
        // row 7 leaves for the password screen (36); its left soft comes back
        AccountSteps.setting(emu, 8, RIGHT, 1);
        AccountSteps.setting(emu, 7, LEFT, 1);
        emu.waitForScreen(36);
        assertEquals(1, stored(7)[0]);
        emu.press(LEFT);
        emu.waitForScreen(21);
        // the clock offset, then the server ends the session: back to the login screen, stored
        AccountSteps.setting(emu, 4, RIGHT, 2);
        AccountSteps.session(emu, "anna").kick("bye");
        emu.waitForScreen(4);
        assertEquals(120, ByteIO.decodeInt(stored(3), 0));
    }

    @Test
    public void theWipeEmptiesThePackStoresAndKeepingCopiesTheBundledPacksIn() throws Exception {
        logIn("anna"); // the server's extra1.pak is downloaded into the record store
        assertEquals(1, records("eldor_pak_data"));

        AccountSteps.setting(emu, 10, LEFT, 1);
        assertEquals(Texts.rmsClearQuest, emu.messageText());
        emu.press(LEFT);
        emu.waitUntil("the wipe", () -> !(Boolean) emu.get("busy"));
        assertEquals(0, records("eldor_pak_data"));
        assertEquals(0, records("eldor_pak_names"));
        assertFalse(((Hashtable) emu.get("cache")).containsKey("extra1.pak"));

        // row 9 asks (box 15), yes stores every bundled pack and turns keeping on
        int bundled = ((Hashtable) emu.get("cache")).size();
        AccountSteps.setting(emu, 9, LEFT, 1);
        assertEquals(Texts.rmsDubleQuest1, emu.messageText());
        emu.press(LEFT);
        emu.waitUntil("the packs stored", () -> !(Boolean) emu.get("busy"));
        assertTrue((Boolean) emu.get("keepPacks"));
        assertEquals(bundled, records("eldor_pak_data"));
        assertEquals(bundled, records("eldor_pak_names"));
    }
}
