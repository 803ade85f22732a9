/*
 * One item as the server lists it: an inventory entry, a good in a shop's queue or a piece of
 * equipment on the repair list. The constructor decodes an item table whose Byte keys are
 * 0 Integer id (kept in id), 1 Integer type (1 to 8 the equipment parts, 9 goods, 10 presents,
 * 11 reward, 12 rolls), 2 Integer model (the 1-based model id), 3 Boolean worn (switched on,
 * i.e. worn), 4 Integer count, 5 String name, 6 String description, 9 Integer minLevel (compared
 * with the player's level before switching on), 10 Integer groupId, 11 Integer rarity and
 * 12 Integer slot (shown as rarity/slot). Keys 7 and 8 are left to the shop lists, which store
 * them in shopEntryId and cost. durability is set later by the repair list.
 */
package Game;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.MissingParamException;
import unnamed.ParamCodec;

final class ListPanel {
    int id;
    int type;
    int model;
    boolean worn;
    int count;
    String name;
    String description;
    int shopEntryId;
    int cost;
    int minLevel;
    int groupId;
    int rarity;
    int slot;
    int stackLimit;
    int durability;
    Image icon;

    public ListPanel(Hashtable params) {
        try {
            this.id = ParamCodec.getInt(params, 0);
            this.type = ParamCodec.getInt(params, 1);
            this.model = ParamCodec.getInt(params, 2);
            this.worn = ParamCodec.getBoolean(params, 3);
            this.count = ParamCodec.getInt(params, 4);
            this.name = ParamCodec.getString(params, 5);
            this.description = ParamCodec.getString(params, 6);
            this.minLevel = ParamCodec.getInt(params, 9);
            this.groupId = ParamCodec.getInt(params, 10);
            this.rarity = ParamCodec.getInt(params, 11);
            this.slot = ParamCodec.getInt(params, 12);
            // the count shown for goods starts as the count itself
            this.stackLimit = this.count;
        } catch (MissingParamException e) {
            System.out.println((new StringBuffer()).append("ListPanel = ").append(e).toString());
        }
    }

    int getCount() {
        return this.count;
    }

    // Types 1 to 8 are the eight equipment parts that can be worn.
    boolean isWearable() {
        return this.type >= 1 && this.type <= 8;
    }
}
