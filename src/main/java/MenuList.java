import javax.microedition.lcdui.Graphics;

/** Placeholder: the menu issue fills this class (the menu pages' lists). */
public final class MenuList {
    public int columns;
    public boolean wrapAround;
    public short cursor;

    public final void clear() {
    }

    public final void addItem(String name, int id) {
    }

    public final void addItem(String name, int id, int value) {
    }

    public final int getCount() {
        return 0;
    }

    public final short getSelected() {
        return 0;
    }

    public final void setPosition(int x, int y) {
    }

    public final void setSize(int w, int h) {
    }

    public final void draw(Graphics g) {
    }

    public final void moveUp(boolean wrap) {
    }

    public final void moveDown(boolean wrap) {
    }

    public final void moveLeft(boolean wrap) {
    }

    public final void moveRight(boolean wrap) {
    }
}
