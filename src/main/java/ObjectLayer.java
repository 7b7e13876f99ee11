import javax.microedition.lcdui.Graphics;

/** Placeholder: the scene issue fills this class (the scene's people and buildings). */
public final class ObjectLayer {
    public CharacterSprite[] sprites;

    public final void loadBuildings(String list, String dir) {
    }

    public final void add(CharacterSprite sprite) {
    }

    public final void remove(CharacterSprite sprite) {
    }

    public final void updateObjects() {
    }

    public final void setOffset(short x, short y, short w, short h) {
    }

    public final void drawObjects(Graphics g, int x, int y) {
    }

    public final void animate() {
    }

    public final boolean blocks(short[] rects, CharacterSprite self, int kind) {
        return false;
    }

    public final void draw(Graphics g) {
    }
}
