package Game;

/**
 * Bundles ten values for one action between an actor and a target: pose, outcome, damage, heal,
 * visibility, a resolution flag and two effect ids. The constructor copies each argument into the
 * field of the same name and does not store the game argument.
 */
public final class LayoutParams {
    int actorId;
    int targetId;
    int attackPose;
    int outcome;
    int damage;
    boolean visible;
    int heal;
    boolean resolution;
    int firstEffect;
    int secondEffect;

    public LayoutParams(GameScreen2 game, int actorId, int targetId, int attackPose, int outcome, int damage, boolean visible, int heal, boolean resolution, int firstEffect, int secondEffect) {
        this.actorId = actorId;
        this.targetId = targetId;
        this.attackPose = attackPose;
        this.outcome = outcome;
        this.damage = damage;
        this.visible = visible;
        this.heal = heal;
        this.resolution = resolution;
        this.firstEffect = firstEffect;
        this.secondEffect = secondEffect;
    }
}
