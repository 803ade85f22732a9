/*
 * Stand-in game server (not the real one, which we do not have): own character stats, logs and paged info, the SMS catalogue and confirmation, the password change.
 * Screen 17's logs: the rewards (event 27 → 28) and the battles per opponent (139 → 140) are what
 * Battles reported through battleEnded; the gift log (39, 135) is Social's. Screen 23's pages
 * (25 → 26) describe the combination of each level, one quest (21) per page pushed at log in.
 * The SMS catalogue (44, 59) is pushed at log in; an SMS the client reports (event 14) is logged
 * and credits nothing: the billing side answers unpaid.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ParamCodec;

final class Account implements Part {
    /** The number the catalogue's SMS go to. */
    static final String SMS_NUMBER = "7255";
    static final String SMS_PREFIX = "GAME";
    /** Pages of screen 23 pushed at log in at least (the client shows one per level). */
    static final int PAGES = 20;

    /** One reward (message 28): won in a battle. */
    static final class Reward {
        int id;
        long time;
        String from;
        String text;
        int icon;
    }

    private final Map<Integer, List<Reward>> rewards = new HashMap<Integer, List<Reward>>();
    /** Per player: opponent (beast id, 0 = players) → {won, fought}. */
    private final Map<Integer, Map<Integer, int[]>> tallies = new HashMap<Integer, Map<Integer, int[]>>();
    private int lastRewardId;

    public boolean handle(Session session, int event, Hashtable args) throws Exception {
        switch (event) {
        case 27: // the own rewards log
            rewardLog(session);
            return true;
        case 139: // 0 player (absent = one's own): the battles log
            battleLog(session, ParamCodec.containsParam(args, 0) ? ParamCodec.getInt(args, 0) : session.player.id);
            return true;
        case 25: // 0 page
            page(session, ParamCodec.getInt(args, 0));
            return true;
        case 14: // 0 group, 1 "prefix body": the client sent the SMS
            session.log("SMS reported: group " + ParamCodec.getInt(args, 0) + ", \"" + ParamCodec.getString(args, 1)
                    + "\"; billing: unpaid, nothing credited (money " + session.player.money + ")");
            return true;
        case 52: // 0 group: about a catalogue entry
            about(session, ParamCodec.getInt(args, 0));
            return true;
        case 130: // 0 old password, 1 new password
            changePassword(session, ParamCodec.getString(args, 0), ParamCodec.getString(args, 1));
            return true;
        default:
            return false;
        }
    }

    // ---- hooks: Login after message 3, Battles at the end of a battle ----

    /** After message 3: the SMS catalogue (44 with a category, 59 without) and the level pages (21). */
    static void loggedIn(Session session) {
        Player player = session.player;
        for (Object[] entry : catalogue(session)) {
            Hashtable table = Session.table(0, entry[0], 1, entry[1], 2, SMS_NUMBER, 3, SMS_PREFIX,
                    4, entry[2] + " " + player.id, 5, entry[3]);
            if (entry[4] == null) {
                session.send(59, table);
            } else {
                session.send(44, Session.put(Session.put(Session.put(table, 6, entry[4]), 7, entry[5]), 8, (byte) 1));
            }
        }
        for (int level = 1; level <= Math.max(PAGES, player.level); level++) {
            session.send(21, Session.table(0, level, 1, player.level >= level, 2, combination(level)));
        }
    }

    /** A battle ended for this player: beast is the opponent's (0 = players), money and exp what it won. */
    static void battleEnded(Session session, int beast, String opponent, boolean won, int money, int exp) {
        session.server.part(Account.class).record(session.player, beast, opponent, won, money, exp);
    }

    private synchronized void record(Player player, int beast, String opponent, boolean won, int money, int exp) {
        Map<Integer, int[]> tally = tallies.get(player.id);
        if (tally == null) {
            tally = new LinkedHashMap<Integer, int[]>();
            tallies.put(player.id, tally);
        }
        int[] count = tally.get(beast);
        if (count == null) {
            count = new int[2];
            tally.put(beast, count);
        }
        count[0] += won ? 1 : 0;
        count[1]++;
        if (won) {
            Reward reward = new Reward();
            reward.id = ++lastRewardId;
            reward.time = System.currentTimeMillis();
            reward.from = opponent;
            reward.text = "+" + money + " / +" + exp;
            // the client loads icons_reward entry 4 itself (0-7): the beast's, 0 for players
            reward.icon = beast > 0 && beast <= 8 ? beast - 1 : 0;
            List<Reward> list = rewards.get(player.id);
            if (list == null) {
                list = new ArrayList<Reward>();
                rewards.put(player.id, list);
            }
            list.add(reward);
        }
    }

    // ---- screen 17: the logs ----

    // 28: 0 id, 1 time, 2 from, 3 text, 4 reward icon entry, 5 last; an empty log is one {0 0, last}.
    private synchronized void rewardLog(Session session) {
        List<Reward> list = rewards.get(session.player.id);
        if (list == null || list.isEmpty()) {
            session.send(28, Session.table(0, 0, 1, 0L, 2, "", 3, "", 4, 0, 5, true));
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Reward r = list.get(i);
            session.send(28, Session.table(0, r.id, 1, r.time, 2, r.from, 3, r.text, 4, r.icon, 5, i == list.size() - 1));
        }
    }

    // 140: 0 won, 1 fought, 2 beast (icon), 3 status (1 = the row of the battles against players,
    // which has no beast; the client keeps a row with a beast or a status), 4 last.
    private synchronized void battleLog(Session session, int playerId) {
        Map<Integer, int[]> tally = tallies.get(playerId);
        if (tally == null || tally.isEmpty()) {
            session.send(140, Session.table(0, 0, 1, 0, 2, 0, 3, 0, 4, true));
            return;
        }
        int left = tally.size();
        for (Map.Entry<Integer, int[]> e : tally.entrySet()) {
            int beast = e.getKey();
            session.send(140, Session.table(0, e.getValue()[0], 1, e.getValue()[1], 2, beast, 3, beast == 0 ? 1 : 0, 4, --left == 0));
        }
    }

    // ---- screen 23: one page per level ----

    /** The punches (0-2, punch.pak icons) of the level's combination. */
    static int[] combination(int level) {
        int[] punches = new int[2 + (level - 1) % 4];
        for (int i = 0; i < punches.length; i++) {
            punches[i] = (level + i * 2) % 3;
        }
        return punches;
    }

    private void page(Session session, int level) {
        String[] names = { session.text("удар", "zarba"), session.text("блок", "himoya"), session.text("выпад", "hamla") };
        StringBuilder text = new StringBuilder(session.text("Уровень ", "Daraja ") + level + ": ");
        int[] punches = combination(level);
        for (int i = 0; i < punches.length; i++) {
            text.append(i > 0 ? ", " : "").append(names[punches[i]]);
        }
        text.append(".\n").append(session.player.level >= level
                ? session.text("Комбинация открыта.", "Kombinatsiya ochiq.")
                : session.text("Откроется на уровне ", "Ochiladi: daraja ") + level + ".");
        session.send(26, Session.table(0, text.toString()));
    }

    // ---- screen 24: the SMS catalogue ----

    /** {index, title, body, group, category code or null (message 59), category name}. */
    private static Object[][] catalogue(Session session) {
        return new Object[][] {
            { 1, session.text("100 монет", "100 tanga"), "COINS", 1, 1, session.text("Монеты", "Tangalar") },
            { 2, session.text("Премиум на 30 дней", "Premium 30 kun"), "PREM", 2, 2, session.text("Премиум", "Premium") },
            { 3, session.text("Поддержка", "Yordam"), "HELP", 3, null, null },
        };
    }

    // 52 → 53: the entry's lines (the client clears busy and shows them).
    private void about(Session session, int group) {
        for (Object[] entry : catalogue(session)) {
            if (entry[3].equals(group)) {
                session.send(53, Session.table(0, new String[] { (String) entry[1],
                        "SMS " + SMS_NUMBER + ": " + SMS_PREFIX + " " + entry[2] + " " + session.player.id }));
                return;
            }
        }
        session.send(4, Session.table(0, session.text("Нет такой услуги.", "Bunday xizmat yo‘q.")));
    }

    // ---- screen 36 ----

    private void changePassword(Session session, String old, String fresh) {
        Player player = session.player;
        if (!player.password.equals(old)) {
            session.send(4, Session.table(0, session.text("Неверный старый пароль.", "Eski parol noto‘g‘ri.")));
            return;
        }
        player.password = fresh;
        session.log("password changed");
        session.send(131, new Hashtable());
    }
}
