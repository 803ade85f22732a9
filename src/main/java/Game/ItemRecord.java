/*
 * A chat contact of the Battlefield's name-sorted list: its id and name, the number shown in
 * brackets after the name, the rank and level icons, its style kind and its status.
 */
package Game;

final class ItemRecord {
    int id;
    String name;
    byte kind;
    int playerLevel;
    int rankIcon;
    int levelIcon;
    int status;

    ItemRecord(Battlefield owner, int id, String name, int playerLevel, int rankIcon, int levelIcon) {
        this.id = id;
        this.name = name;
        this.playerLevel = playerLevel;
        this.rankIcon = rankIcon;
        this.levelIcon = levelIcon;
    }
}
