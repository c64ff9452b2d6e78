package app.model;

/**
 * One accent-colour swatch: its drawable, the colour index that is stored, and the style
 * (2 = light grid, 0 = dark grid).
 */
public class AccentColorItem {

    private final int resId;
    private final int color;
    private final int style;

    public AccentColorItem(int resId, int color, int style) {
        this.resId = resId;
        this.color = color;
        this.style = style;
    }

    public int getResId() {
        return resId;
    }

    public int getColor() {
        return color;
    }

    public int getStyle() {
        return style;
    }
}
