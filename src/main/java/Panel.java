/*
 * Builds from a script line whose second field is the title and whose later fields are text. Each
 * text field is split at '|' and wrapped to the screen width less 40. draw shows the text over the
 * menu background in a box that scrolls by itself when the text is too tall. The right soft key
 * clears the game screen's panel, sets phase 1 and then calls eventManager.fire(0), in that order.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 面板（phase 4）：脚本命令“面板,标题,文字...”打开，显示标题和文字，右软键关闭回到版面，脚本继续。
 */
public final class Panel {
    private String title;
    private TextList text = new TextList();

    public Panel(String[] line) {
        title = line[1];
        for (int i = 2; i < line.length; i++) {
            // All text is white.
            text.add(line[i], GameCanvas.instance.screenWidth - 40, "|", 0xffffff);
        }
    }

    public final void draw(Graphics g) {
        MainMenuScreen.drawBackground(g);
        TextUtil.drawText(g, title, GameCanvas.instance.screenWidth / 2, 10, 16762411, 13000967, Graphics.HCENTER | Graphics.TOP);
        MainMenuScreen.drawDarkPanel(g, 10, 36, GameCanvas.instance.screenWidth - 20, GameCanvas.instance.screenHeight - 66);
        // The 30 is the number of draws the text stays still before scrolling, and again at the
        // end.
        TextUtil.drawTextList(g, text, 20, 42, GameCanvas.instance.screenWidth - 40, GameCanvas.instance.screenHeight - 78, 0, 30);
        MainMenuScreen.drawBackButton(g);
    }

    public final void handleKey(int key) {
        if (key == KeyCodes.keySoftRight) {
            GameCanvas2 screen = GameCanvas.instance.gameScreen;
            screen.panel = null;
            screen.phase = 1;
            screen.eventManager.fire(0);
        }
    }
}
