/*
 * Static byte helpers for the network frames, the parameter codec and the record stores. Numbers
 * are big-endian (network order, as ParamCodec decodes a Long) and strings are UTF-8. transform
 * XORs a span with the frame key, the key index counted from off, so the same call both encodes a
 * frame before sending and decodes one after reading.
 */
package Game;

public final class ByteIO {

    private ByteIO() {
    }

    /**
     * Reads a stream to its end; available() may report less than the whole length, so it does not
     * size the result.
     */
    public static byte[] readToEnd(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
                | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }

    // Decodes byteLength UTF-8 bytes starting at offset.
    public static String readString(byte[] data, int offset, int byteLength) {
        try {
            return new String(data, offset, byteLength, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data, offset, byteLength);
        }
    }

    // Each write returns the number of bytes written, which callers add to their offset.
    public static int writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
        return 2;
    }

    public static int writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
        return 4;
    }

    public static int writeLong(byte[] data, int offset, long value) {
        writeInt(data, offset, (int) (value >> 32));
        writeInt(data, offset + 4, (int) value);
        return 8;
    }

    // Writes the UTF-8 bytes of value at offset, without a length, and returns their count.
    public static int writeString(String value, byte[] data, int offset) {
        byte[] bytes = utfBytes(value);
        System.arraycopy(bytes, 0, data, offset, bytes.length);
        return bytes.length;
    }

    // XORs length bytes from offset with the key; applying it twice gives the bytes back.
    public static void transform(byte[] data, int offset, int length, byte[] key) {
        for (int i = 0; i < length; i++) {
            data[offset + i] ^= key[i % key.length];
        }
    }

    public static byte[] utfBytes(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value.getBytes();
        }
    }

    // A string kept in a record store: its plain UTF-8 bytes.
    public static byte[] encode(String value) {
        return utfBytes(value);
    }

    // An empty record reads back as null from the record store, and as "" here.
    public static String decode(byte[] data) {
        if (data == null) {
            return "";
        }
        return readString(data, 0, data.length);
    }

    // An int kept in a record store: four big-endian bytes.
    public static byte[] encodeInt(int value) {
        byte[] data = new byte[4];
        writeInt(data, 0, value);
        return data;
    }

    public static int decodeInt(byte[] data, int offset) {
        return readInt(data, offset);
    }

    public static byte[] intToBytes(int value) {
        return encodeInt(value);
    }
}
