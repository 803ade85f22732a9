/*
 * Stand-in game server (not the real one, which we do not have): log in (event 2) and register
 * (event 1), the new-version notice (message 16), the resource list and download (messages 17,
 * 11 → 12), the client's "ready" (event 5 → inventory 30, then the location 71, which Places
 * sends) and the answer to the keep-alive (event 55).
 */
package standin;

import java.util.Hashtable;
import java.util.Map;

import unnamed.ParamCodec;

final class Login implements Part {

    public boolean handle(Session session, int event, Hashtable args) throws Exception {
        switch (event) {
        case 1:
            register(session, args);
            return true;
        case 2:
            logIn(session, args);
            return true;
        case 11:
            download(session, ParamCodec.getIntArray(args, 0));
            return true;
        case 5:
            session.send(30, Session.table(0, session.player.inventoryTables()));
            Places.sendLocation(session);
            Social.enteredLocation(session);
            return true;
        case 55:
            session.log("keep-alive answered");
            return true;
        default:
            return false;
        }
    }

    // Event 2: 0 partner, 1 nick, 2 password, 3-5 version, 6 language, 7 screen, 8 device id.
    private void logIn(Session session, Hashtable args) throws Exception {
        session.language = ParamCodec.getString(args, 6);
        Player player = session.server.world.find(ParamCodec.getString(args, 1));
        if (player == null || !player.password.equals(ParamCodec.getString(args, 2))) {
            session.send(4, Session.table(0, session.text("Неверный ник или пароль", "Login yoki parol noto‘g‘ri")));
            return;
        }
        enter(session, player, version(args, 3));
    }

    // Event 1: 1 nick, 2 name, 3 password, 10-12 version, 13 sex (0 = the client's flagK),
    // 14 race, 15 hair, 16 language.
    private void register(Session session, Hashtable args) throws Exception {
        session.language = ParamCodec.getString(args, 16);
        Player player = session.server.world.register(ParamCodec.getString(args, 1),
                ParamCodec.getString(args, 3), ParamCodec.getString(args, 2), ParamCodec.getByte(args, 13),
                ParamCodec.getByte(args, 14), ParamCodec.getByte(args, 15));
        if (player == null) {
            session.send(4, Session.table(0, session.text("Этот ник уже занят", "Bu login band")));
            return;
        }
        session.log("registered " + player.nick + " (" + player.name + ")");
        enter(session, player, version(args, 10));
    }

    /*
     * 16 (older client), the file list 17, then 3. The list comes before the login reply: after a
     * 16 the client keeps the queue 17 built until the user leaves the notice screen 26, which
     * message 3 opens; without a 16 the client asks for the files (11) or reports ready (5) at once.
     */
    private void enter(Session session, Player player, int[] clientVersion) {
        session.player = player;
        player.language = session.language;
        int[] latest = session.server.version();
        if (latest != null && older(clientVersion, latest)) {
            String shown = latest[0] + "." + latest[1] + "." + latest[2];
            session.send(16, Session.table(0, (byte) latest[0], 1, (byte) latest[1], 2, (byte) latest[2],
                    3, "http://localhost/game.jad",
                    4, session.text("Вышла новая версия " + shown + ".", "Yangi versiya chiqdi: " + shown + ".")));
        }
        Map<String, byte[]> files = session.server.files;
        int[] versions = new int[files.size()];
        String[] names = files.keySet().toArray(new String[0]);
        int[] ids = new int[files.size()];
        for (int i = 0; i < ids.length; i++) {
            versions[i] = 1;
            ids[i] = i + 1;
        }
        session.send(17, Session.table(0, versions, 1, names, 2, ids));
        session.send(3, player.loginTable());
        Social.loggedIn(session);
        Account.loggedIn(session);
    }

    private void download(Session session, int[] ids) {
        String[] names = session.server.files.keySet().toArray(new String[0]);
        for (int id : ids) {
            if (id >= 1 && id <= names.length) {
                session.send(12, Session.table(0, id, 1, session.server.files.get(names[id - 1])));
            }
        }
    }

    private static int[] version(Hashtable args, int key) throws Exception {
        return new int[] { ParamCodec.getByte(args, key), ParamCodec.getByte(args, key + 1), ParamCodec.getByte(args, key + 2) };
    }

    private static boolean older(int[] client, int[] latest) {
        for (int i = 0; i < 3; i++) {
            if (client[i] != latest[i]) {
                return client[i] < latest[i];
            }
        }
        return false;
    }
}
