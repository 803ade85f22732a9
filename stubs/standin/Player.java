/*
 * Stand-in game server (not the real one, which we do not have): one account and its
 * character, kept in memory. loginTable() is message 3 with every key typed as the client's
 * handle() casts it.
 */
package standin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class Player {
    public final int id;
    public String nick;
    public String password;
    public String name;
    public byte sex;
    public byte race;
    public byte hair;
    public String language = "ru";
    public int exp = 0;
    public int expFrom = 0;
    public int expTo = 100;
    public int money = 100;
    public short level = 1;
    public int slots = 20;
    public int activeLimit = 10;
    public boolean ghost;
    public int hp = 50;
    public int maxHp = 50;
    public int chatLevel = 1;
    public int mailLevel = 1;
    public int giftLevel = 1;
    public int location = 1;
    public long locationTime = System.currentTimeMillis();
    public final List<Item> inventory = new ArrayList<Item>();

    public Player(int id, String nick, String password, String name, byte sex, byte race, byte hair) {
        this.id = id;
        this.nick = nick;
        this.password = password;
        this.name = name;
        this.sex = sex;
        this.race = race;
        this.hair = hair;
    }

    public synchronized Item item(int itemId) {
        for (Item item : inventory) {
            if (item.id == itemId) {
                return item;
            }
        }
        return null;
    }

    public synchronized Hashtable[] inventoryTables() {
        Hashtable[] tables = new Hashtable[inventory.size()];
        for (int i = 0; i < tables.length; i++) {
            tables[i] = inventory.get(i).toTable();
        }
        return tables;
    }

    /** Message 3: the direct casts of the client's handle() need exactly these wrapper types. */
    public Hashtable loginTable() {
        return Session.table(0, id, 1, sex, 2, race, 3, hair, 5, exp, 6, expFrom, 7, expTo,
                8, name, 9, money, 10, level, 12, slots, 13, activeLimit, 14, ghost,
                15, hp, 16, maxHp, 17, false, 18, chatLevel, 19, mailLevel, 22, giftLevel);
    }
}
