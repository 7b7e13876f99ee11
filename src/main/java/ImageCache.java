/*
 * Caches images and parsed animation tables by path in one static table, and tags each entry with
 * a group number so a whole group can be dropped at once. load looks up the path and reads the
 * image through TextUtil.loadImage only on a miss. loadTable stores tables under the path plus
 * "#table", so an image and a table read from the same path keep separate entries. A failed load
 * is not stored, so a later call tries the file again. items and groups always carry the same
 * keys, because put and both clear methods change them together.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 图片与动画表缓存：按路径保存，带分组号；clear() 清空全部，clear(group) 只清该组。
 */
public final class ImageCache {
    private static Hashtable items = new Hashtable();
    private static Hashtable groups = new Hashtable();

    public static Image load(String path) {
        return load(path, 0);
    }

    /**
     * On a hit the cached image is returned whatever group is asked for; the group only matters
     * when the image is first stored.
     */
    public static Image load(String path, int group) {
        Image image = (Image) items.get(path);
        if (image == null) {
            image = TextUtil.loadImage(path);
            put(path, image, group);
        }
        return image;
    }

    public static GridTable loadTable(String path, boolean mirrored) {
        return loadTable(path, mirrored, 0);
    }

    /**
     * Returns null when GridTable.load finds no frame or no row lines; that failed table is not
     * cached.
     */
    public static GridTable loadTable(String path, boolean mirrored, int group) {
        String key = path + "#table";
        GridTable table = (GridTable) items.get(key);
        if (table == null) {
            table = new GridTable();
            if (!table.load(path)) {
                return null;
            }
            // Swaps no image names and loads every named image into the same group as the table.
            table.applyTables(null, null, mirrored, group);
            put(key, table, group);
        }
        return table;
    }

    private static void put(String key, Object value, int group) {
        // A null value (missing file) is skipped, so the next request reads the file again.
        if (value != null) {
            items.put(key, value);
            groups.put(key, new Integer(group));
        }
    }

    public static void clear() {
        items.clear();
        groups.clear();
    }

    public static void clear(int group) {
        // Keys are gathered first and removed afterwards, so the tables are not changed while
        // their keys are being enumerated.
        Vector keys = new Vector();
        for (Enumeration e = groups.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            if (((Integer) groups.get(key)).intValue() == group) {
                keys.addElement(key);
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            items.remove(keys.elementAt(i));
            groups.remove(keys.elementAt(i));
        }
    }
}
