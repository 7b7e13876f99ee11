import javax.microedition.lcdui.Graphics;

/** Placeholder: the battle issue fills this class (the arena, phase 7). */
public final class Arena {
    public static short[] rewards;

    public final void open(byte arenaId) {
    }

    public final void draw(Graphics g) {
    }

    public final void handleKey(int key) {
    }
}
