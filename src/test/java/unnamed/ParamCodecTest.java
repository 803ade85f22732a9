/*
 * Round-trips tables through ParamCodec and pins down its byte layout: a two-byte big-endian
 * length of the schema block, the schema with a key byte and a type code for each value, then the
 * values big-endian in that order. writeHashtable returns how many bytes it wrote and
 * readHashtable rebuilds a Hashtable keyed by Byte, so each test writes into a buffer and either
 * reads it back or compares the bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/** The frame payload, a table of numbered typed values, as ParamCodec writes and reads it. */
public class ParamCodecTest {

    private static Byte key(int k) {
        return new Byte((byte) k);
    }

    @Test
    public void readsBackEveryValueTypeItWrites() {
        // Two levels of nesting check that a table inside a table, written with its own schema,
        // reads back with its own keys and values.
        Hashtable inner = new Hashtable();
        inner.put(key(0), new Integer(-7));
        inner.put(key(1), "вложенный");
        Hashtable nested = new Hashtable();
        nested.put(key(0), inner);
        nested.put(key(1), Boolean.FALSE);

        Hashtable params = new Hashtable();
        params.put(key(0), new Byte((byte) -3));
        params.put(key(1), new Short((short) -2));
        params.put(key(2), new Integer(123456789));
        params.put(key(3), new Long(-1234567890123L));
        params.put(key(4), "Привет, world");
        params.put(key(5), Boolean.TRUE);
        params.put(key(6), new byte[] {1, -1});
        params.put(key(7), new short[] {300, -300});
        params.put(key(8), new int[] {70000, -1});
        params.put(key(9), new String[] {"a", "бв"});
        params.put(key(10), nested);
        // item lists and buildings (messages 30, 71): one schema for every element
        Hashtable[] items = new Hashtable[2];
        for (int i = 0; i < 2; i++) {
            items[i] = new Hashtable();
            items[i].put(key(0), new Integer(10 + i));
            items[i].put(key(1), "item " + i);
        }
        params.put(key(11), items);
        params.put(key(12), new long[] {1L << 40, -5L});
        params.put(key(13), new boolean[] {true, false});

        // The buffer only has to be larger than the encoding; 2048 bytes leave room for every
        // value above.
        byte[] buffer = new byte[2048];
        ParamCodec.writeHashtable(params, buffer, 0);
        Hashtable read = ParamCodec.readHashtable(buffer, 0);

        // Equal sizes show no key was lost or added; each value is then checked by its type,
        // arrays with assertArrayEquals because arrays compare by identity.
        assertEquals(params.size(), read.size());
        assertEquals(new Byte((byte) -3), read.get(key(0)));
        assertEquals(new Short((short) -2), read.get(key(1)));
        assertEquals(new Integer(123456789), read.get(key(2)));
        assertEquals(new Long(-1234567890123L), read.get(key(3)));
        assertEquals("Привет, world", read.get(key(4)));
        assertEquals(Boolean.TRUE, read.get(key(5)));
        assertArrayEquals(new byte[] {1, -1}, (byte[]) read.get(key(6)));
        assertArrayEquals(new short[] {300, -300}, (short[]) read.get(key(7)));
        assertArrayEquals(new int[] {70000, -1}, (int[]) read.get(key(8)));
        assertArrayEquals(new String[] {"a", "бв"}, (String[]) read.get(key(9)));
        Hashtable readNested = (Hashtable) read.get(key(10));
        assertEquals(Boolean.FALSE, readNested.get(key(1)));
        Hashtable readInner = (Hashtable) readNested.get(key(0));
        assertEquals(new Integer(-7), readInner.get(key(0)));
        assertEquals("вложенный", readInner.get(key(1)));
        Hashtable[] readItems = (Hashtable[]) read.get(key(11));
        assertEquals(2, readItems.length);
        assertEquals(new Integer(11), readItems[1].get(key(0)));
        assertEquals("item 1", readItems[1].get(key(1)));
        assertArrayEquals(new long[] {1L << 40, -5L}, (long[]) read.get(key(12)));
        assertArrayEquals(new boolean[] {true, false}, (boolean[]) read.get(key(13)));
    }

    @Test
    public void writesSchemaThenBigEndianValues() {
        Hashtable params = new Hashtable();
        params.put(key(5), new Integer(0x01020304));
        byte[] buffer = new byte[16];

        int length = ParamCodec.writeHashtable(params, buffer, 0);

        assertEquals(8, length);
        // Traced: 0, 2 is the schema length; 5, 3 is key 5 with the code written for the Integer;
        // 1, 2, 3, 4 is 0x01020304 most significant byte first, eight bytes in all.
        assertArrayEquals(new byte[] {0, 2, 5, 3, 1, 2, 3, 4}, java.util.Arrays.copyOf(buffer, length));
    }

    @Test
    public void writesAndReadsAtTheGivenOffset() {
        Hashtable params = new Hashtable();
        params.put(key(5), new Integer(0x01020304));
        byte[] buffer = {7, 7, 7, 0, 0, 0, 0, 0, 0, 0, 0};

        // The return value is the length written, 8 just as at offset 0, not the end position 11;
        // the three 7s before the offset stay untouched.
        assertEquals(8, ParamCodec.writeHashtable(params, buffer, 3));
        assertArrayEquals(new byte[] {7, 7, 7, 0, 2, 5, 3, 1, 2, 3, 4}, buffer);
        assertEquals(new Integer(0x01020304), ParamCodec.readHashtable(buffer, 3).get(key(5)));
    }

    @Test
    public void takesAnEmptyByteArrayForAnEmptyStringArray() throws Exception {
        Hashtable params = new Hashtable();
        params.put(key(0), new byte[0]);
        // A value stored as an empty byte array is taken by getStringArray as an empty String
        // array rather than refused.
        assertEquals(0, ParamCodec.getStringArray(params, 0).length);
    }
}
