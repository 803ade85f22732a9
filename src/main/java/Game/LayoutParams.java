package Game;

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

    public LayoutParams(GameScreen2 game, int left, int top, int width, int height, int padding, boolean visible, int gap, boolean wrap, int columns, int rows) {
        this.actorId = left;
        this.targetId = top;
        this.attackPose = width;
        this.outcome = height;
        this.damage = padding;
        this.visible = visible;
        this.heal = gap;
        this.resolution = wrap;
        this.firstEffect = columns;
        this.secondEffect = rows;
    }
}
