/*
 * Reads the entries of one pak at a time through a shared cursor. A pak is an int count, then
 * the byte length of every entry, then the entries one after another (ints are 4 bytes,
 * big-endian). load keeps the whole pak and puts the cursor on entry 0; readBytes and read take
 * the entry at the cursor and move it on, seek and skip move it without reading. The tag byte of
 * load is not used. Reading with no pak loaded or past the last entry throws.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ImageLoader {
	private static byte[]	data;
	private static int[]	offsets;
	private static int[]	lengths;
	private static int	current;

	public static void load(String path, byte tag, Class owner) {
		release();
		InputStream in = owner.getResourceAsStream(path);
		byte[] pak;
		try {
			pak = Game.ByteIO.readToEnd(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(path + ": " + e);
		}
		load(pak, tag);
	}

	public static void load(byte[] pak, byte tag) {
		release();
		int count = Game.ByteIO.readInt(pak, 0);
		int position = 4 + 4 * count;
		if (count < 0 || position > pak.length) {
			throw new IllegalArgumentException("pak header");
		}
		int[] starts = new int[count];
		int[] sizes = new int[count];
		for (int i = 0; i < count; i++) {
			sizes[i] = Game.ByteIO.readInt(pak, 4 + 4 * i);
			starts[i] = position;
			position += sizes[i];
			if (sizes[i] < 0 || position > pak.length) {
				throw new IllegalArgumentException("pak entry " + i);
			}
		}
		data = pak;
		offsets = starts;
		lengths = sizes;
		current = 0;
	}

	public static void seek(int index) {
		current = index;
	}

	public static void skip(int count) {
		current += count;
	}

	public static byte[] readBytes() {
		byte[] entry = new byte[lengths[current]];
		System.arraycopy(data, offsets[current], entry, 0, entry.length);
		current++;
		return entry;
	}

	public static void read(byte[] dest, int off) {
		System.arraycopy(data, offsets[current], dest, off, lengths[current]);
		current++;
	}

	public static int entrySize(int index) {
		return lengths[index];
	}

	public static int entryCount() {
		return lengths.length;
	}

	public static void release() {
		data = null;
		offsets = null;
		lengths = null;
		current = 0;
	}
}
