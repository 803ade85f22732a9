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

    public MapEntry(int id, int minLevel, int maxLevel, int teamSize, int playerCount, int maxPlayers, String label, int iconIndex, int level) {
        this.id = id;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.teamSize = teamSize;
        this.playerCount = playerCount;
        this.maxPlayers = maxPlayers;
        this.label = label;
        this.iconIndex = iconIndex;
        this.level = level;
    }
}
