import javax.microedition.lcdui.Graphics;

/** Placeholder: the start-up issue fills this class (the logo, gameState 2). */
public final class LogoScreen {
    public final void paint(Graphics g) {
    }
}
