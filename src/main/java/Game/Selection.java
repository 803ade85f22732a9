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
    int level;
    boolean active;
    boolean dead;
    boolean visible2;
    boolean male;
    int body;
    int hair;
    int health;
    int maxHealth;
    int breastplateId;
    int helmetId;
    int leggingsId;
    int bootsId;
    int shouldersId;
    int armsId;
    int swordId;
    int shieldId;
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
        this.level = count;
        this.active = active;
        this.dead = dead;
        this.male = flipped;
        this.body = level3;
        this.hair = hp;
        this.health = tileX;
        this.maxHealth = tileY;
    }

    public Selection(int id, String label, int count, boolean active, boolean dead, boolean flipped, int level3, int hp, int tileX, int tileY, int attack, int defense, int agility, int exp, int gold, int mp, int maxHp, int maxMp, int frame, int direction) {
        this(id, label, count, active, dead, flipped, level3, hp, tileX, tileY);
        this.breastplateId = attack;
        this.helmetId = defense;
        this.leggingsId = agility;
        this.bootsId = exp;
        this.shouldersId = gold;
        this.armsId = mp;
        this.swordId = maxHp;
        this.shieldId = maxMp;
        this.frame = frame;
        this.direction = direction;
    }
}
