/*
 * Scrolls a one-line caption leftward across a black band near the top of the screen. start puts
 * it at the right edge, each draw moves it two pixels left, and isShowing stays true until it has
 * fully passed the left edge.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 场景开始时在屏幕上方走过一遍的提示字幕。
 */
public final class Notice {
    public static String defaultText = "左软键打开菜单，走到人面前按确定键交谈";
    private String text;
    private int x = -1;

    public final void setText(String text) {
        this.text = text;
    }

    public final void start() {
        x = GameCanvas.instance.screenWidth;
    }

    public final boolean isShowing() {
        return text != null && x > -TextUtil.font.stringWidth(text);
    }

    public final void draw(Graphics g) {
        int top = DateUtil.smallDigitHeight + 14;
        g.setColor(0);
        g.fillRect(0, top, GameCanvas.instance.screenWidth, TextUtil.lineHeight);
        g.setColor(0xffffff);
        g.drawString(text, x, top + 1, Graphics.LEFT | Graphics.TOP);
        x -= 2;
    }
}
