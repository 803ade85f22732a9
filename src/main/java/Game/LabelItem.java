package Game;

public final class LabelItem extends BaseScreen {
    public String caption;
}
