/*
 * One hair style of options.xml: its id, the pak holding its sprite (mainPak) and the level in it
 * (itemIndex), and the pak holding its palette (palettePak) and the palette in it (subRank). data keeps the
 * palette bytes once they are read. EntryComparator sorts by mainPak, itemIndex, palettePak, subRank.
 */
package Game;

final class OptionEntry {
    int id;
    String group;
    String label;
    int rank;
    int subRank;
    byte[] data;

    OptionEntry(int id, String group, String label, int rank, int subRank) {
        this.id = id;
        this.group = group;
        this.label = label;
        this.rank = rank;
        this.subRank = subRank;
    }
}
