/*
 * One card of a battle session: a player or a beast on side A or B. It carries the name and
 * level, the flags shown next to the health bar, gender, body, hair and the model ids of the
 * eight equipment parts, the current and maximum health, and the beast and icon of a beast card.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class Selection {
    int id;
    String label;
    int count;
    boolean active;
    boolean dead;
    boolean visible2;
    boolean flipped;
    int level3;
    int hp;
    int tileX;
    int tileY;
    int attack;
    int defense;
    int agility;
    int exp;
    int gold;
    int mp;
    int maxHp;
    int maxMp;
    int frame;
    int direction;
    boolean hasBeast;
    int beastId;
    Image icon;
    int handCount;
    int category;

    public Selection(int id, String label, int count, boolean active, boolean dead, boolean flipped, int level3, int hp, int tileX, int tileY) {
        this.id = id;
        this.label = label;
        this.count = count;
        this.active = active;
        this.dead = dead;
        this.flipped = flipped;
        this.level3 = level3;
        this.hp = hp;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public Selection(int id, String label, int count, boolean active, boolean dead, boolean flipped, int level3, int hp, int tileX, int tileY, int attack, int defense, int agility, int exp, int gold, int mp, int maxHp, int maxMp, int frame, int direction) {
        this(id, label, count, active, dead, flipped, level3, hp, tileX, tileY);
        this.attack = attack;
        this.defense = defense;
        this.agility = agility;
        this.exp = exp;
        this.gold = gold;
        this.mp = mp;
        this.maxHp = maxHp;
        this.maxMp = maxMp;
        this.frame = frame;
        this.direction = direction;
    }
}
