/*
 * Stand-in game server (not the real one, which we do not have): chat, moderation, mail, players
 * here and relations, last seen, profiles and gifts. The chat room holds the players who opened
 * it and one participant of the server's own. Each player's social state (mail, relations and
 * their notes, mute, gifts received, visits) is kept here by player id; the rest is Player's.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ParamCodec;

final class Social implements Part {
    /** The server's own chat participant: always in the room, writes nothing. */
    static final int HOST_ID = 100000;
    static final String HOST_NAME = "Guide";

    /** Nicks the server treats as chat moderators: message 106 at login; event 107 only from them. */
    final Set<String> moderators = new HashSet<String>(Collections.singleton("moder"));

    private final Map<Integer, Folk> folks = new HashMap<Integer, Folk>();
    /** Ids of the players who opened the chat, in the order they came. */
    private final Set<Integer> room = new LinkedHashSet<Integer>();
    private int lastMailId;
    private int lastGiftId;

    /** One player's social state. */
    static final class Folk {
        long mutedUntil;
        /** The minutes of the last event 107 against this player (0 = no end, -1 = a warning). */
        Integer muteMinutes;
        final List<Mail> mail = new ArrayList<Mail>();
        /** Relations this player set: target id → 1 friend, 2 enemy (neutral is no entry). */
        final Map<Integer, Byte> relations = new LinkedHashMap<Integer, Byte>();
        /** Event 56: the caption this player wrote for a friend or enemy. */
        final Map<Integer, String> notes = new HashMap<Integer, String>();
        final List<Gift> gifts = new ArrayList<Gift>();
        /** Visits: {login time, logout time or 0 while online}, newest last. */
        final List<long[]> visits = new ArrayList<long[]>();
    }

    static final class Mail {
        int id;
        int from;
        String fromName;
        String text;
        long time;
        boolean read;
    }

    static final class Gift {
        int id;
        long time;
        String from;
        String to;
        String text;
        int model;
    }

    public boolean handle(Session session, int event, Hashtable args) throws Exception {
        switch (event) {
        case 100: // the chat was opened
            openChat(session);
            return true;
        case 104: // 0 target (0 = everyone), 1 text
            say(session, ParamCodec.getInt(args, 0), ParamCodec.getString(args, 1));
            return true;
        case 107: // 0 0, 1 target, 2 minutes
            mute(session, ParamCodec.getInt(args, 1), ParamCodec.getInt(args, 2));
            return true;
        case 45: // the mail box
            listMail(session);
            return true;
        case 47: // 0 to, 1 text
            writeMail(session, ParamCodec.getInt(args, 0), ParamCodec.getString(args, 1));
            return true;
        case 48: // 0 mail id
            readMail(session, ParamCodec.getInt(args, 0));
            return true;
        case 50: // 0 mail id
            deleteMail(session, ParamCodec.getInt(args, 0));
            return true;
        case 18: // 0 target, 1 kind (1 friend, 2 enemy, 0 neutral)
            relate(session, ParamCodec.getInt(args, 0), ParamCodec.getByte(args, 1));
            return true;
        case 77: // 0 list (1 friends, 2 enemies)
            listRelations(session, ParamCodec.getInt(args, 0));
            return true;
        case 56: // 0 flag, 1 target, 2 caption
            note(session, ParamCodec.getInt(args, 1), ParamCodec.getString(args, 2));
            return true;
        case 57: // 0 the caption (phone number) a friend is invited at
            session.log("invitation to " + (ParamCodec.containsParam(args, 0) ? ParamCodec.getString(args, 0) : "nobody"));
            session.send(58, new Hashtable());
            return true;
        case 108: // 0 target
            visits(session, ParamCodec.getInt(args, 0));
            return true;
        case 122: // 0 target
            profile(session, ParamCodec.getInt(args, 0));
            return true;
        case 39: // 0 player (absent = one's own): the gifts received
            giftLog(session, ParamCodec.containsParam(args, 0) ? ParamCodec.getInt(args, 0) : session.player.id);
            return true;
        case 135: // 0 an entry of one's own gift log
            deleteGiftLog(session, ParamCodec.getInt(args, 0));
            return true;
        case 37: // 0 to, 1 item id, 2 text
            give(session, ParamCodec.getInt(args, 0), ParamCodec.getInt(args, 1), ParamCodec.getString(args, 2));
            return true;
        default:
            return false;
        }
    }

    // ---- hooks called by Login, GameServer and Places ----

    /** After message 3: a moderator learns it (106), waiting unread mail blinks the clock (51). */
    static void loggedIn(Session session) {
        session.server.part(Social.class).arrived(session);
    }

    /** The session closed: the player leaves the chat and the location. */
    static void loggedOut(Session session) {
        session.server.part(Social.class).left(session);
    }

    /** After message 71: the players at the location, and this player to them (message 7). */
    static void enteredLocation(Session session) {
        session.server.part(Social.class).meet(session);
    }

    /** Before the move to another location: the players at the old one lose this player. */
    static void leftLocation(Session session, int location) {
        session.server.part(Social.class).part(session, location);
    }

    private synchronized void arrived(Session session) {
        Player player = session.player;
        Folk folk = folk(player.id);
        folk.visits.add(new long[] { System.currentTimeMillis(), 0L });
        if (moderators.contains(player.nick)) {
            session.send(106, Session.table(0, (byte) 1, 1, 0));
        }
        for (Mail mail : folk.mail) {
            if (!mail.read) {
                session.send(51, Session.table(0, true));
                break;
            }
        }
    }

    private synchronized void left(Session session) {
        Player player = session.player;
        Folk folk = folk(player.id);
        if (!folk.visits.isEmpty()) {
            folk.visits.get(folk.visits.size() - 1)[1] = System.currentTimeMillis();
        }
        if (room.remove(player.id)) {
            for (Session other : inRoom(session.server)) {
                other.send(103, Session.table(0, player.id));
            }
        }
        part(session, player.location);
    }

    private synchronized void meet(Session session) {
        Player player = session.player;
        for (Session other : session.others()) {
            if (other.player.location == player.location) {
                session.send(7, here(player, other.player));
                other.send(7, here(other.player, player));
            }
        }
    }

    private synchronized void part(Session session, int location) {
        Player player = session.player;
        for (Session other : session.others()) {
            if (other.player.location == location) {
                other.send(7, Session.table(0, player.id, 1, player.name, 2, player.level, 3, false));
            }
        }
    }

    /** Message 7 adding who to viewer's players here: kind is viewer's relation to them. */
    private Hashtable here(Player viewer, Player who) {
        return Session.table(0, who.id, 1, who.name, 2, who.level, 3, true, 4, relation(viewer.id, who.id), 5, who.ghost);
    }

    // ---- chat ----

    private synchronized void openChat(Session session) {
        Player player = session.player;
        boolean entering = room.add(player.id);
        session.send(101, Session.table(0, HOST_ID, 1, HOST_NAME, 2, (byte) 0, 4, 0));
        for (Session other : inRoom(session.server)) {
            session.send(101, joined(other.player));
            if (entering && other != session) {
                other.send(101, joined(player));
            }
        }
    }

    private static Hashtable joined(Player player) {
        return Session.table(0, player.id, 1, player.name, 2, (byte) player.level, 4, 0);
    }

    /** The sessions whose player is in the chat room. */
    private List<Session> inRoom(GameServer server) {
        List<Session> sessions = new ArrayList<Session>();
        for (Session session : server.sessions()) {
            if (session.player != null && room.contains(session.player.id)) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    private synchronized void say(Session session, int target, String text) {
        Player player = session.player;
        Folk folk = folk(player.id);
        if (folk.mutedUntil > System.currentTimeMillis()) {
            String left = folk.mutedUntil == Long.MAX_VALUE ? "" : " " + minutesLeft(folk.mutedUntil);
            session.send(4, Session.table(0, session.text("Вам запрещено писать в чат" + left + " мин.",
                    "Sizga chatda yozish taqiqlangan" + left + " daq.")));
            return;
        }
        if (target == 0) {
            for (Session other : inRoom(session.server)) {
                other.send(105, Session.table(0, player.id, 1, 0, 2, (byte) 0, 3, text));
            }
            return;
        }
        Hashtable line = Session.table(0, player.id, 1, target, 2, (byte) 1, 3, text);
        session.send(105, line);
        for (Session other : session.others()) {
            if (other.player.id == target) {
                other.send(105, line);
            }
        }
    }

    private synchronized void mute(Session session, int target, int minutes) {
        Player player = session.player;
        if (!moderators.contains(player.nick)) {
            session.log("event 107 from a player who is no moderator: ignored");
            return;
        }
        Folk folk = folk(target);
        folk.muteMinutes = minutes;
        long now = System.currentTimeMillis();
        folk.mutedUntil = minutes > 0 ? now + minutes * 60000L : minutes == 0 ? Long.MAX_VALUE : 0L;
        session.log("mutes " + target + " for " + minutes + " min");
        for (Session other : session.server.sessions()) {
            if (other.player == null) {
                continue;
            }
            if (other.player.id == target) {
                String text = minutes < 0
                        ? other.text("Модератор предупреждает вас.", "Moderator sizni ogohlantiradi.")
                        : other.text("Модератор запретил вам писать в чат" + (minutes > 0 ? " на " + minutes + " мин." : "."),
                                "Moderator chatda yozishni taqiqladi" + (minutes > 0 ? ": " + minutes + " daq." : "."));
                other.send(4, Session.table(0, text));
            }
            if (room.contains(other.player.id) || other.player.location == locationOf(session, target)) {
                other.send(110, Session.table(0, target, 1, 0, 2, minutes));
            }
        }
    }

    private static int locationOf(Session session, int playerId) {
        Player player = session.server.world.byId(playerId);
        return player == null ? -1 : player.location;
    }

    private static long minutesLeft(long until) {
        return (until - System.currentTimeMillis() + 59999L) / 60000L;
    }

    // ---- mail ----

    private synchronized void listMail(Session session) {
        Player player = session.player;
        for (Mail mail : folk(player.id).mail) {
            session.send(46, Session.table(0, false, 1, mail.id, 2, mail.fromName, 3, mail.from, 4, mail.time,
                    5, mail.read, 6, relation(player.id, mail.from)));
        }
        session.send(46, Session.table(0, true));
    }

    private synchronized void writeMail(Session session, int to, String text) {
        Player player = session.player;
        Player receiver = session.server.world.byId(to);
        if (receiver == null) {
            session.send(4, Session.table(0, session.text("Нет такого игрока.", "Bunday o‘yinchi yo‘q.")));
            return;
        }
        Mail mail = new Mail();
        mail.id = ++lastMailId;
        mail.from = player.id;
        mail.fromName = player.name;
        mail.text = text;
        mail.time = System.currentTimeMillis();
        folk(to).mail.add(mail);
        session.log("mail " + mail.id + " to " + receiver.nick);
        for (Session other : session.server.sessions()) {
            if (other.player != null && other.player.id == to) {
                other.send(51, Session.table(0, true));
            }
        }
    }

    private synchronized void readMail(Session session, int id) {
        Mail mail = mail(session, id);
        if (mail == null) {
            session.send(49, Session.table(0, ""));
            return;
        }
        mail.read = true;
        session.send(49, Session.table(0, mail.text));
    }

    private synchronized void deleteMail(Session session, int id) {
        Mail mail = mail(session, id);
        if (mail != null) {
            folk(session.player.id).mail.remove(mail);
        }
    }

    private Mail mail(Session session, int id) {
        for (Mail mail : folk(session.player.id).mail) {
            if (mail.id == id) {
                return mail;
            }
        }
        return null;
    }

    // ---- relations ----

    private synchronized void relate(Session session, int target, byte kind) {
        Folk folk = folk(session.player.id);
        if (kind == 1 || kind == 2) {
            folk.relations.put(target, kind);
        } else {
            folk.relations.remove(target);
        }
    }

    private synchronized void listRelations(Session session, int mode) {
        Folk folk = folk(session.player.id);
        for (Map.Entry<Integer, Byte> relation : folk.relations.entrySet()) {
            Player other = session.server.world.byId(relation.getKey());
            if (relation.getValue() == mode && other != null) {
                String note = folk.notes.get(other.id);
                session.send(78, Session.table(0, false, 1, other.id, 2, mode, 3, other.name, 4, note == null ? "" : note,
                        5, (byte) (session.server.world.online(other.id) != null ? 1 : 0)));
            }
        }
        session.send(78, Session.table(0, true));
    }

    private synchronized void note(Session session, int target, String caption) {
        folk(session.player.id).notes.put(target, caption);
    }

    private byte relation(int viewer, int other) {
        Byte kind = folk(viewer).relations.get(other);
        return kind == null ? 0 : kind;
    }

    // ---- last seen ----

    private synchronized void visits(Session session, int target) {
        Player player = session.server.world.byId(target);
        if (player != null) {
            long now = System.currentTimeMillis();
            List<long[]> visits = folk(target).visits;
            for (int i = visits.size() - 1; i >= 0; i--) {
                long[] visit = visits.get(i);
                int ago = visit[1] == 0L ? 0 : (int) ((now - visit[1]) / 60000L);
                session.send(109, Session.table(0, false, 1, player.name, 2, ago, 3, visit[0]));
            }
        }
        session.send(109, Session.table(0, true));
    }

    // ---- profiles and gifts ----

    private synchronized void profile(Session session, int target) {
        Player player = session.server.world.byId(target);
        if (player == null) {
            session.send(123, Session.table(0, 0));
            return;
        }
        int[] models = new int[9];
        int weaponGroup = 0;
        synchronized (player) {
            for (Item item : player.inventory) {
                if (item.worn && item.type >= 1 && item.type <= 8) {
                    models[item.type] = item.model;
                    if (item.type == 7) {
                        weaponGroup = item.group;
                    }
                }
            }
        }
        Hashtable table = Session.table(0, player.id, 1, player.race, 2, player.sex == 0, 3, player.hp, 4, player.maxHp,
                5, player.level, 6, 0, 7, player.name, 8, player.hair, 9, player.exp, 10, player.expFrom, 11, player.expTo,
                20, weaponGroup);
        for (int slot = 1; slot <= 8; slot++) {
            Session.put(table, 11 + slot, models[slot]);
        }
        session.send(123, table);
    }

    private synchronized void giftLog(Session session, int playerId) {
        List<Gift> gifts = folk(playerId).gifts;
        for (int i = 0; i < gifts.size(); i++) {
            Gift gift = gifts.get(i);
            session.send(40, Session.table(0, gift.id, 1, gift.time, 2, gift.from, 3, gift.to, 4, gift.text,
                    5, gift.model, 6, i == gifts.size() - 1));
        }
        if (gifts.isEmpty()) {
            session.send(40, Session.table(0, 0, 1, 0L, 2, "", 3, "", 4, "", 5, 0, 6, true));
        }
    }

    private synchronized void deleteGiftLog(Session session, int id) {
        List<Gift> gifts = folk(session.player.id).gifts;
        boolean found = false;
        for (int i = 0; i < gifts.size(); i++) {
            if (gifts.get(i).id == id) {
                gifts.remove(i);
                found = true;
                break;
            }
        }
        session.send(136, Session.table(0, id, 1, found));
    }

    /** Event 37: the item leaves the giver's inventory (35, then 38 back) and reaches the receiver's (31). */
    private synchronized void give(Session session, int to, int itemId, String text) {
        Player giver = session.player;
        Player receiver = session.server.world.byId(to);
        Item item = giver.item(itemId);
        if (receiver == null || receiver == giver || item == null || item.type != 10) {
            session.send(4, Session.table(0, session.text("Подарок не отправлен.", "Sovg‘a yuborilmadi.")));
            return;
        }
        synchronized (giver) {
            giver.inventory.remove(item);
        }
        item.worn = false;
        synchronized (receiver) {
            receiver.inventory.add(item);
        }
        Gift gift = new Gift();
        gift.id = ++lastGiftId;
        gift.time = System.currentTimeMillis();
        gift.from = giver.name;
        gift.to = receiver.name;
        gift.text = text;
        gift.model = item.model;
        folk(receiver.id).gifts.add(gift);
        session.log("gift " + item.name + " to " + receiver.nick + ": " + text);
        session.send(35, Session.table(0, item.id, 1, item.count, 2, true));
        session.send(38, new Hashtable());
        for (Session other : session.others()) {
            if (other.player.id == receiver.id) {
                other.send(31, item.toTable());
                other.send(20, Session.table(0, giver.name + ": " + text));
            }
        }
    }

    // ---- state ----

    private Folk folk(int playerId) {
        Folk folk = folks.get(playerId);
        if (folk == null) {
            folk = new Folk();
            folks.put(playerId, folk);
        }
        return folk;
    }
}
