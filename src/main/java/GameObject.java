/*
 * Abstract base for drawable scene objects. It holds a short position, visibility, type, role id,
 * height and a removable flag, and leaves drawing and bounds to subclasses. SceneLayer draws only
 * visible objects and drops removable ones.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 游戏场景中的可绘制对象（角色、特效等的基类）
 */
public abstract class GameObject {

    public boolean visible;
    public byte objectType; // 1: a person (CharacterSprite made with an image or animation)
    public short roleId;
    public boolean removable;
    public short height;
    public short x;
    public short y;

    public GameObject() {
        visible = true;
    }

    /**
     * Coordinates are cast to short, so values outside -32768 to 32767 wrap.
     */
    public void setPosition(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    public abstract void draw(Graphics graphics);

    public abstract short[] getBounds();

    public abstract short[] getFrameBounds(int kind);

    public abstract void drawEffect(Graphics graphics);
}
