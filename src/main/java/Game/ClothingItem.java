/*
 * One clothes entry of a clothing XML: its id, the number of the pak holding its sprite and the
 * item in it, and the number of the palette pak and the palette in it. Every value but id is null
 * when the file lacks it or it is not a number.
 */
package Game;

final class ClothingItem {
    int id;
    Integer mainId;
    Integer palette;
    Integer itemId;
    Integer paletteIndex;

    ClothingItem(GameScreen2 game) {
    }
}
