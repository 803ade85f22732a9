/*
 * Runs NetworkClient against a ServerSocket on localhost that plays the server. A frame is a
 * 4-byte header of two big-endian shorts (event, length), the 5-byte key as is, then the payload,
 * with header and payload passed through ByteIO.transform with that key. The first test decodes
 * what the client sends; the others write frames through frame and poll the received queue, where
 * the listener's handle and finish calls land.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Game.ByteIO;

/** Frames between NetworkClient and a socket on localhost: header (event, length) and payload, transformed with the frame key. */
public class NetworkClientTest {

    /**
     * Holds handled frames as {event, table} pairs and the string "finish"; polling with a timeout
     * makes a missing callback fail the test instead of hanging it.
     */
    private final BlockingQueue received = new ArrayBlockingQueue(4);
    private ServerSocket server;
    private Socket peer;
    private NetworkClient client;

    @Before
    public void connect() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        client = new NetworkClient(new Listener() {
            public void handle(int command, Hashtable args) {
                received.add(new Object[] {new Integer(command), args});
            }

            public void finish() {
                received.add("finish");
            }
        });
        assertEquals(0, client.connect("127.0.0.1", server.getLocalPort()));
        peer = server.accept();
        // Reads of the client's bytes give up after five seconds, so a frame the client never
        // sends fails the test.
        peer.setSoTimeout(5000);
    }

    @After
    public void close() throws Exception {
        client.close();
        peer.close();
        server.close();
    }

    @Test
    public void sendsHeaderKeyAndPayloadTransformedWithTheKey() throws Exception {
        Hashtable params = new Hashtable();
        params.put(new Byte((byte) 1), "nick");
        client.send(2, params);

        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] header = new byte[4];
        byte[] key = new byte[5];
        in.readFully(header);
        in.readFully(key);
        for (int i = 0; i < key.length; i++) {
            assertTrue(key[i] >= 0 && key[i] <= 126);
        }
        ByteIO.transform(header, 0, 4, key);
        assertEquals(2, ByteIO.readShort(header, 0));
        // The length the client writes counts the 4 header bytes and the 5 key bytes too, so 9 is
        // taken off to get the payload size.
        byte[] payload = new byte[ByteIO.readShort(header, 2) - 9];
        in.readFully(payload);
        ByteIO.transform(payload, 0, payload.length, key);
        assertEquals("nick", ParamCodec.readHashtable(payload, 0).get(new Byte((byte) 1)));
    }

    @Test
    public void handsAReceivedFrameToTheListener() throws Exception {
        Hashtable params = new Hashtable();
        params.put(new Byte((byte) 0), new Integer(19900));
        byte[] payload = new byte[64];
        frame(300, payload, ParamCodec.writeHashtable(params, payload, 0));

        Object[] got = (Object[]) received.poll(5, TimeUnit.SECONDS);
        assertEquals(new Integer(300), got[0]);
        assertEquals(new Integer(19900), ((Hashtable) got[1]).get(new Byte((byte) 0)));
    }

    @Test
    public void readsAFrameWithNoPayloadWithoutTakingAByteOfTheNext() throws Exception {
        frame(54, new byte[0], 0);
        frame(55, new byte[0], 0);

        assertEquals(new Integer(54), ((Object[]) received.poll(5, TimeUnit.SECONDS))[0]);
        Object[] next = (Object[]) received.poll(5, TimeUnit.SECONDS);
        // Two empty frames back to back: if the client read any byte for an empty payload it would
        // eat the start of frame 55's header and 55 would not arrive; a null poll then shows as a
        // mismatch rather than a NullPointerException.
        assertEquals(new Integer(55), next == null ? null : next[0]);
    }

    @Test
    public void tellsTheListenerWhenAPayloadFailsToDecode() throws Exception {
        // a schema block of 0xFFFF bytes, more than the frame holds
        frame(300, new byte[] {-1, -1}, 2);

        assertEquals("finish", received.poll(5, TimeUnit.SECONDS));
    }

    private void frame(int event, byte[] payload, int length) throws Exception {
        byte[] header = new byte[4];
        byte[] key = {3, 14, 15, 92, 65};
        ByteIO.writeShort(header, 0, event);
        // The frames written here give the payload length alone in the header, unlike the total
        // the client puts in its own frames.
        ByteIO.writeShort(header, 2, length);
        ByteIO.transform(header, 0, 4, key);
        ByteIO.transform(payload, 0, length, key);
        OutputStream out = peer.getOutputStream();
        out.write(header);
        out.write(key);
        out.write(payload, 0, length);
        out.flush();
    }
}
