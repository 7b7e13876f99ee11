import javax.microedition.lcdui.Graphics;

/** Placeholder: the scripts issue fills this class (the panel, phase 4). */
public final class Panel {
    public final void draw(Graphics g) {
    }

    public final void handleKey(int key) {
    }
}
