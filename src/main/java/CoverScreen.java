/*
 * Draws the three title entries as panels, raising and highlighting the one under the cursor. Up
 * and down wrap the cursor, and confirm or the left soft key acts on the selected entry. The right
 * soft key exits. 继续游戏 hands over to ChatScreen in load mode, set up so that closing the list
 * returns here.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 封面（gameState 3）：新游戏、继续游戏、退出游戏。
 */
public final class CoverScreen {
    private static final String[] ENTRIES = {"新游戏", "继续游戏", "退出游戏"};
    /**
     * An index into ENTRIES, 0 to 2; resume puts it back on 新游戏.
     */
    private byte cursor;

    // the first time from the logo: the title music
    public final void show() {
        Main.self.playMusic("/music/slamstart.mid", -1, 100);
    }

    // back from a game: Main.returnCover plays the music itself
    public final void resume() {
        cursor = 0;
    }

    public final void paint(Graphics g) {
        MainMenuScreen.drawBackground(g);
        int width = 120;
        int left = (GameCanvas.instance.screenWidth - width) / 2;
        int top = GameCanvas.instance.screenHeight / 2 - 30;
        for (int i = 0; i < ENTRIES.length; i++) {
            if (cursor == i) {
                MainMenuScreen.drawPanel(g, left + 2, top + i * 23 - 1, width, 2);
                TextUtil.drawText(g, ENTRIES[i], left + 21, top + 2 + i * 23, 16762411, 13000967, 20);
            } else {
                MainMenuScreen.drawPanel(g, left, top + i * 23, width, 1);
                TextUtil.drawText(g, ENTRIES[i], left + 19, top + 3 + i * 23, 13421772, 6908265, 20);
            }
        }
        MainMenuScreen.drawConfirmIcon(g, 1, GameCanvas.instance.screenHeight - 1, true);
        MainMenuScreen.drawBackIcon(g, GameCanvas.instance.screenWidth - 1, GameCanvas.instance.screenHeight - 1, true);
    }

    public final void handleKey(int key) {
        if (key == 1) {
            cursor = (byte) ((cursor + ENTRIES.length - 1) % ENTRIES.length);
        } else if (key == 6) {
            cursor = (byte) ((cursor + 1) % ENTRIES.length);
        } else if (key == 8 || key == KeyCodes.keySoftLeft) {
            if (cursor == 0) {
                Main.self.newGame();
            } else if (cursor == 1) {
                // Mode, cursor and summaries are set before gameState switches, so the first paint
                // of the list has them.
                GameCanvas.instance.chatScreen = new ChatScreen();
                ChatScreen.mode = 0;
                ChatScreen.cursor = 0;
                ChatScreen.readSlots();
                // Closing the list comes back to the title screen.
                ChatScreen.returnState = GameCanvas.GS_COVER;
                GameCanvas.gameState = GameCanvas.GS_CHAT;
            } else {
                exit();
            }
        } else if (key == KeyCodes.keySoftRight) {
            exit();
        }
    }

    /**
     * destroyApp(true) may throw MIDletStateChangeException, which is only printed.
     */
    private void exit() {
        try {
            Main.self.destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }
}
