import javax.microedition.lcdui.Graphics;

/** Placeholder: the scripts issue fills this class (the choice window). */
public final class MessageBox2 {
    public String[] lines;
    public int current;
    public boolean active;

    public final void layout() {
    }

    public final void draw(Graphics g) {
    }

    public final void handleKey(int key) {
    }

    public final void close() {
    }
}
