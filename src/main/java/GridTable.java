import javax.microedition.lcdui.Graphics;

/** Placeholder: the scene issue fills this class (animation tables from /av/*.av). */
public final class GridTable {
    public final boolean load(String path) {
        return false;
    }

    public final void applyTables(String[] from, String[] to, boolean mirrored, int group) {
    }

    public final short[] getBounds() {
        return null;
    }

    public final int getRowCount() {
        return 0;
    }

    public final int getRowLength(int row) {
        return 0;
    }

    public final short[] getCellRects(short row, short col, short x, short y, int kind, boolean mirrored) {
        return null;
    }

    public final short[] getRects(int frame, short x, short y, int kind, boolean mirrored) {
        return null;
    }

    public final void draw(Graphics g, short row, short col, short x, short y, boolean mirrored) {
    }
}
