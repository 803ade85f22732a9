/*
 * Checks ImageLoader against a pak read by hand: a big-endian entry count, one big-endian size per
 * entry, then the entries back to back. The first test derives every entry's bytes from that
 * layout and compares them with what the loader hands out in sequence, after seek, and after skip
 * followed by read into an offset; the second feeds it broken or missing input. ImageLoader keeps
 * its pak in static state, so release runs after each test to keep one test's pak out of the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;

/** The pak reader on a shipped pak (count, entry sizes, entries) and on what it must refuse. */
public class ImageLoaderTest {
    private static final String PAK = "/res/176x220/icons_wait.pak";

    @After
    public void release() {
        ImageLoader.release();
    }

    @Test
    public void readsTheEntriesOfAShippedPakInOrderAndBySeek() throws Exception {
        byte[] file = bytes(PAK);
        int count = readInt(file, 0);
        ImageLoader.load(PAK, (byte) 21, ImageLoaderTest.class);
        assertEquals(count, ImageLoader.entryCount());

        byte[][] entries = new byte[count][];
        // The data starts after the 4-byte count and one 4-byte size per entry; with 3 entries,
        // for example, the first entry begins at byte 16.
        int position = 4 + 4 * count;
        for (int i = 0; i < count; i++) {
            int size = readInt(file, 4 + 4 * i);
            assertEquals(size, ImageLoader.entrySize(i));
            entries[i] = new byte[size];
            System.arraycopy(file, position, entries[i], 0, size);
            position += size;
        }
        assertEquals("the entries fill the file", file.length, position);
        // the busy animation's image is entry 0 (initialize makes an Image of it)
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, copy(entries[0], 0, 4));

        for (int i = 0; i < count; i++) {
            assertArrayEquals("entry " + i + " in turn", entries[i], ImageLoader.readBytes());
        }
        ImageLoader.seek(2);
        assertArrayEquals(entries[2], ImageLoader.readBytes());
        ImageLoader.seek(0);
        ImageLoader.skip(1);
        // Three spare bytes in front check that read writes at the given offset and leaves the
        // bytes before it alone; skip(1) has moved the position to entry 1, so that is the entry
        // read fills in.
        byte[] into = new byte[entries[1].length + 3];
        ImageLoader.read(into, 3);
        assertArrayEquals(entries[1], copy(into, 3, entries[1].length));
        assertArrayEquals("read moves on too", entries[2], ImageLoader.readBytes());
    }

    @Test
    public void refusesReadingPastTheEndAfterReleaseAndATruncatedOrMissingPak() throws Exception {
        byte[] file = bytes(PAK);
        ImageLoader.load(file, (byte) 0);
        // Seeking to entryCount puts the position one past the last entry, since entry indices run
        // from 0 to count - 1.
        ImageLoader.seek(ImageLoader.entryCount());
        try {
            ImageLoader.readBytes();
            fail("read past the last entry");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }

        ImageLoader.release();
        try {
            ImageLoader.readBytes();
            fail("read with no pak loaded");
        } catch (RuntimeException expected) {
        }

        try {
            ImageLoader.load(copy(file, 0, file.length - 1), (byte) 0);
            fail("last entry cut short");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Six bytes hold the whole count but only half of the first size, so the size table
            // itself is cut short.
            ImageLoader.load(copy(file, 0, 6), (byte) 0);
            fail("size table cut short");
        } catch (IllegalArgumentException expected) {
        }
        try {
            ImageLoader.load("/res/176x220/no_such.pak", (byte) 21, ImageLoaderTest.class);
            fail("missing pak");
        } catch (RuntimeException expected) {
        }
    }

    private static byte[] bytes(String path) throws Exception {
        InputStream in = ImageLoaderTest.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) >= 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] copy(byte[] b, int off, int len) {
        byte[] c = new byte[len];
        System.arraycopy(b, off, c, 0, len);
        return c;
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }
}
