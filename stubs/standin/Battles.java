/*
 * Stand-in game server (not the real one, which we do not have): arena battles: the battle list,
 * creating and joining, the lobby, rounds and the result. The server has one fighter of its own
 * (the gladiator): it keeps a battle of its own open in the list and joins the second side of a
 * battle a player creates; monsters of Places fight the same way (fightMonster).
 *
 * Rules of a round: every fighter picks an attack kind 1..3 (a player with event 92, the
 * server's fighters in turn 1, 2, 3, ...) and hits the first living fighter of the other side;
 * a hit is blocked when the target picked the same kind. A player's hit takes 4 + 3 × level,
 * the gladiator's 2 + 2 × level, a monster's its own damage. A bag item (goods) heals up to 15
 * before the hits. The side that still stands wins: money 10 × and experience 20 × the levels
 * it beat. A player's health comes back at 1 a second outside battles, as the client counts it.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ParamCodec;

final class Battles implements Part {
    /** Pause before the gladiator joins a new battle, and before a full lobby starts. */
    static long joinDelay = 1500, startDelay = 2500;
    /** Time a player has for a move (the client's countdown). */
    static long moveTime = 30000;
    static final int BAG_USES = 3, HEAL = 15;

    private final Map<Integer, Battle> battles = new HashMap<Integer, Battle>();
    private final Map<Integer, Long> hpTimes = new HashMap<Integer, Long>();
    private final Timer timer = new Timer("standin-battles", true);
    private int lastBattleId, lastFighterId = 1000000;

    /** One card: a player (session set) or a fighter of the server (beast > 0 for a monster). */
    static final class Fighter {
        int id, level, hp, maxHp, damage, side, beast, kind, bagUses = BAG_USES, itemId;
        String name;
        Session session;
        boolean female, moved;
        byte race = 1, hair;
        int[] parts = new int[8];
    }

    static final class Battle {
        int id, from, to, teamSize, round;
        String creator;
        boolean started, over;
        final List<Fighter> fighters = new ArrayList<Fighter>();
        TimerTask pending;
    }

    public boolean handle(Session session, int event, Hashtable args) throws Exception {
        switch (event) {
        case 82:
            list(session);
            return true;
        case 80:
            create(session, ParamCodec.getInt(args, 0), ParamCodec.getInt(args, 1), ParamCodec.getInt(args, 2));
            return true;
        case 84:
            join(session, ParamCodec.getInt(args, 0));
            return true;
        case 87:
            leave(session, ParamCodec.getInt(args, 0));
            return true;
        case 92:
            move(session, ParamCodec.getInt(args, 0), ParamCodec.getInt(args, 1), ParamCodec.getInt(args, 2));
            return true;
        default:
            return false;
        }
    }

    /**
     * Event 76 of Places (a monster attacked): a battle of the player against the monster, which
     * opens at once (81 session, 85 own card, 86 the monster's, then the start 89…). beast is the
     * beasts.xml id, damage what one of its hits takes.
     */
    static void fightMonster(Session session, int beast, String name, int level, int maxHp, int damage) {
        Battles battles = session.server.part(Battles.class);
        synchronized (battles) {
            if (battles.battleOf(session.player.id) != null) {
                session.send(4, Session.table(0, session.text("Вы уже в бою", "Siz allaqachon jangdasiz")));
                return;
            }
            Battle battle = battles.newBattle(session.player.name, level, level, 1);
            Fighter monster = battles.serverFighter(name, level, maxHp, damage, 1);
            monster.beast = beast;
            session.send(81, Session.table(0, battle.id));
            battles.add(battle, battles.playerFighter(session, 0));
            battles.add(battle, monster);
            battles.start(battle);
        }
    }

    // Event 82 → one 83 per battle still waiting for fighters; the gladiator's own one first.
    private synchronized void list(Session session) {
        boolean own = false;
        for (Battle battle : battles.values()) {
            own |= !battle.started && battle.fighters.size() == 1 && battle.fighters.get(0).session == null;
        }
        if (!own) {
            Battle battle = newBattle("Gladiator", 1, 99, 1);
            add(battle, serverFighter("Gladiator", 1, 20, 4, 0));
        }
        for (Battle battle : battles.values()) {
            if (!battle.started && battle.fighters.size() < 2 * battle.teamSize) {
                Fighter first = battle.fighters.get(0);
                session.send(83, Session.table(0, battle.id, 1, battle.from, 2, battle.to, 3, battle.teamSize,
                        4, battle.fighters.size(), 5, 2 * battle.teamSize, 6, battle.creator, 7, (int) first.race,
                        8, first.level));
            }
        }
    }

    // Event 80 {from, to, team size, building} → 81 {session} and the creator's card (85); the
    // gladiator joins the other side when the levels let it.
    private synchronized void create(Session session, int from, int to, int teamSize) {
        if (battleOf(session.player.id) != null || from < 1 || to < from || teamSize < 1) {
            session.send(81, Session.table(0, 0));
            session.send(4, Session.table(0, session.text("Такой бой создать нельзя", "Bunday jang tuzib bo‘lmaydi")));
            return;
        }
        final Battle battle = newBattle(session.player.name, from, to, teamSize);
        session.send(81, Session.table(0, battle.id));
        add(battle, playerFighter(session, 0));
        final int level = Math.max(from, Math.min(to, session.player.level));
        later(battle, joinDelay, new Runnable() {
            public void run() {
                add(battle, serverFighter("Gladiator", level, 10 + 10 * level, 2 + 2 * level, 1));
            }
        });
    }

    // Event 84 {session, 2} → 85 {session, side, error, team size}: 2 level out of range, 3 full,
    // 5 already in a battle, 1 no such battle (the client drops its row).
    private synchronized void join(Session session, int id) {
        Battle battle = battles.get(id);
        Player player = session.player;
        int error = 0;
        if (battleOf(player.id) != null) {
            error = 5;
        } else if (battle == null || battle.started) {
            error = 1;
        } else if (player.level < battle.from || player.level > battle.to) {
            error = 2;
        } else if (battle.fighters.size() >= 2 * battle.teamSize) {
            error = 3;
        }
        if (error != 0) {
            session.send(85, Session.table(0, id, 1, 0, 2, error, 3, 0));
            return;
        }
        add(battle, playerFighter(session, count(battle, 1) < count(battle, 0) ? 1 : count(battle, 0) < battle.teamSize ? 0 : 1));
    }

    // Event 87 {session}: out of the lobby (88 to the others), or out of a running battle, which
    // then goes on without the player.
    private synchronized void leave(Session session, int id) {
        Battle battle = battles.get(id);
        Fighter fighter = battle == null ? null : fighter(battle, session.player.id);
        if (fighter == null) {
            return;
        }
        session.log("leaves battle " + id);
        if (battle.started) {
            fighter.session = null;
            fighter.hp = 0;
            session.player.hp = 0;
            hpTimes.put(session.player.id, System.currentTimeMillis());
            resolveIfReady(battle);
            return;
        }
        battle.fighters.remove(fighter);
        for (Fighter other : humans(battle)) {
            other.session.send(88, Session.table(0, id, 1, fighter.id));
        }
        if (humans(battle).isEmpty()) {
            close(battle);
        }
    }

    // Event 92 {session, kind 1..3, item id or 0}.
    private synchronized void move(Session session, int id, int kind, int itemId) {
        Battle battle = battles.get(id);
        Fighter fighter = battle == null ? null : fighter(battle, session.player.id);
        if (fighter == null || !battle.started || battle.over || fighter.moved || fighter.hp <= 0) {
            return;
        }
        fighter.kind = kind;
        fighter.itemId = itemId;
        fighter.moved = true;
        resolveIfReady(battle);
    }

    // --- lobby ------------------------------------------------------------------------------

    private Battle newBattle(String creator, int from, int to, int teamSize) {
        Battle battle = new Battle();
        battle.id = ++lastBattleId;
        battle.creator = creator;
        battle.from = from;
        battle.to = to;
        battle.teamSize = teamSize;
        battles.put(battle.id, battle);
        return battle;
    }

    private Fighter playerFighter(Session session, int side) {
        Player player = session.player;
        Fighter fighter = new Fighter();
        fighter.id = player.id;
        fighter.session = session;
        fighter.name = player.name;
        fighter.level = player.level;
        fighter.maxHp = player.maxHp;
        fighter.damage = 4 + 3 * player.level;
        fighter.side = side;
        fighter.female = player.sex != 0;
        fighter.race = player.race;
        fighter.hair = player.hair;
        synchronized (player) {
            for (Item item : player.inventory) {
                if (item.worn && item.type >= 1 && item.type <= 8) {
                    fighter.parts[item.type - 1] = item.model;
                }
            }
        }
        return fighter;
    }

    private Fighter serverFighter(String name, int level, int maxHp, int damage, int side) {
        Fighter fighter = new Fighter();
        fighter.damage = damage;
        fighter.id = ++lastFighterId;
        fighter.name = name;
        fighter.level = level;
        fighter.hp = maxHp;
        fighter.maxHp = maxHp;
        fighter.side = side;
        fighter.hair = 1;
        fighter.parts[6] = 1;
        return fighter;
    }

    /** A fighter enters a lobby: its card to the humans there (85 for a player itself, else 86). */
    private synchronized void add(final Battle battle, Fighter fighter) {
        if (!battles.containsKey(battle.id) || battle.started) {
            return;
        }
        battle.fighters.add(fighter);
        for (Fighter human : humans(battle)) {
            if (human == fighter) {
                human.session.send(85, Session.table(0, battle.id, 1, fighter.side, 2, 0, 3, battle.teamSize));
                for (Fighter other : battle.fighters) {
                    if (other != fighter) {
                        human.session.send(86, card86(battle, other));
                    }
                }
            } else {
                human.session.send(86, card86(battle, fighter));
            }
        }
        if (count(battle, 0) == battle.teamSize && count(battle, 1) == battle.teamSize && battle.fighters.size() > 1
                && fighter.beast == 0) {
            later(battle, startDelay, new Runnable() {
                public void run() {
                    start(battle);
                }
            });
        }
    }

    // 86: 0 session, 1 side, 2 0, 3 id, 4 level, 5 name, 6 gender, 7 max health.
    private static Hashtable card86(Battle battle, Fighter fighter) {
        return Session.table(0, battle.id, 1, fighter.side, 2, 0, 3, fighter.id, 4, fighter.level, 5, fighter.name,
                6, !fighter.female, 7, fighter.maxHp);
    }

    // --- the battle -------------------------------------------------------------------------

    // 89 {session, battle back 1..2, bag uses}, every card (90), then the first round (91).
    private synchronized void start(Battle battle) {
        if (battle.started || !battles.containsKey(battle.id)) {
            return;
        }
        battle.started = true;
        for (Fighter fighter : humans(battle)) {
            fighter.hp = hp(fighter.session.player);
        }
        for (Fighter human : humans(battle)) {
            human.session.log("battle " + battle.id + " starts");
            human.session.send(89, Session.table(0, battle.id, 1, battle.id % 2 + 1, 2, BAG_USES));
            for (Fighter fighter : battle.fighters) {
                human.session.send(90, card90(battle, fighter, fighter.side == human.side ? 0 : 1));
            }
        }
        nextRound(battle);
    }

    // 90: 0 session, 1 line (0 = the viewer's side), 2 id, 3 name, 4 level, 5 gender, 6 body,
    // 7 hair, 8 health, 9 max health, 10-17 models of the eight parts, 18, 19 beast?, 20 beast,
    // 21 frame, 22 direction.
    private static Hashtable card90(Battle battle, Fighter f, int line) {
        Hashtable card = Session.table(0, battle.id, 1, line, 2, f.id, 3, f.name, 4, f.level, 5, !f.female,
                6, (int) f.race, 7, (int) f.hair, 8, f.hp, 9, f.maxHp, 18, false, 19, f.beast > 0, 21, 0, 22, 0);
        for (int i = 0; i < 8; i++) {
            Session.put(card, 10 + i, f.parts[i]);
        }
        if (f.beast > 0) {
            Session.put(card, 20, f.beast);
        }
        return card;
    }

    // 91 to every living player: its own card (may move) and the enemy it faces (health).
    private void nextRound(final Battle battle) {
        battle.round++;
        for (Fighter fighter : battle.fighters) {
            fighter.moved = false;
            fighter.itemId = 0;
            fighter.kind = fighter.session == null ? (battle.round - 1) % 3 + 1 : 0;
        }
        for (Fighter human : humans(battle)) {
            Fighter enemy = target(battle, human);
            human.session.send(91, Session.table(0, battle.id, 1, human.id, 2, human.hp > 0, 3, human.hp, 4, human.maxHp));
            human.session.send(91, Session.table(0, battle.id, 1, enemy.id, 2, false, 3, enemy.hp, 4, enemy.maxHp));
        }
        final int round = battle.round;
        later(battle, moveTime, new Runnable() {
            public void run() {
                if (battle.round == round && !battle.over) {
                    resolve(battle);
                }
            }
        });
    }

    private void resolveIfReady(Battle battle) {
        for (Fighter human : humans(battle)) {
            if (human.hp > 0 && !human.moved) {
                return;
            }
        }
        resolve(battle);
    }

    // Items first, then the hits in card order (93 each), dead cards (95), then 94 or 91.
    private void resolve(Battle battle) {
        if (battle.pending != null) {
            battle.pending.cancel();
            battle.pending = null;
        }
        List<Hashtable> hits = new ArrayList<Hashtable>();
        for (Fighter f : battle.fighters) {
            if (f.hp > 0 && f.itemId != 0 && f.session != null) {
                useItem(battle, f, hits);
            }
        }
        List<Fighter> dead = new ArrayList<Fighter>();
        for (Fighter f : battle.fighters) {
            Fighter target = target(battle, f);
            if (f.hp <= 0 || target == null || f.kind < 1) {
                continue;
            }
            boolean blocked = f.kind == target.kind && target.hp > 0;
            int damage = blocked ? 0 : Math.min(target.hp, f.damage);
            target.hp -= damage;
            // 93: 0 session, 1 actor, 2 target, 3 attack kind, 4 outcome (0 hit, 1 blocked),
            // 5 damage, 6 super, 7 heal, 8 item, 9/10 effects.
            hits.add(Session.table(0, battle.id, 1, f.id, 2, target.id, 3, f.kind, 4, blocked ? 1 : 0, 5, damage, 6, false));
            if (target.hp <= 0) {
                dead.add(target);
            }
        }
        for (Fighter human : humans(battle)) {
            for (Hashtable hit : hits) {
                human.session.send(93, hit);
            }
            for (Fighter f : dead) {
                human.session.send(95, Session.table(0, f.id, 1, 0, 2, 0, 3, false, 4, false, 5, true));
            }
        }
        for (Fighter f : humans(battle)) {
            f.session.player.hp = f.hp;
            hpTimes.put(f.id, System.currentTimeMillis());
        }
        if (alive(battle, 0) && alive(battle, 1)) {
            nextRound(battle);
        } else {
            end(battle, alive(battle, 0) ? 0 : 1);
        }
    }

    // A bag item (goods the player owns): one fewer (36), and health back (93 with key 8).
    private void useItem(Battle battle, Fighter f, List<Hashtable> hits) {
        Player player = f.session.player;
        Item item = player.item(f.itemId);
        if (item == null || item.type != 9 || item.count <= 0 || f.bagUses <= 0) {
            return;
        }
        f.bagUses--;
        item.count--;
        if (item.count == 0) {
            synchronized (player) {
                player.inventory.remove(item);
            }
        }
        f.session.send(36, Session.table(0, item.id, 1, item.count));
        int heal = Math.min(HEAL, f.maxHp - f.hp);
        f.hp += heal;
        Fighter target = target(battle, f);
        hits.add(Session.table(0, battle.id, 1, f.id, 2, target == null ? 0 : target.id, 3, 1, 4, 0, 5, 0, 6, false,
                7, heal, 8, true, 9, 1, 10, 0));
    }

    // 94 {session, won, money, experience}, the new level values (97) and the health (22); Account
    // keeps the battle for the own-character logs.
    private void end(Battle battle, int winner) {
        battle.over = true;
        int beaten = 0;
        for (Fighter f : battle.fighters) {
            if (f.side != winner) {
                beaten += f.level;
            }
        }
        for (Fighter human : humans(battle)) {
            Player player = human.session.player;
            boolean won = human.side == winner;
            if (won) {
                player.money += 10 * beaten;
                player.exp += 20 * beaten;
                while (player.exp >= player.expTo) {
                    player.level++;
                    player.maxHp += 10;
                    player.expFrom = player.expTo;
                    player.expTo *= 2;
                }
                human.session.send(94, Session.table(0, battle.id, 1, true, 2, 10 * beaten, 3, 20 * beaten));
            } else {
                human.session.send(94, Session.table(0, battle.id, 1, false));
            }
            Fighter other = target(battle, human);
            Account.battleEnded(human.session, other.beast, other.name, won, won ? 10 * beaten : 0, won ? 20 * beaten : 0);
            human.session.log("battle " + battle.id + (won ? " won" : " lost") + ": money " + player.money + ", exp "
                    + player.exp + ", hp " + player.hp);
            human.session.send(97, Session.table(0, (int) player.level, 1, player.maxHp, 2, player.expFrom, 3, player.expTo));
            human.session.send(22, Session.table(0, player.hp, 1, player.maxHp, 2, false));
        }
        close(battle);
    }

    // --- helpers ----------------------------------------------------------------------------

    /** Runs the task later under this part's lock (one pending task per battle). */
    private void later(final Battle battle, long delay, final Runnable task) {
        if (battle.pending != null) {
            battle.pending.cancel();
        }
        battle.pending = new TimerTask() {
            public void run() {
                synchronized (Battles.this) {
                    battle.pending = null;
                    task.run();
                }
            }
        };
        timer.schedule(battle.pending, delay);
    }

    private void close(Battle battle) {
        if (battle.pending != null) {
            battle.pending.cancel();
            battle.pending = null;
        }
        battles.remove(battle.id);
    }

    /** The player's health now: what the server last kept, plus 1 a second up to the maximum. */
    private int hp(Player player) {
        Long since = hpTimes.get(player.id);
        if (since != null) {
            player.hp = (int) Math.min(player.maxHp, player.hp + (System.currentTimeMillis() - since) / 1000);
        }
        hpTimes.put(player.id, System.currentTimeMillis());
        return player.hp;
    }

    private Battle battleOf(int playerId) {
        for (Battle battle : battles.values()) {
            Fighter f = fighter(battle, playerId);
            if (f != null && f.session != null) {
                return battle;
            }
        }
        return null;
    }

    private static Fighter fighter(Battle battle, int id) {
        for (Fighter f : battle.fighters) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    private static List<Fighter> humans(Battle battle) {
        List<Fighter> humans = new ArrayList<Fighter>();
        for (Fighter f : battle.fighters) {
            if (f.session != null) {
                humans.add(f);
            }
        }
        return humans;
    }

    /** The first living fighter of the other side (or the first of it when none lives). */
    private static Fighter target(Battle battle, Fighter f) {
        Fighter first = null;
        for (Fighter other : battle.fighters) {
            if (other.side != f.side) {
                if (other.hp > 0) {
                    return other;
                }
                if (first == null) {
                    first = other;
                }
            }
        }
        return first;
    }

    private static int count(Battle battle, int side) {
        int n = 0;
        for (Fighter f : battle.fighters) {
            n += f.side == side ? 1 : 0;
        }
        return n;
    }

    private static boolean alive(Battle battle, int side) {
        for (Fighter f : battle.fighters) {
            if (f.side == side && f.hp > 0) {
                return true;
            }
        }
        return false;
    }
}
