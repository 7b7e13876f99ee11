/*
 * Keeps menu items as three parallel arrays (names, ids, optional value text) that each grow by
 * one on every add, plus a cursor index into them. draw lays the items out in a grid of columns
 * cells per row, each row one text line tall. Before drawing it moves scroll just enough to keep
 * the cursor's row visible. The move methods step the cursor by one cell or by one row and can
 * wrap at the ends. Callers read the choice through getSelected, which returns the item's id
 * rather than its index.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 菜单页里的列表：每项有名称、编号和可选的数值（数量、属性），光标所在项高亮，超出高度时滚动。
 */
public final class MenuList {
    public int columns = 1;
    public boolean wrapAround;
    /**
     * An index into the items, not an id; clear resets it to 0.
     */
    public short cursor;
    private String[] names;
    private short[] ids;
    private String[] values;
    private int x;
    private int y;
    private int width;
    private int height;
    private int scroll;

    public final void clear() {
        names = null;
        ids = null;
        values = null;
        cursor = 0;
        scroll = 0;
    }

    public final void addItem(String name, int id) {
        add(name, id, null);
    }

    public final void addItem(String name, int id, int value) {
        add(name, id, String.valueOf(value));
    }

    private void add(String name, int id, String value) {
        names = TextUtil.appendItem(names, name);
        ids = TextUtil.appendShort(ids, id);
        // A null value is stored as well, so values stays the same length as names and ids.
        values = TextUtil.appendItem(values, value);
    }

    public final int getCount() {
        return names == null ? 0 : names.length;
    }

    // the selected item's id
    public final short getSelected() {
        // With no items it returns 0, which looks the same as an item whose id is 0.
        return getCount() == 0 ? 0 : ids[cursor];
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public final void draw(Graphics g) {
        // Visible rows, at least one, so even a tiny height still shows the cursor's row.
        int rows = Math.max(1, height / TextUtil.lineHeight);
        int cellWidth = width / columns;
        int row = cursor / columns;
        // Scrolls by the least amount. Example: 3 visible rows, 2 columns, cursor 9 is row 4; with
        // scroll 0 it becomes 4 - 3 + 1 = 2, showing rows 2 to 4.
        if (row < scroll) {
            scroll = row;
        } else if (row > scroll + rows - 1) {
            scroll = row - rows + 1;
        }
        // Only items in the visible rows are drawn; i / columns - scroll gives the row on screen.
        for (int i = scroll * columns; i < getCount() && i < (scroll + rows) * columns; i++) {
            int cx = x + (i % columns) * cellWidth;
            int cy = y + (i / columns - scroll) * TextUtil.lineHeight;
            int color = i == cursor ? 16762411 : 13421772;
            int outline = i == cursor ? 13000967 : 6908265;
            TextUtil.drawText(g, names[i], cx + 4, cy, color, outline, Graphics.LEFT | Graphics.TOP);
            if (values[i] != null) {
                // Values are right-aligned 4 px inside the cell's right edge.
                TextUtil.drawText(g, values[i], cx + cellWidth - 4, cy, color, outline, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    private void move(int step, boolean wrap) {
        int next = cursor + step;
        // At an edge the cursor stays put unless both the call's wrap flag and wrapAround are set.
        // It then jumps to the last item when going back or to the first when going forward, not
        // to the same column. Example: 5 items, 2 columns, cursor 4, moveDown gives 6, which wraps
        // to 0.
        if (next < 0 || next >= getCount()) {
            if (!wrap || !wrapAround || getCount() == 0) {
                return;
            }
            next = next < 0 ? getCount() - 1 : 0;
        }
        cursor = (short) next;
    }

    public final void moveUp(boolean wrap) {
        move(-columns, wrap);
    }

    public final void moveDown(boolean wrap) {
        move(columns, wrap);
    }

    public final void moveLeft(boolean wrap) {
        move(-1, wrap);
    }

    public final void moveRight(boolean wrap) {
        move(1, wrap);
    }
}
