/*
 * One hair style of options.xml: its id, the pak holding its sprite (group) and the level in it
 * (rank), and the pak holding its palette (label) and the palette in it (subRank). data keeps the
 * palette bytes once they are read. EntryComparator sorts by group, rank, label, subRank.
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
