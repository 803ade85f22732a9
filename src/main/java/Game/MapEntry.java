/*
 * One battle session in the list of open battles: its id (id), the numbers shown under its
 * label (minLevel, maxLevel, teamSize, playerCount, maxPlayers), its label, its icon (iconIndex) and the number
 * shown in brackets after the label (level).
 */
package Game;

final class MapEntry {
    int id;
    int minLevel;
    int maxLevel;
    int teamSize;
    int playerCount;
    int maxPlayers;
    String label;
    int iconIndex;
    int level;

    public MapEntry(int sourceX, int sourceY, int width, int height, int offsetX, int offsetY, String label, int duration, int flags) {
        this.id = sourceX;
        this.minLevel = sourceY;
        this.maxLevel = width;
        this.teamSize = height;
        this.playerCount = offsetX;
        this.maxPlayers = offsetY;
        this.label = label;
        this.iconIndex = duration;
        this.level = flags;
    }
}
