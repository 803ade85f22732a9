/*
 * Stand-in game server (not the real one, which we do not have): one connected client. Reads
 * the client's frames (header and payload transformed with the frame's own key, header length =
 * the whole frame) and writes the server's (header length = the payload alone), through the
 * client's own Game.ByteIO and unnamed.ParamCodec; every frame in and out is logged.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import Game.ByteIO;
import unnamed.ParamCodec;

public final class Session implements Runnable {
    public final GameServer server;
    public Player player;
    public String language = "ru";

    private final Socket socket;
    private final DataInputStream input;
    private final OutputStream output;
    private final Random random = new Random();
    private final byte[] sendBuffer = new byte[1 << 17];
    private volatile boolean open = true;

    Session(GameServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.input = new DataInputStream(socket.getInputStream());
        this.output = socket.getOutputStream();
    }

    /** Builds a table from key, value pairs: table(0, 5, 1, "x") = {Byte 0: Integer 5, Byte 1: "x"}. */
    public static Hashtable table(Object... keyValue) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < keyValue.length; i += 2) {
            put(table, ((Number) keyValue[i]).intValue(), keyValue[i + 1]);
        }
        return table;
    }

    public static Hashtable put(Hashtable table, int key, Object value) {
        table.put(new Byte((byte) key), value);
        return table;
    }

    /** Reads frames until the client goes; each is handed to the server's parts. */
    public void run() {
        byte[] header = new byte[4];
        byte[] key = new byte[5];
        try {
            while (open) {
                input.readFully(header);
                input.readFully(key);
                ByteIO.transform(header, 0, 4, key);
                int event = ByteIO.readShort(header, 0) & 0xFFFF;
                int length = (ByteIO.readShort(header, 2) & 0xFFFF) - header.length - key.length;
                byte[] payload = new byte[Math.max(length, 0)];
                input.readFully(payload);
                ByteIO.transform(payload, 0, payload.length, key);
                Hashtable args = payload.length > 0 ? ParamCodec.readHashtable(payload, 0) : new Hashtable();
                log("in  " + event + " " + describe(args));
                server.received(this, event, args);
            }
        } catch (IOException e) {
            if (open) {
                log("connection closed (" + e.getClass().getSimpleName() + ")");
            }
        } finally {
            close();
        }
    }

    /** Writes one frame; the payload is never empty (an empty table is the two bytes 00 00). */
    public void send(int message, Hashtable table) {
        Hashtable wire = (Hashtable) forWire(table);
        synchronized (sendBuffer) {
            int length = ParamCodec.writeHashtable(wire, sendBuffer, 0);
            if (length > 0xFFFF) {
                log("NOT SENT " + message + ": payload of " + length + " bytes");
                return;
            }
            byte[] header = new byte[4];
            byte[] key = new byte[5];
            ByteIO.writeShort(header, 0, message);
            ByteIO.writeShort(header, 2, length);
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) random.nextInt(127);
            }
            byte[] payload = Arrays.copyOf(sendBuffer, length);
            ByteIO.transform(header, 0, header.length, key);
            ByteIO.transform(payload, 0, payload.length, key);
            try {
                output.write(header);
                output.write(key);
                output.write(payload);
                output.flush();
                server.sent(message, table);
                log("out " + message + " " + describe(table));
            } catch (IOException e) {
                log("NOT SENT " + message + ": " + e);
                close();
            }
        }
    }

    /** The other sessions with a logged-in player. */
    public List<Session> others() {
        List<Session> others = new ArrayList<Session>();
        for (Session session : server.sessions()) {
            if (session != this && session.player != null) {
                others.add(session);
            }
        }
        return others;
    }

    /** The text in the language the client logged in with. */
    public String text(String ru, String uz) {
        return "uz".equals(language) ? uz : ru;
    }

    public void log(String line) {
        server.log("[" + (player != null ? player.nick : socket.getRemoteSocketAddress()) + "] " + line);
    }

    /** Message 19: the client shows its connection-lost text and goes back to the login screen. */
    public void kick(String text) {
        send(19, table(0, text));
        close();
    }

    /** Message 54: the client answers with event 55. */
    public void ping() {
        send(54, new Hashtable());
    }

    void close() {
        if (open) {
            open = false;
            try {
                socket.close();
            } catch (IOException e) {
            }
            server.closed(this);
        }
    }

    /*
     * The reader reads every element of a Hashtable[] with the first element's schema, and
     * ParamCodec writes each element in its own enumeration order: rebuilding every element with
     * its keys put in ascending order gives all of them one order. ParamCodec cannot write an
     * empty Hashtable[]; an empty byte[] stands for it (ParamCodec.getHashtableArray takes it).
     */
    private static Object forWire(Object value) {
        if (value instanceof Hashtable) {
            Hashtable table = new Hashtable();
            TreeMap<Byte, Object> sorted = new TreeMap<Byte, Object>((Hashtable<Byte, Object>) value);
            for (Byte key : sorted.keySet()) {
                table.put(key, forWire(sorted.get(key)));
            }
            return table;
        }
        if (value instanceof Hashtable[]) {
            Hashtable[] tables = (Hashtable[]) value;
            if (tables.length == 0) {
                return new byte[0];
            }
            Hashtable[] copy = new Hashtable[tables.length];
            for (int i = 0; i < tables.length; i++) {
                copy[i] = (Hashtable) forWire(tables[i]);
            }
            return copy;
        }
        return value;
    }

    static String describe(Object value) {
        if (value instanceof Hashtable) {
            StringBuilder sb = new StringBuilder("{");
            TreeMap<Byte, Object> sorted = new TreeMap<Byte, Object>((Hashtable<Byte, Object>) value);
            for (Byte key : sorted.keySet()) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(describe(sorted.get(key)));
            }
            return sb.append('}').toString();
        }
        if (value instanceof Hashtable[]) {
            StringBuilder sb = new StringBuilder("[");
            for (Object element : (Object[]) value) {
                sb.append(sb.length() > 1 ? ", " : "").append(describe(element));
            }
            return sb.append(']').toString();
        }
        if (value instanceof byte[]) {
            return "byte[" + ((byte[]) value).length + "]";
        }
        if (value instanceof int[]) {
            return Arrays.toString((int[]) value);
        }
        if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        if (value instanceof Byte) {
            return value + "b";
        }
        if (value instanceof Short) {
            return value + "s";
        }
        if (value instanceof Long) {
            return value + "L";
        }
        return String.valueOf(value);
    }
}
