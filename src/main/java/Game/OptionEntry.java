/*
 * One hair style of options.xml: its id, the pak holding its sprite (mainPak) and the level in it
 * (itemIndex), and the pak holding its palette (palettePak) and the palette in it (paletteIndex). data keeps the
 * palette bytes once they are read. EntryComparator sorts by mainPak, itemIndex, palettePak, paletteIndex.
 */
package Game;

final class OptionEntry {
    int id;
    String mainPak;
    String palettePak;
    int itemIndex;
    int paletteIndex;
    byte[] data;

    OptionEntry(int id, String mainPak, String palettePak, int itemIndex, int paletteIndex) {
        this.id = id;
        this.mainPak = mainPak;
        this.palettePak = palettePak;
        this.itemIndex = itemIndex;
        this.paletteIndex = paletteIndex;
    }
}
