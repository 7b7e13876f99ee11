import javax.microedition.lcdui.Graphics;

/** Placeholder: the start-up issue fills this class (the cover, gameState 3). */
public final class CoverScreen {
    public final void show() {
    }

    public final void resume() {
    }

    public final void paint(Graphics g) {
    }

    public final void handleKey(int key) {
    }
}
