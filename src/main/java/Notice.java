import javax.microedition.lcdui.Graphics;

/** Placeholder: the scene issue fills this class (the notice ticker). */
public final class Notice {
    public static String defaultText;

    public final void setText(String text) {
    }

    public final void start() {
    }

    public final boolean isShowing() {
        return false;
    }

    public final void draw(Graphics g) {
    }
}
