/*
 * Holds the scene's people (sprites) and buildings, and all() joins them into one fresh GameObject
 * array whenever they must be treated alike. drawObjects sorts that array by y on every call, so
 * lower objects are drawn later and cover the ones behind them, all shifted by the corner set
 * through setOffset. blocks uses the same array to test a mover's rectangles against every other
 * object's rectangles of a chosen kind. Sprites marked removable are dropped by updateObjects,
 * which must be called for removal to happen. Buildings can only be added, through loadBuildings,
 * and each call appends to the ones already held.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 场景里的人物与建筑。建筑来自 scene.txt 的 building 项：“文件名,x,y”，多个以竖线隔开，
 * 每个是 /map/map_build/ 下的动画，放在地图上。绘制时按 y 排序，越靠下越后画。
 */
public final class ObjectLayer {
    public CharacterSprite[] sprites;
    private SelectionGrid[] buildings;
    private short offsetX;
    private short offsetY;

    /**
     * Precondition: list must not be null. Entries with fewer than three fields, or whose file
     * fails to load, are skipped.
     */
    public final void loadBuildings(String list, String dir) {
        String[] entries = TextUtil.splitBy(list, "|");
        for (int i = 0; i < entries.length; i++) {
            String[] fields = TextUtil.splitBy(entries[i], ",");
            if (fields.length < 3) {
                continue;
            }
            SelectionGrid building = new SelectionGrid();
            if (building.load(dir + fields[0])) {
                // The fields after the file name are the building's map x and y.
                building.setPosition(TextUtil.toInt(fields[1]), TextUtil.toInt(fields[2]));
                SelectionGrid[] grown = new SelectionGrid[buildings == null ? 1 : buildings.length + 1];
                if (buildings != null) {
                    System.arraycopy(buildings, 0, grown, 0, buildings.length);
                }
                grown[grown.length - 1] = building;
                buildings = grown;
            }
        }
    }

    public final void add(CharacterSprite sprite) {
        sprites = GameData.appendRole(sprites, sprite);
    }

    /**
     * Keeps every entry that is not this same object (identity, not equals); removing the last one
     * leaves sprites null.
     */
    public final void remove(CharacterSprite sprite) {
        CharacterSprite[] kept = null;
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i] != sprite) {
                kept = GameData.appendRole(kept, sprites[i]);
            }
        }
        sprites = kept;
    }

    public final void updateObjects() {
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            // After remove shrinks the array, the next sprite moves into slot i, so i steps back
            // to check it.
            if (sprites[i].removable) {
                remove(sprites[i]);
                i--;
            }
        }
    }

    /**
     * Only the top-left corner is kept; width and height are not used.
     */
    public final void setOffset(short x, short y, short w, short h) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Sprites come first, then buildings; it is a new array on each call, so sorting it never
     * reorders sprites or buildings.
     */
    private GameObject[] all() {
        int count = (sprites == null ? 0 : sprites.length) + (buildings == null ? 0 : buildings.length);
        GameObject[] objects = new GameObject[count];
        int n = 0;
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            objects[n++] = sprites[i];
        }
        for (int i = 0; buildings != null && i < buildings.length; i++) {
            objects[n++] = buildings[i];
        }
        return objects;
    }

    // people and buildings, the lower on the map the later
    public final void drawObjects(Graphics g, int x, int y) {
        GameObject[] objects = all();
        // Insertion sort on y. The strict > keeps objects with equal y in their earlier order,
        // people before buildings. Example: y values 50, 30, 40 become 30, 40, 50, so the object
        // at 50 is drawn last, on top.
        for (int i = 1; i < objects.length; i++) {
            GameObject o = objects[i];
            int j = i - 1;
            while (j >= 0 && objects[j].y > o.y) {
                objects[j + 1] = objects[j];
                j--;
            }
            objects[j + 1] = o;
        }
        // Same shift as the map layers, so people line up with the ground; it is undone after
        // drawing.
        g.translate(x - offsetX, y - offsetY);
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].visible) {
                objects[i].draw(g);
            }
        }
        g.translate(offsetX - x, offsetY - y);
    }

    // the buildings' animations
    public final void animate() {
        for (int i = 0; buildings != null && i < buildings.length; i++) {
            // Steps each building's animation once per call.
            buildings[i].advance(true);
        }
    }

    // whether the rectangles meet a rectangle of that kind of another person or of a building
    public final boolean blocks(short[] rects, CharacterSprite self, int kind) {
        // The mover is skipped by identity. Each of its rectangles is tested against each
        // rectangle of that kind on every other object, stopping at the first overlap; null arrays
        // give no overlap.
        GameObject[] objects = all();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == self) {
                continue;
            }
            short[] other = objects[i].getFrameBounds(kind);
            for (int k = 0; rects != null && k < rects.length; k += 4) {
                for (int m = 0; other != null && m < other.length; m += 4) {
                    if (TextUtil.overlaps(rects[k], rects[k + 1], rects[k + 2], rects[k + 3], other[m], other[m + 1], other[m + 2], other[m + 3])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // debug: every person's and building's collision rectangles
    public final void draw(Graphics g) {
        GameObject[] objects = all();
        for (int i = 0; i < objects.length; i++) {
            // Drawn in the current origin, without the offset used by drawObjects.
            objects[i].drawEffect(g);
        }
    }
}
