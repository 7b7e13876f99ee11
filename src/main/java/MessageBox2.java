/*
 * Shows choice lines in a dark panel near the bottom of the screen and tracks the highlighted one
 * in current. layout must run after lines is set and before draw, because it sizes and places the
 * panel from the widest line. handleKey moves the highlight with wrap-around. On key 8 or the left
 * soft key it clears active and the game screen's showingMenu flag, leaving current as the chosen
 * index.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 选择窗：脚本的“选择”命令打开（GameCanvas2.openDialog），上下选，确定键选定后由脚本按所选跳转。
 */
public final class MessageBox2 {
    public String[] lines;
    public int current;
    public boolean active;
    private int x;
    private int y;
    private int width;
    private int height;

    public final void layout() {
        width = 0;
        for (int i = 0; i < lines.length; i++) {
            // Width is the widest line plus 40, a 20 px margin on each side.
            width = Math.max(width, TextUtil.font.stringWidth(lines[i]));
        }
        width += 40;
        height = lines.length * TextUtil.lineHeight + 12;
        x = (GameCanvas.instance.screenWidth - width) / 2;
        // Placed 30 px above the bottom of the screen.
        y = GameCanvas.instance.screenHeight - height - 30;
    }

    public final void draw(Graphics g) {
        MainMenuScreen.drawDarkPanel(g, x, y, width, height);
        for (int i = 0; i < lines.length; i++) {
            if (i == current) {
                TextUtil.drawText(g, lines[i], x + 20, y + 6 + i * TextUtil.lineHeight, 16762411, 13000967, Graphics.LEFT | Graphics.TOP);
            } else {
                TextUtil.drawText(g, lines[i], x + 20, y + 6 + i * TextUtil.lineHeight, 13421772, 6908265, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public final void handleKey(int key) {
        if (key == 1) {
            // Adding lines.length before subtracting keeps the index non-negative: with 3 lines,
            // up from 0 gives (0 + 3 - 1) % 3 = 2.
            current = (current + lines.length - 1) % lines.length;
        } else if (key == 6) {
            current = (current + 1) % lines.length;
        } else if (key == 8 || key == KeyCodes.keySoftLeft) {
            close();
            GameCanvas.instance.gameScreen.showingMenu = false;
        }
    }

    public final void close() {
        active = false;
    }
}
