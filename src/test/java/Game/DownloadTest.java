/*
 * Tests that a pak the server lists and the client lacks is downloaded and kept. The first start
 * asks for the missing id (event 11) and stores the bytes in the record stores. The client then
 * reports ready (event 5). After a restart, the pak is found in the stores: the client reports
 * ready again with no second request.
 */
package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.PakEntry;

/** The resources the server lists and the client lacks are downloaded into the record store. */
public class DownloadTest extends GameTestCase {

    @Test
    public void aListedPakTheClientLacksIsStoredThenTheClientReportsReadyAndKeepsItAcrossStarts() throws Exception {
        start("dora");
        byte[] pak = server.files.get("extra1.pak");
        // The cache holds only bundled files at this point, so the download path has to run.
        assertTrue("the client does not bundle it", !((Hashtable) emu.get("cache")).containsKey("extra1.pak"));
        LoginSteps.toLoginScreen(emu);
        LoginSteps.typeLogin(emu, "dora", "pw");
        LoginSteps.join(emu);

        Hashtable asked = emu.waitForEvent(11);
        assertArrayEquals(new int[] {1}, (int[]) at(asked, 0));
        emu.waitForEvent(5);
        PakEntry stored = (PakEntry) ((Hashtable) emu.get("cache")).get("extra1.pak");
        // dataRecord stays 0 while nothing is stored, so a positive id means the bytes were
        // written.
        assertTrue("stored in a record", stored.dataRecord > 0);
        assertArrayEquals(pak, record("eldor_pak_data", stored.dataRecord));
        // the index record names it: type, version, data record, then the name
        assertTrue(indexNames().indexOf("extra1.pak") >= 0);
        emu.waitForScreen(8);

        // the next start finds it in the record store: nothing to fetch, ready at once
        emu.restart();
        LoginSteps.toLoginScreen(emu);
        LoginSteps.toField(emu, 1);
        LoginSteps.type(emu, "pw");
        LoginSteps.join(emu);
        // This waits for the second ready report; the request count staying at 1 shows nothing was
        // fetched again.
        emu.waitForEvent(5, 2);
        assertEquals(1, server.eventCount(11));
    }

    /**
     * The store is closed in finally, so a failed read does not leave it open.
     */
    private byte[] record(String store, int id) throws Exception {
        RecordStore rs = emu.recordStore(store);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Each index record has three 4-byte ints before the name, so the name starts at offset 12.
     * The enumeration order is not fixed, so callers search the joined names.
     */
    private String indexNames() throws Exception {
        RecordStore rs = emu.recordStore("eldor_pak_names");
        StringBuffer names = new StringBuffer();
        try {
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                byte[] r = e.nextRecord();
                names.append(ByteIO.readString(r, 12, r.length - 12)).append('\n');
            }
        } finally {
            rs.closeRecordStore();
        }
        return names.toString();
    }
}
