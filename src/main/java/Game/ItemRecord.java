/*
 * A chat contact of the Battlefield's name-sorted list: its id and name, the number shown in
 * brackets after the name, the rank and level icons, its style kind and its status.
 */
package Game;

final class ItemRecord {
    int id;
    String name;
    byte flag;
    int count;
    int level;
    int price;
    int status;

    ItemRecord(Battlefield owner, int id, String name, int count, int level, int price) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.level = level;
        this.price = price;
    }
}
