/*
 * Derives a fixed-length code from some bytes, the same bytes always giving the same code: four
 * chained FNV-1a passes over the input give 16 bytes, and toText writes bytes as lowercase hex.
 * The input cannot be read back from the code.
 */
package unnamed;

public final class Cipher {
	private byte[]	input;

	public Cipher(byte[] input) {
		this.input = input;
	}

	public final byte[] encrypt() {
		byte[] out = new byte[16];
		int hash = 0x811C9DC5;
		for (int pass = 0; pass < 4; pass++) {
			for (int i = 0; i < this.input.length; i++) {
				hash ^= this.input[i] & 0xFF;
				hash *= 0x01000193;
			}
			hash ^= pass + 1;
			hash *= 0x01000193;
			out[pass * 4] = (byte) (hash >>> 24);
			out[pass * 4 + 1] = (byte) (hash >>> 16);
			out[pass * 4 + 2] = (byte) (hash >>> 8);
			out[pass * 4 + 3] = (byte) hash;
		}
		return out;
	}

	public static String toText(byte[] data) {
		StringBuffer text = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			text.append("0123456789abcdef".charAt((data[i] >> 4) & 0xF));
			text.append("0123456789abcdef".charAt(data[i] & 0xF));
		}
		return text.toString();
	}
}
