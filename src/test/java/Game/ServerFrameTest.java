package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import standin.GameServer;
import unnamed.Listener;
import unnamed.NetworkClient;
import unnamed.ParamCodec;

/**
 * The rule the server jobs rest on: the client's frames reach the stand-in server and back in both
 * length conventions, a download bigger than the client's 2048-byte buffer included.
 */
public class ServerFrameTest {
    /**
     * Filled from the listener: each entry is a message id and its arguments, and finish adds id
     * -1 with no arguments.
     */
    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
    private GameServer server;
    private NetworkClient client;

    @After
    public void tearDown() {
        if (client != null) {
            client.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Parameter keys are boxed Bytes, so every put and get must use the same type.
     */
    private static Byte key(int k) {
        return new Byte((byte) k);
    }

    @Test
    public void clientFramesGoThroughTheServerAndBackIncludingABigDownload() throws Exception {
        // Port 0 is passed here; start() returns the port in use, which the client connects to.
        server = new GameServer(0);
        byte[] big = resource("/res/176x220/gui.pak");
        // Clearing the file table makes big.pak the only entry in the file list sent after login.
        server.files.clear();
        server.files.put("big.pak", big);
        server.world.register("hana", "pw", "Hana", (byte) 0, (byte) 1, (byte) 0);
        int port = server.start();
        client = new NetworkClient(new Listener() {
            public void handle(int message, Hashtable args) {
                received.add(new Object[] {new Integer(message), args});
            }

            public void finish() {
                received.add(new Object[] {new Integer(-1), null});
            }
        });
        assertEquals(0, client.connect("127.0.0.1", port));

        Hashtable login = new Hashtable();
        login.put(key(0), new Integer(1));
        login.put(key(1), "hana");
        login.put(key(2), "pw");
        login.put(key(3), new Byte((byte) 1));
        login.put(key(4), new Byte((byte) 0));
        login.put(key(5), new Byte((byte) 0));
        login.put(key(6), "ru");
        login.put(key(7), "176x220");
        // Message 2 logs in with the nick and password under keys 1 and 2; the replies awaited are
        // the file list (17) and the player (3).
        client.send(2, login);
        Hashtable list = next(17);
        assertArrayEquals(new String[] {"big.pak"}, (String[]) list.get(key(1)));
        assertEquals("Hana", next(3).get(key(8)));

        Hashtable ask = new Hashtable();
        ask.put(key(0), new int[] {1});
        // Message 11 asks for files by index: index 1 is big.pak, the only listed file, and reply
        // 12 must carry all of its bytes unchanged.
        client.send(11, ask);
        Hashtable file = next(12);
        assertEquals(new Integer(1), file.get(key(0)));
        assertArrayEquals(big, (byte[]) file.get(key(1)));

        // Message 5 brings an empty array in message 30 and then the location in 71. The client's
        // parsing of the last building must match what the server sent.
        client.send(5, new Hashtable());
        assertEquals(0, ParamCodec.getHashtableArray(next(30), 0).length);
        Hashtable location = next(71);
        Hashtable[] buildings = (Hashtable[]) location.get(key(3));
        Hashtable[] sent = (Hashtable[]) server.lastMessage(71).get(key(3));
        assertEquals(sent.length, buildings.length);
        ClothesItem last = new ClothesItem(null, buildings[buildings.length - 1]);
        assertEquals(sent[sent.length - 1].get(key(1)), last.name);
        assertEquals(((Byte) sent[sent.length - 1].get(key(2))).intValue(), last.slot);

        // Kicking the only session sends message 19 with the reason under key 0.
        server.sessions().get(0).kick("bye");
        assertEquals("bye", next(19).get(key(0)));
    }

    /** The next message with this id; the ones before it (what other parts push) are passed over. */
    private Hashtable next(int message) throws InterruptedException {
        while (true) {
            // Each poll waits up to five seconds, and a null fails the test instead of blocking
            // forever.
            Object[] got = received.poll(5, TimeUnit.SECONDS);
            assertNotNull("message " + message, got);
            if (((Integer) got[0]).intValue() == message) {
                return (Hashtable) got[1];
            }
        }
    }

    private static byte[] resource(String name) throws Exception {
        DataInputStream in = new DataInputStream(ServerFrameTest.class.getResourceAsStream(name));
        // The array is sized from available(), taken as the whole resource length, and filled by
        // readFully.
        byte[] bytes = new byte[in.available()];
        in.readFully(bytes);
        in.close();
        return bytes;
    }
}
