/*
 * Paints a white screen with the logo centred and calls Main.self.showCover() once two seconds
 * have passed. The clock starts on the first paint rather than at construction, so the two seconds
 * count from when the logo is first shown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 开机标志（gameState 2）：显示约两秒后自己进入封面。
 */
public final class LogoScreen {
    /**
     * If the file is missing, only the white screen is shown.
     */
    private Image logo = TextUtil.loadImage("/gf/logo.png");
    private long startTime;

    public final void paint(Graphics g) {
        if (startTime == 0L) {
            startTime = GameCanvas2.currentTime();
        }
        g.setColor(0xffffff);
        g.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        if (logo != null) {
            g.drawImage(logo, GameCanvas.instance.screenWidth / 2, GameCanvas.instance.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (GameCanvas2.currentTime() - startTime >= 2000L) {
            Main.self.showCover();
        }
    }
}
