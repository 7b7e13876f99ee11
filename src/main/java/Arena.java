/*
 * Shows the challengers of one arena and lets the player fight one of them. open loads the rows
 * and their names and puts the game screen in phase 7. draw lists the challengers under the
 * player's challenge points and energy. handleKey moves the cursor, starts a fight through
 * GameCanvas2.battleResult with rewards set for that call, or closes the arena and resumes the
 * script waiting on it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 擂台（phase 7）。/bin/allPlayer.txt 的 arena{号} 段一行是一个挑战者：记录号,等级,挑战值,荣誉证明张数。
 * 选一个挑战者用确定键比赛（GameCanvas2.battleResult），胜了得到 rewards；右软键离开，脚本继续。
 */
public final class Arena {
    // the challenge points and honour certificates of the fight under way
    public static short[] rewards;
    /**
     * Kept as strings: draw shows columns 1 to 3 as text, and only a fight parses them.
     */
    private String[][] challengers;
    private String[] names;
    private int cursor;

    public final void open(byte arenaId) {
        String text = TextUtil.readText("/bin/allPlayer.txt");
        String[] records = TextUtil.splitBy(text, "player:", "end");
        challengers = TextUtil.parseTable(text, "arena" + arenaId + ":", "arena" + arenaId + "End", "=", ",");
        names = new String[challengers.length];
        for (int i = 0; i < challengers.length; i++) {
            // Record numbers are 1-based, so a row starting with 3 takes its name from the second
            // tab-separated field of records[2].
            names[i] = TextUtil.splitBy(records[TextUtil.toInt(challengers[i][0]) - 1], "\t")[1];
        }
        cursor = 0;
        // Phase 7 routes the game screen's drawing and keys here until the right soft key sets
        // phase 1.
        GameCanvas.instance.gameScreen.phase = 7;
    }

    public final void draw(Graphics g) {
        MainMenuScreen.drawBackground(g);
        TextUtil.drawText(g, "擂  台", GameCanvas.instance.screenWidth / 2, 10, 16762411, 13000967, Graphics.HCENTER | Graphics.TOP);
        int width = GameCanvas.instance.screenWidth - 20;
        for (int i = 0; i < names.length; i++) {
            int top = 40 + i * 48;
            boolean selected = i == cursor;
            MainMenuScreen.drawPanel(g, selected ? 12 : 10, top, width, selected ? 2 : 1);
            TextUtil.drawText(g, names[i] + "  等级" + challengers[i][1], 29, top + 3, 16762411, 13000967, Graphics.LEFT | Graphics.TOP);
            MainMenuScreen.drawDarkPanel(g, 10, top + 21, width, 24);
            g.setColor(0xffffff);
            g.drawString("挑战值" + challengers[i][2] + "  荣誉证明" + challengers[i][3] + "张", 20, top + 24, Graphics.LEFT | Graphics.TOP);
        }
        TextUtil.drawText(g, "挑战值 " + GameData.challengePoints + "  精力 " + GameData.energy, 14, GameCanvas.instance.screenHeight - 24, 16762411, 13000967, Graphics.LEFT | Graphics.BOTTOM);
        MainMenuScreen.drawConfirmIcon(g, 1, GameCanvas.instance.screenHeight - 1, true);
        MainMenuScreen.drawBackButton(g);
    }

    public final void handleKey(int key) {
        GameCanvas2 screen = GameCanvas.instance.gameScreen;
        if (key == 1) {
            // Wraps at both ends: with three challengers, up from 0 gives (0 + 3 - 1) % 3 = 2.
            cursor = (cursor + names.length - 1) % names.length;
        } else if (key == 6) {
            cursor = (cursor + 1) % names.length;
        } else if (key == 8 || key == KeyCodes.keySoftLeft) {
            String[] challenger = challengers[cursor];
            rewards = new short[] {TextUtil.parseShort(challenger[2]), TextUtil.parseShort(challenger[3])};
            // Builds a line in the script's 战斗 layout, with the level from column 1 and the
            // opponent record from column 0. Both jump targets are 0, the next line.
            screen.battleResult(new String[] {"战斗", "1", "1", "0", challenger[1], challenger[0], "0", "0"}, 1);
            // rewards holds this fight's values only while the battleResult call runs.
            rewards = null;
        } else if (key == KeyCodes.keySoftRight) {
            screen.arena = null;
            screen.phase = 1;
            // The script waits on its 擂台 line with a GO_ON wait, and fire resumes that wait.
            screen.eventManager.fire(0);
        }
    }
}
