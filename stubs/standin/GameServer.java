/*
 * Stand-in game server (not the real one, which we do not have): listens on localhost at the
 * port of the client's /options.xml, keeps accounts and players in memory (World) and hands
 * each client event to its parts: Login, Places, Battles, Social, Account. Every frame in and
 * out is logged. Started by
 *   java -cp target/classes:<MicroEmulator jars> standin.GameServer [--port N] [--version x.y.z] [--ping S]
 * --version announces a newer client version (message 16) to older clients; --ping sends the
 * keep-alive (message 54) every S seconds. Lines typed on the console: "kick <nick> [text]",
 * "ping <nick>", "quit".
 */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.KeyValue;
import unnamed.MenuNode;
import unnamed.XmlReader;

public final class GameServer {
    public final World world;
    public final Part[] parts;
    /** The files listed in message 17 and served by message 12: name → bytes; ids are 1-based in this order. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    private final int requestedPort;
    private final List<Session> sessions = new ArrayList<Session>();
    private final List<String> log = new ArrayList<String>();
    private final Map<Integer, Hashtable> lastEvents = new HashMap<Integer, Hashtable>();
    private final Map<Integer, Integer> eventCounts = new HashMap<Integer, Integer>();
    private final Map<Integer, Hashtable> lastMessages = new HashMap<Integer, Hashtable>();
    private int[] version;
    private ServerSocket listener;

    public GameServer(int port) {
        this.requestedPort = port;
        this.world = new World(this);
        this.parts = new Part[] { new Login(), new Places(), new Battles(), new Social(), new Account() };
        // A pak the client does not bundle: a copy of a shipped one under a new name.
        byte[] pak = resource("/res/176x220/beast1.pak");
        if (pak != null) {
            files.put("extra1.pak", pak);
        }
    }

    /** "1.2.0": clients that send an older version get message 16 before message 3; null = none. */
    public GameServer version(String text) {
        if (text == null) {
            version = null;
        } else {
            String[] parts = text.split("\\.");
            version = new int[3];
            for (int i = 0; i < 3 && i < parts.length; i++) {
                version[i] = Integer.parseInt(parts[i].trim());
            }
        }
        return this;
    }

    int[] version() {
        return version;
    }

    /** Binds localhost and starts accepting; returns the port once it is listening. */
    public synchronized int start() throws IOException {
        listener = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "standin-accept");
        accept.setDaemon(true);
        accept.start();
        log("listening on 127.0.0.1:" + listener.getLocalPort());
        return listener.getLocalPort();
    }

    private void accept() {
        ServerSocket socket = listener;
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                client.setTcpNoDelay(true);
                Session session = new Session(this, client);
                synchronized (sessions) {
                    sessions.add(session);
                }
                session.log("connected");
                Thread reader = new Thread(session, "standin-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    log("accept: " + e);
                }
            }
        }
    }

    public void stop() {
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException e) {
        }
        for (Session session : sessions()) {
            session.close();
        }
        log("stopped");
    }

    /** The part of this kind. */
    <T extends Part> T part(Class<T> kind) {
        for (Part part : parts) {
            if (kind.isInstance(part)) {
                return kind.cast(part);
            }
        }
        throw new IllegalStateException("no " + kind.getSimpleName() + " part");
    }

    public List<Session> sessions() {
        synchronized (sessions) {
            return new ArrayList<Session>(sessions);
        }
    }

    void closed(Session session) {
        synchronized (sessions) {
            sessions.remove(session);
        }
        if (session.player != null) {
            Social.loggedOut(session);
        }
        session.log("disconnected");
    }

    /** One event from a client: recorded, then given to the parts in turn until one takes it. */
    void received(Session session, int event, Hashtable args) {
        synchronized (lastEvents) {
            lastEvents.put(event, args);
            Integer count = eventCounts.get(event);
            eventCounts.put(event, count == null ? 1 : count + 1);
        }
        if (session.player == null && event != 1 && event != 2) {
            session.log("event " + event + " before login: dropped");
            return;
        }
        try {
            for (Part part : parts) {
                if (part.handle(session, event, args)) {
                    return;
                }
            }
            session.log("event " + event + " unhandled");
        } catch (Exception e) {
            session.log("event " + event + " failed: " + e);
            e.printStackTrace();
        }
    }

    public Hashtable lastEvent(int event) {
        synchronized (lastEvents) {
            return lastEvents.get(event);
        }
    }

    public int eventCount(int event) {
        synchronized (lastEvents) {
            Integer count = eventCounts.get(event);
            return count == null ? 0 : count;
        }
    }

    /** The last table sent with this message id (to any client), or null. */
    public Hashtable lastMessage(int message) {
        synchronized (lastMessages) {
            return lastMessages.get(message);
        }
    }

    void sent(int message, Hashtable table) {
        synchronized (lastMessages) {
            lastMessages.put(message, table);
        }
    }

    public void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("standin: " + line);
    }

    public List<String> log() {
        synchronized (log) {
            return Collections.unmodifiableList(new ArrayList<String>(log));
        }
    }

    /** The port of the client's /options.xml (host element, port attribute). */
    public static int optionsPort() {
        XmlReader xml = new XmlReader(new DataInputStream(GameServer.class.getResourceAsStream("/options.xml")));
        MenuNode host = xml.nextChild(xml.readRoot(), null, "host");
        KeyValue port = host.findAttribute("port");
        xml.close();
        return Integer.parseInt(port.getValue());
    }

    static byte[] resource(String name) {
        InputStream in = GameServer.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            DataInputStream data = new DataInputStream(in);
            byte[] bytes = new byte[data.available()];
            data.readFully(bytes);
            data.close();
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    private Session online(String nick) {
        for (Session session : sessions()) {
            if (session.player != null && session.player.nick.equals(nick)) {
                return session;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = -1;
        String version = null;
        int ping = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--version")) {
                version = args[i + 1];
            } else if (args[i].equals("--ping")) {
                ping = Integer.parseInt(args[i + 1]);
            }
        }
        final GameServer server = new GameServer(port >= 0 ? port : optionsPort()).version(version);
        server.start();
        if (ping > 0) {
            final long period = ping * 1000L;
            Thread pinger = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(period);
                        } catch (InterruptedException e) {
                            return;
                        }
                        for (Session session : server.sessions()) {
                            if (session.player != null) {
                                session.ping();
                            }
                        }
                    }
                }
            }, "standin-ping");
            pinger.setDaemon(true);
            pinger.start();
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].equals("quit")) {
                break;
            }
            Session session = words.length > 1 ? server.online(words[1]) : null;
            if (session == null) {
                System.out.println("standin: kick <nick> [text] | ping <nick> | quit");
            } else if (words[0].equals("kick")) {
                session.kick(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("ping")) {
                session.ping();
            }
        }
        if (line != null) {
            server.stop();
        } else {
            // no console (started in the background): serve until killed
            Thread.currentThread().join();
        }
    }
}
