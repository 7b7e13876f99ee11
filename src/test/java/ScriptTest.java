/*
 * Plays the game's event scripts: the scene's opening script, talking to the coach with a choice,
 * a dated event, doors between scenes, jumps, taking items, a person who leaves, and sleeping. The
 * tests run in name order over one game. The first relies on the opening script still running
 * right after newGame, and later tests mostly settle first and put the date back to 1 January when
 * they change it. A script line's first cell is its command, such as 数值 for a value change, 跳转 for
 * a jump and 选择 for a choice.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Game.newGame();
    }

    private static EventManager events() {
        return GameCanvas.instance.gameScreen.eventManager;
    }

    private static void play(String[][] lines) {
        ChatScript script = new ChatScript();
        script.lines = lines;
        events().play(script);
    }

    @Test
    public void aSceneStartScriptRunsOnceWaitingForWalksAndMessages() {
        // Right after newGame the opening script runs, busy on its first message, with the coach
        // at 300,300. Once that message is dismissed he has walked to x 380 before the next one
        // shows.
        assertTrue(events().running);
        assertTrue(events().busy);
        assertTrue(Game.message().startsWith("王教练：小飞，欢迎"));
        assertEquals(300, Game.sprite(2).x);
        assertEquals(300, Game.sprite(2).y);
        Game.key(-5);
        assertTrue(Game.message().startsWith("走到人面前"));
        assertEquals(380, Game.sprite(2).x);
        Game.key(-5);
        Game.frames(2);
        assertFalse(events().running);
        assertFalse(events().busy);
        // Script 1 is now recorded in ranScripts, and firing event 0 again leaves the manager
        // idle.
        assertTrue(TextUtil.contains(EventManager.ranScripts, 1));
        events().fire(0);
        Game.frames(2);
        assertFalse(events().running);
    }

    @Test
    public void choiceBranchesOnThePick() {
        Game.settle();
        // Standing at 380,290 with facing 1 makes the coach the hit target. Talking turns him to
        // facing 0.
        Game.place(380, 290, 1);
        assertSame(Game.sprite(2), GameCanvas.instance.gameScreen.hitTarget);
        Game.key(-5);
        assertEquals("王教练：小飞，今天想做什么？", Game.message());
        assertEquals(0, Game.sprite(2).facing);
        Game.key(-5);
        Game.frames(2);
        assertTrue(GameCanvas.instance.gameScreen.showingMenu);
        // The choice offers three lines. One step down picks the second, whose reply is checked by
        // its opening.
        assertEquals(3, GameCanvas.instance.gameScreen.dialog.lines.length);
        Game.key(-2);
        Game.key(-5);
        assertTrue(Game.message().startsWith("王教练：三分球"));
        assertFalse(Game.sprite(2).attacking);
        Game.settle();
        assertTrue(Game.sprite(2).talking == false);
    }

    @Test
    public void dateEventRunsOnItsDayOnce() {
        Game.settle();
        int money = GameData.money;
        // Setting 3 January runs the dated event at once, adding 100 money. Five frames later no
        // message is showing.
        DateUtil.setMonthDay(1, 3);
        assertEquals("家里寄来了零花钱100元。", Game.message());
        Game.settle();
        assertEquals(money + 100, GameData.money);
        Game.frames(5);
        assertFalse(GameCanvas.instance.messageActive);
        DateUtil.setMonthDay(1, 1);
    }

    @Test
    public void doorsLeadToTheOtherScenesSpawnPoint() throws Exception {
        Game.settle();
        // Walking down six frames from 240,430 goes through the door to scene 2 at 160,350. There,
        // phase 4 is left with soft-right, and twenty frames of walking down lead back to 240,430
        // in scene 1.
        Game.place(240, 430, 0);
        Game.hold(6, 6);
        Game.waitLoaded();
        assertEquals(2, GameData.sceneId);
        assertEquals(160, GameData.roles[0].x);
        assertEquals(350, GameData.roles[0].y);
        Game.frames(2);
        assertEquals(4, GameCanvas.instance.gameScreen.phase);
        Game.key(-7);
        assertEquals(1, GameCanvas.instance.gameScreen.phase);
        Game.hold(6, 20);
        Game.waitLoaded();
        assertEquals(1, GameData.sceneId);
        assertEquals(240, GameData.roles[0].x);
        assertEquals(430, GameData.roles[0].y);
    }

    @Test
    public void jumpsSkipLinesAndAJumpPastTheLastLineEnds() {
        Game.settle();
        int money = GameData.money;
        play(new String[][] {{"数值", "金钱", "1"}, {"跳转", "4"}, {"数值", "金钱", "10"}, {"数值", "金钱", "100"}, {"跳转", "9"}, {"数值", "金钱", "1000"}});
        Game.frames(2);
        assertFalse(events().running);
        assertEquals(money + 101, GameData.money);
        // Taking the default option with fire lets both following lines run, adding 110, for 211
        // over the start.
        play(new String[][] {{"选择", "0/3", "甲", "乙"}, {"数值", "金钱", "10"}, {"数值", "金钱", "100"}});
        Game.frames(2);
        Game.key(-5);
        Game.frames(2);
        assertEquals(money + 211, GameData.money);
    }

    @Test
    public void takingMoreOfAnItemThanIsHeldEmptiesItsBag() {
        Game.settle();
        // Taking two of item 61 when fewer are held leaves its count at 0. The next line, on item
        // 62, still runs and the script ends.
        play(new String[][] {{"数值", "道具", "61", "-2"}, {"数值", "道具", "62", "-1"}});
        Game.frames(2);
        assertFalse(events().running);
        assertEquals(0, GameData.itemCount(61));
    }

    @Test
    public void personWhoLeavesStaysGone() throws Exception {
        Game.settle();
        // On 6 January, person 8 is in scene 1 after the reload. Talking to her from 80,350 runs
        // her farewell.
        DateUtil.setMonthDay(1, 6);
        GameCanvas.instance.gameScreen.setLevel(1);
        Game.waitLoaded();
        Game.settle();
        assertNotNull(Game.sprite(8));
        Game.place(80, 350, 1);
        Game.key(-5);
        assertEquals("小美：加油哦，我会去看你比赛的！", Game.message());
        Game.key(-5);
        Game.message();
        Game.key(-5);
        Game.frames(4);
        // After the farewell she is removed, her id joins departedRoleIds and doubleExpCount is 3.
        // Reloading the scene does not bring her back.
        assertTrue(events().canSkip);
        assertFalse(events().busy);
        Game.settle();
        assertNull(Game.sprite(8));
        assertTrue(TextUtil.contains(GameData.departedRoleIds, 8));
        assertEquals(3, GameData.doubleExpCount);
        GameCanvas.instance.gameScreen.setLevel(1);
        Game.waitLoaded();
        assertNull(Game.sprite(8));
        DateUtil.setMonthDay(1, 1);
    }

    @Test
    public void sleepMovesTheDateOneDayAndRenewsTheDailyItem() {
        Game.settle();
        // With day 10, energy 5 and the daily item marked used, talking at 100,430 and confirming
        // sleep moves the day to 11. It also clears itemUsedToday and restores energy to 100.
        DateUtil.setMonthDay(1, 10);
        GameData.itemUsedToday = true;
        GameData.energy = 5;
        Game.place(100, 430, 2);
        Game.key(-5);
        Game.message();
        Game.key(-5);
        Game.frames(2);
        Game.key(-5);
        Game.frames(4);
        assertTrue(GameCanvas.instance.gameScreen.sleeping);
        assertEquals("睡了一个好觉，精力恢复了。", Game.message());
        assertEquals(11, DateUtil.day);
        assertFalse(GameData.itemUsedToday);
        assertEquals(100, GameData.energy);
        Game.settle();
        DateUtil.setMonthDay(1, 1);
    }
}
