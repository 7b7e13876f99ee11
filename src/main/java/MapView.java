import javax.microedition.lcdui.Graphics;

/** Placeholder: the scene issue fills this class (the scene map). */
public final class MapView {
    public short width;
    public short height;

    public final void load(String path) {
    }

    public final void reset() {
    }

    public final void setViewport(short x, short y, short w, short h) {
    }

    public final void draw(Graphics g, int x, int y) {
    }

    public final void drawFront(Graphics g, int x, int y) {
    }

    public final void draw(Graphics g) {
    }

    public final boolean isBlocked(short[] rects) {
        return false;
    }
}
