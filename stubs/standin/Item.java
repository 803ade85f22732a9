/*
 * Stand-in game server (not the real one, which we do not have): one item a player owns or a
 * shop offers. toTable() gives the table the client decodes with Game.ListPanel (see its header
 * for the keys); price and durability stay on the server.
 */
package standin;

import java.util.Hashtable;

public final class Item {
    public int id;
    public int type;
    public int model;
    public boolean worn;
    public int count = 1;
    public String name;
    public String description = "";
    public int minLevel = 1;
    public int group;
    public int rarity;
    public int slot;
    public int price;
    public int durability;
    public int maxDurability;

    public Item(int id, int type, int model, String name) {
        this.id = id;
        this.type = type;
        this.model = model;
        this.name = name;
    }

    /** Keys 0-6 and 9-12 as ListPanel reads them; shop lists add 7 and 8 themselves. */
    public Hashtable toTable() {
        return Session.table(0, id, 1, type, 2, model, 3, worn, 4, count, 5, name, 6, description,
                9, minLevel, 10, group, 11, rarity, 12, slot);
    }

    public Item copy(int newId) {
        Item item = new Item(newId, type, model, name);
        item.worn = worn;
        item.count = count;
        item.description = description;
        item.minLevel = minLevel;
        item.group = group;
        item.rarity = rarity;
        item.slot = slot;
        item.price = price;
        item.durability = durability;
        item.maxDurability = maxDurability;
        return item;
    }
}
