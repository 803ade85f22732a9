/*
 * A player known to the client (locationPlayers, the stage picked on a screen): id, name and level,
 * kind (friend/enemy/neutral), the state, rank and level icons, and the online and status flags
 * the server sends later.
 */
package Game;

public class Entity {
    int id;
    String name;
    int level;
    byte kind;
    boolean visible;
    int rankIcon;
    int levelIcon;
    byte state;
    boolean online;
    int status;
}
