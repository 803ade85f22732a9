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

    public Selection(int id, String label, int level, boolean active, boolean dead, boolean male, int body, int hair, int health, int maxHealth) {
        this.id = id;
        this.label = label;
        this.level = level;
        this.active = active;
        this.dead = dead;
        this.male = male;
        this.body = body;
        this.hair = hair;
        this.health = health;
        this.maxHealth = maxHealth;
    }

    public Selection(int id, String label, int level, boolean active, boolean dead, boolean male, int body, int hair, int health, int maxHealth, int breastplateId, int helmetId, int leggingsId, int bootsId, int shouldersId, int armsId, int swordId, int shieldId, int frame, int direction) {
        this(id, label, level, active, dead, male, body, hair, health, maxHealth);
        this.breastplateId = breastplateId;
        this.helmetId = helmetId;
        this.leggingsId = leggingsId;
        this.bootsId = bootsId;
        this.shouldersId = shouldersId;
        this.armsId = armsId;
        this.swordId = swordId;
        this.shieldId = shieldId;
        this.frame = frame;
        this.direction = direction;
    }
}
