package Game;

public final class LayoutParams {
    int left;
    int top;
    int width;
    int height;
    int padding;
    boolean visible;
    int gap;
    boolean wrap;
    int columns;
    int rows;

    public LayoutParams(GameScreen2 game, int left, int top, int width, int height, int padding, boolean visible, int gap, boolean wrap, int columns, int rows) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.visible = visible;
        this.gap = gap;
        this.wrap = wrap;
        this.columns = columns;
        this.rows = rows;
    }
}
