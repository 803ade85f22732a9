/*
 * One battle session in the list of open battles: its id (sourceX), the numbers shown under its
 * label (sourceY, maxLevel, teamSize, offsetX, offsetY), its label, its icon (iconIndex) and the number
 * shown in brackets after the label (level).
 */
package Game;

final class MapEntry {
    int sourceX;
    int sourceY;
    int width;
    int height;
    int offsetX;
    int offsetY;
    String label;
    int duration;
    int flags;

    public MapEntry(int sourceX, int sourceY, int width, int height, int offsetX, int offsetY, String label, int duration, int flags) {
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.label = label;
        this.duration = duration;
        this.flags = flags;
    }
}
