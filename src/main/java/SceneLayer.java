/*
 * Holds a list of GameObjects in an array that is reallocated to the exact size on every add or
 * removal, and is null when empty. drawObjects shifts the origin by the position minus the stored
 * offset and draws visible objects in array order, so later additions draw on top. It then undoes
 * the translation.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 场景图层 —— 管理一组可绘制对象，
 * 通过 add/remove 维护列表，
 * updateObjects() 移除 removable=true 的对象。
 */
public final class SceneLayer {

    public GameObject[] objects;
    private short offsetX;
    private short offsetY;

    /**
     * Grows the array by one each time, so adding n objects copies O(n²) elements in total.
     */
    public final void add(GameObject obj) {
        if (objects == null) {
            objects = new GameObject[1];
        } else {
            GameObject gameObjects[] = new GameObject[objects.length + 1];
            System.arraycopy(objects, 0, gameObjects, 0, objects.length);
            objects = gameObjects;
        }
        objects[objects.length - 1] = obj;
    }

    /**
     * Only the first match is removed: later elements shift left by one and the array is cut down
     * by one. Removing the last element sets objects to null.
     */
    private void remove(GameObject obj) {
        if (objects == null) {
            return;
        }
        boolean found = false;
        for (int i = 0; objects != null && i < objects.length; i++) {
            GameObject gameobject = objects[i];
            if (found) {
                if (i < objects.length - 1) {
                    objects[i] = objects[i + 1];
                }
            } else if (gameobject == obj) {
                found = true;
                if (i < objects.length - 1) {
                    objects[i] = objects[i + 1];
                }
            }
        }

        if (found) {
            if (objects.length <= 1) {
                objects = null;
            } else {
                GameObject gameObjects[] = new GameObject[objects.length - 1];
                System.arraycopy(objects, 0, gameObjects, 0, objects.length - 1);
                objects = gameObjects;
            }
        }
    }

    public final void updateObjects() {
        if (objects == null) {
            return;
        }
        // Walks backward so that a removal only shifts entries already visited. It also stops
        // safely after objects becomes null, because i then drops below 0.
        for (int i = objects.length - 1; i >= 0; i--) {
            if (objects[i].removable) {
                remove(objects[i]);
            }
        }
    }

    public final void drawObjects(Graphics graphics, int x, int y) {
        if (objects == null) {
            return;
        }
        graphics.translate(x - offsetX, y - offsetY);
        for (int k = 0; objects != null && k < objects.length; k++) {
            // Drawing stops at the first null slot.
            if (objects[k] == null) {
                break;
            }
            GameObject gameobject;
            if ((gameobject = objects[k]).visible) {
                gameobject.draw(graphics);
            }
        }

        graphics.translate(-(x - offsetX), -(y - offsetY));
    }

    /**
     * Only x and y are kept, and width and height are ignored. With an offset of (16, 8),
     * drawObjects(g, 0, 0) translates by (-16, -8).
     */
    public final void setOffset(int x, int y, int width, int height) {
        offsetX = (short) x;
        offsetY = (short) y;
    }
}
