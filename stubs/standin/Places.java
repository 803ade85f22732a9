/*
 * Stand-in game server (not the real one, which we do not have): locations and travel, shops, repair and sale, inventory, monsters, NPC and picture buildings.
 * The world is small and fixed: a town and a forest joined by one road. The player's money and
 * things live in Player (S); every change here is what the client asked for.
 */
package standin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ParamCodec;

final class Places implements Part {

    /** How long a player stays in a location before the road is open again (the client's rule). */
    static final long TRAVEL_PAUSE = 30000L;

    // Locations: id, music type (sounds.xml <type id>), name, top picture (loc_menu_topN.pak),
    // buildings, exits. Icon ids are 1-based entries of icons_buildings/icons_locates.
    static final Location[] LOCATIONS = {
        new Location(1, 1, "Town", 1, new Building[] {
            new Building(11, "Armourer", 3), new Building(12, "Smithy", 4), new Building(13, "Cellar", 6),
            new Building(14, "Arena", 2), new Building(15, "Herbalist", 9), new Building(16, "Gallery", 12),
            new Building(17, "Temple", 5) },
            new Exit[] { new Exit(2, "Road to the forest", 2) }),
        new Location(2, 1, "Forest", 2, new Building[] {
            new Building(21, "Trader", 3), new Building(22, "Lair", 6), new Building(23, "Glade", 8) },
            new Exit[] { new Exit(1, "Road to the town", 1) }),
    };

    // Goods: shop building, shop entry id (message 61 key 7), price (key 8), the item sold.
    static final List<Good> GOODS = new ArrayList<Good>();
    // Monsters: building, id (= beast model, 1..8 in beasts.xml), name, level, damage, hp.
    static final List<Monster> MONSTERS = new ArrayList<Monster>();

    static {
        good(11, 101, 40, 1, 1, "Leather armour", 40, 40, 1);
        good(11, 102, 20, 2, 1, "Cap", 30, 30, 1);
        good(11, 103, 60, 7, 1, "Sword", 50, 50, 1);
        good(11, 104, 25, 7, 2, "Worn sword", 10, 50, 1);
        good(11, 105, 50, 8, 1, "Shield", 40, 40, 2);
        good(11, 106, 10, 9, 1, "Elixir", 0, 0, 1);
        good(11, 107, 5, 10, 1, "Flower", 0, 0, 1);
        good(11, 108, 15, 12, 1, "Scroll", 0, 0, 1);
        good(21, 201, 30, 3, 1, "Leggings", 30, 30, 1);
        good(21, 202, 25, 4, 1, "Boots", 30, 30, 1);
        good(15, 151, 5, 9, 2, "Herb tea", 0, 0, 1);
        good(15, 152, 3, 9, 3, "Bread", 0, 0, 1);
        MONSTERS.add(new Monster(13, 3, "Rat", 1, 2, 10));
        MONSTERS.add(new Monster(22, 1, "Wolf", 2, 4, 30));
        MONSTERS.add(new Monster(22, 2, "Boar", 3, 6, 45));
    }

    public boolean handle(Session session, int event, Hashtable args) throws Exception {
        Player player = session.player;
        if (player == null) {
            return false;
        }
        switch (event) {
        case 33: // put on / take off: 0 item id, 1 on
            wear(player, ParamCodec.getInt(args, 0), ParamCodec.getBoolean(args, 1));
            return true;
        case 34: // discard: 0 item id, 1 amount
            discard(session, ParamCodec.getInt(args, 0), ParamCodec.getInt(args, 1));
            return true;
        case 42: // the temple, the only building a ghost may enter: brought back to life
            player.ghost = false;
            player.hp = player.maxHp;
            session.send(22, Session.table(0, player.hp, 1, player.maxHp, 2, false));
            session.send(43, Session.table(0, false));
            return true;
        case 60: // shop category: 0 building, 1 category code
            sendGoods(session, 61, ParamCodec.getInt(args, 0), ParamCodec.getByte(args, 1));
            return true;
        case 62: // buy: 0 shop entry id, 1 building
        case 129:
            buy(session, ParamCodec.getInt(args, 0), ParamCodec.getInt(args, 1));
            return true;
        case 63: // entering a shop: its categories
            session.send(64, Session.table(0, categories(ParamCodec.getInt(args, 0))));
            return true;
        case 65: // entering the smithy: repair price and sale price of every piece of equipment
            sendRepairList(session, equipment(player));
            return true;
        case 67: // sell: 0 building, 1 item id
            sell(session, ParamCodec.getInt(args, 1));
            return true;
        case 69: // repair: 0 building, 1 item id, 2 the price the client showed
            repair(session, ParamCodec.getInt(args, 1));
            return true;
        case 72: // travel: 0 exit (= the location it leads to)
            travel(session, ParamCodec.getInt(args, 0));
            return true;
        case 73: // the monsters of a building, then the end of the list
            int building = ParamCodec.getInt(args, 0);
            for (Monster monster : MONSTERS) {
                if (monster.building == building) {
                    session.send(74, Session.table(0, monster.id, 1, monster.name, 2, monster.level));
                }
            }
            session.send(75, new Hashtable());
            return true;
        case 76: // attack: 0 0, 1 monster id, 2 building
            attack(session, ParamCodec.getInt(args, 1));
            return true;
        case 120: // a monster's card
            Monster monster = monster(ParamCodec.getInt(args, 0));
            session.send(121, monster == null ? Session.table(0, 0) : Session.table(0, monster.id, 1, monster.level,
                    2, monster.damage, 3, monster.hp, 4, monster.hp, 5, 0, 6, 0, 7, monster.name));
            return true;
        case 124: // the herbalist: options, then the greeting
        case 132: // an option of the herbalist's: 0 building, 1 choice
            talk(session, event == 124 ? 0 : ParamCodec.getInt(args, 1));
            return true;
        case 127: // the herbalist's goods
            sendGoods(session, 128, ParamCodec.getInt(args, 0), -1);
            return true;
        case 137: // the gallery: background 1 and its animated part 1
            session.send(138, Session.table(0, true, 1, 1, 2, 1));
            return true;
        default:
            return false;
        }
    }

    /** Message 71 for the player's location (Login calls it after event 5; travel after event 72). */
    static void sendLocation(Session session) throws Exception {
        Player player = session.player;
        Location location = location(player.location);
        Hashtable[] buildings = new Hashtable[location.buildings.length];
        for (int i = 0; i < buildings.length; i++) {
            Building b = location.buildings[i];
            buildings[i] = Session.table(0, b.id, 1, b.name, 2, (byte) b.slot);
        }
        Hashtable[] exits = new Hashtable[location.exits.length];
        for (int i = 0; i < exits.length; i++) {
            Exit e = location.exits[i];
            exits[i] = Session.table(0, e.to, 1, e.name, 2, (byte) e.icon);
        }
        session.send(71, Session.table(0, System.currentTimeMillis() - player.locationTime, 1, location.music,
                2, location.name, 3, buildings, 4, exits, 5, location.top));
    }

    private static void travel(Session session, int to) throws Exception {
        Player player = session.player;
        long stayed = System.currentTimeMillis() - player.locationTime;
        if (!isExit(location(player.location), to)) {
            session.send(4, Session.table(0, session.text("Туда нет дороги", "U yerga yo‘l yo‘q")));
        } else if (!player.ghost && stayed <= TRAVEL_PAUSE) {
            session.send(4, Session.table(0, session.text("Подождите " + (TRAVEL_PAUSE - stayed + 999) / 1000 + " с",
                    (TRAVEL_PAUSE - stayed + 999) / 1000 + " s kuting")));
        } else {
            Social.leftLocation(session, player.location);
            player.location = to;
            player.locationTime = System.currentTimeMillis();
            session.log("travels to " + location(to).name);
            sendLocation(session);
            Social.enteredLocation(session);
        }
    }

    private static void wear(Player player, int itemId, boolean on) {
        synchronized (player) {
            Item item = player.item(itemId);
            if (item == null) {
                return;
            }
            // One thing of a kind is worn at a time, as the client shows it.
            for (Item other : player.inventory) {
                if (on && other.type == item.type) {
                    other.worn = false;
                }
            }
            item.worn = on;
        }
    }

    private static void discard(Session session, int itemId, int amount) {
        Player player = session.player;
        boolean done;
        synchronized (player) {
            done = player.inventory.remove(player.item(itemId));
        }
        session.send(35, Session.table(0, itemId, 1, amount, 2, done));
    }

    private static byte[] categories(int building) {
        StringBuilder codes = new StringBuilder();
        for (Good good : GOODS) {
            if (good.building == building && codes.indexOf("" + (char) good.item.type) < 0) {
                codes.append((char) good.item.type);
            }
        }
        byte[] bytes = new byte[codes.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) codes.charAt(i);
        }
        return bytes;
    }

    // Message 61 (a category of a shop) or 128 (every good of the herbalist, category -1).
    private static void sendGoods(Session session, int message, int building, int category) {
        List<Hashtable> goods = new ArrayList<Hashtable>();
        for (Good good : GOODS) {
            if (good.building == building && (category < 0 || good.item.type == category)) {
                goods.add(Session.put(Session.put(good.item.toTable(), 7, good.id), 8, good.item.price));
            }
        }
        session.send(message, Session.table(0, goods.toArray(new Hashtable[goods.size()])));
    }

    private static void buy(Session session, int goodId, int building) {
        Player player = session.player;
        Good good = null;
        for (Good g : GOODS) {
            if (g.id == goodId && g.building == building) {
                good = g;
            }
        }
        Item item;
        synchronized (player) {
            if (good == null) {
                item = null;
            } else if (player.money < good.item.price) {
                session.send(4, Session.table(0, session.text("Не хватает денег", "Pul yetmaydi")));
                return;
            } else if (good.item.type <= 8 && unworn(player) >= player.slots) {
                session.send(4, Session.table(0, session.text("Инвентарь полон", "Inventar to‘la")));
                return;
            } else {
                item = good.item.copy(session.server.world.nextItemId());
                player.money -= item.price;
                player.inventory.add(item);
            }
        }
        if (item == null) {
            session.send(4, Session.table(0, session.text("Такого товара нет", "Bunday mol yo‘q")));
            return;
        }
        session.log("buys " + item.name + " for " + item.price + ", money " + player.money);
        session.send(41, Session.table(0, player.money));
        session.send(31, item.toTable());
    }

    private static void sell(Session session, int itemId) {
        Player player = session.player;
        Item item;
        synchronized (player) {
            item = player.item(itemId);
            if (item != null && !item.worn) {
                player.inventory.remove(item);
                player.money += salePrice(item);
            }
        }
        boolean done = item != null && !item.worn;
        if (done) {
            session.log("sells " + item.name + " for " + salePrice(item) + ", money " + player.money);
            session.send(41, Session.table(0, player.money));
        }
        // 68 takes it off the smithy's list, 35 out of the inventory.
        session.send(68, Session.table(0, itemId, 1, done));
        session.send(35, Session.table(0, itemId, 1, 1, 2, done));
    }

    private static void repair(Session session, int itemId) {
        Player player = session.player;
        Item item;
        int result;
        synchronized (player) {
            item = player.item(itemId);
            if (item == null || item.type > 8) {
                result = 2;
            } else if (player.money < repairPrice(item)) {
                result = 1;
            } else {
                player.money -= repairPrice(item);
                item.durability = item.maxDurability;
                result = 0;
            }
        }
        if (result == 0) {
            session.log("repairs " + item.name + ", money " + player.money);
            session.send(41, Session.table(0, player.money));
            List<Item> one = new ArrayList<Item>();
            one.add(item);
            sendRepairList(session, one);
        }
        // 0 done, 1 declined, other: the named error.
        session.send(70, Session.table(0, result));
    }

    private static void sendRepairList(Session session, List<Item> items) {
        int[] ids = new int[items.size()];
        int[] repair = new int[ids.length];
        int[] sale = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Item item = items.get(i);
            ids[i] = item.id;
            repair[i] = repairPrice(item);
            sale[i] = salePrice(item);
        }
        session.send(66, Session.table(0, ids, 1, repair, 2, sale));
    }

    private static void attack(Session session, int monsterId) {
        Monster monster = monster(monsterId);
        if (monster == null) {
            session.send(4, Session.table(0, session.text("Здесь нет такого зверя", "Bu yerda bunday hayvon yo‘q")));
            return;
        }
        session.log("attacks " + monster.name);
        Battles.fightMonster(session, monster.id, monster.name, monster.level, monster.hp, monster.damage);
    }

    // The herbalist (slot 9): choice 0 greets, 2 tells of the forest; the options are 1 goods,
    // 2 talk, 3 leave (the client acts on 1 and 3 itself).
    private static void talk(Session session, int choice) {
        if (choice == 0) {
            session.send(126, Session.table(0, 1, 1, session.text("Товары", "Mollar")));
            session.send(126, Session.table(0, 2, 1, session.text("Спросить о лесе", "O‘rmon haqida so‘rash")));
            session.send(126, Session.table(0, 3, 1, session.text("Уйти", "Ketish")));
            session.send(125, Session.table(0, 1, 1, session.text("Травы и эликсиры для путника.",
                    "Yo‘lovchi uchun o‘tlar va eliksirlar.")));
        } else {
            session.send(133, Session.table(0, 1, 1, session.text("Товары", "Mollar")));
            session.send(133, Session.table(0, 3, 1, session.text("Уйти", "Ketish")));
            session.send(134, Session.table(0, 1, 1, session.text("В лесу живут волки и кабаны. Возьмите с собой эликсир.",
                    "O‘rmonda bo‘rilar va to‘ng‘izlar yashaydi. O‘zingiz bilan eliksir oling.")));
        }
    }

    private static int repairPrice(Item item) {
        return item.maxDurability - item.durability;
    }

    private static int salePrice(Item item) {
        return item.maxDurability > 0 ? item.price * item.durability / item.maxDurability / 2 : item.price / 2;
    }

    private static int unworn(Player player) {
        int n = 0;
        for (Item item : player.inventory) {
            if (item.type <= 8 && !item.worn) {
                n++;
            }
        }
        return n;
    }

    private static List<Item> equipment(Player player) {
        List<Item> equipment = new ArrayList<Item>();
        synchronized (player) {
            for (Item item : player.inventory) {
                if (item.type <= 8) {
                    equipment.add(item);
                }
            }
        }
        return equipment;
    }

    static Location location(int id) {
        for (Location location : LOCATIONS) {
            if (location.id == id) {
                return location;
            }
        }
        return LOCATIONS[0];
    }

    private static boolean isExit(Location location, int to) {
        for (Exit exit : location.exits) {
            if (exit.to == to) {
                return true;
            }
        }
        return false;
    }

    static Monster monster(int id) {
        for (Monster monster : MONSTERS) {
            if (monster.id == id) {
                return monster;
            }
        }
        return null;
    }

    private static void good(int building, int id, int price, int type, int model, String name, int durability,
            int maxDurability, int minLevel) {
        Item item = new Item(0, type, model, name);
        item.price = price;
        item.durability = durability;
        item.maxDurability = maxDurability;
        item.minLevel = minLevel;
        item.description = "Price " + price + (maxDurability > 0 ? ", durability " + durability + "/" + maxDurability : "");
        GOODS.add(new Good(building, id, item));
    }

    static final class Location {
        final int id, music, top;
        final String name;
        final Building[] buildings;
        final Exit[] exits;

        Location(int id, int music, String name, int top, Building[] buildings, Exit[] exits) {
            this.id = id;
            this.music = music;
            this.name = name;
            this.top = top;
            this.buildings = buildings;
            this.exits = exits;
        }
    }

    static final class Building {
        final int id, slot;
        final String name;

        Building(int id, String name, int slot) {
            this.id = id;
            this.name = name;
            this.slot = slot;
        }
    }

    static final class Exit {
        final int to, icon;
        final String name;

        Exit(int to, String name, int icon) {
            this.to = to;
            this.name = name;
            this.icon = icon;
        }
    }

    static final class Good {
        final int building, id;
        final Item item;

        Good(int building, int id, Item item) {
            this.building = building;
            this.id = id;
            this.item = item;
        }
    }

    static final class Monster {
        final int building, id, level, damage, hp;
        final String name;

        Monster(int building, int id, String name, int level, int damage, int hp) {
            this.building = building;
            this.id = id;
            this.name = name;
            this.level = level;
            this.damage = damage;
            this.hp = hp;
        }
    }
}
