/*
 * Drives scripted battles through the event manager and checks the result message, energy cost,
 * experience, favour from the branch taken, level-ups and the arena flow. A new game is started
 * once for the class. Before each test, settle runs and energy, double-experience count, favour,
 * level and experience are reset, so every battle starts from the same numbers. Other state, such
 * as what useItem changes, carries over between tests.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Game.newGame();
    }

    @Before
    public void fresh() {
        Game.settle();
        // Without this reset, the energy spent and the favour and experience gained in one test
        // would shift the expected numbers in the next.
        GameData.energy = 100;
        GameData.doubleExpCount = 0;
        GameData.favor = 0;
        GameData.player.level = 1;
        GameData.player.expCurrent = 0;
    }

    private static void play(String[]... lines) {
        ChatScript script = new ChatScript();
        script.lines = lines;
        GameCanvas.instance.gameScreen.eventManager.play(script);
    }

    // a scripted battle that goes to line 2 on a win and line 4 on a loss; the result message
    private static String battle(String level, String record) {
        play(new String[] {"战斗", "1", "1", "0", level, record, "2", "4"}, new String[] {"数值", "好感", "1"},
                new String[] {"跳转", "9"}, new String[] {"数值", "好感", "-1"});
        return Game.message();
    }

    @Test
    public void aWeakRecordIsWonSpendingEnergyForExperience() {
        String result = battle("3", "1");
        // Starting from 100 energy at level 1, a win costs 30 energy and gives 30 experience,
        // leaving 70 energy and 30 experience.
        assertTrue(result, result.startsWith("战斗胜利! 消耗精力30点,获得经验30."));
        assertEquals(1, GameCanvas.instance.gameScreen.eventManager.battleOutcome);
        assertEquals(70, GameData.energy);
        assertEquals(30, GameData.player.expCurrent);
        // Favour is read only after settle, once the branch line after the battle has had its
        // turn.
        Game.settle();
        assertEquals(1, GameData.favor);
    }

    @Test
    public void aStrongRecordIsLost() {
        String result = battle("10", "4");
        // A loss still costs 30 energy but gives only 10 experience.
        assertTrue(result, result.startsWith("战斗失败! 消耗精力30点,获得经验10."));
        Game.settle();
        assertEquals(-1, GameData.favor);
    }

    @Test
    public void enoughExperienceLevelsUpWithBonusPoints() {
        // Starting at 95, a win brings experience to 95 + 30 = 125. The 25 asserted below means
        // 100 were used up for level 2.
        GameData.player.expCurrent = 95;
        int growth = GameData.player.growth;
        // bonus starts as minus the old sum of bonusStats, so adding the new sum leaves only the
        // points gained: 6 + 4 + 3 + 2 = 15.
        int bonus = 0;
        for (int i = 0; i < GameData.player.bonusStats.length; i++) {
            bonus -= GameData.player.bonusStats[i];
        }
        String result = battle("3", "1");
        assertTrue(result, result.endsWith("提示:您升了1级！"));
        assertEquals(2, GameData.player.level);
        assertEquals(25, GameData.player.expCurrent);
        assertEquals(growth + 3, GameData.player.growth);
        for (int i = 0; i < GameData.player.bonusStats.length; i++) {
            bonus += GameData.player.bonusStats[i];
        }
        assertEquals(6 + 4 + 3 + 2, bonus);
    }

    @Test
    public void skillExperienceChangesTheWeightsOfABattle() {
        assertTrue(battle("3", "2").startsWith("战斗胜利"));
        Game.settle();
        // useItem is called on the nine ids 1, 7, …, 49, every sixth id below 54. The same level
        // and record that won before are then lost.
        for (int skill = 1; skill < 54; skill += 6) {
            GameData.useItem(skill);
        }
        assertTrue(battle("3", "2").startsWith("战斗失败"));
    }

    @Test
    public void anArenaWinAddsItsRewardsAndALossNone() {
        int points = GameData.challengePoints;
        int certificates = GameData.itemCount(80);
        // The arena command opens phase 7. Fire fights a round; the win message names 10 challenge
        // points and one certificate, item 80, and clears Arena.rewards.
        play(new String[] {"擂台", "1"});
        Game.frames(2);
        assertEquals(7, GameCanvas.instance.gameScreen.phase);
        Game.key(-5);
        String result = Game.message();
        assertTrue(result, result.indexOf("获得挑战值10点,获得1张荣誉证明.") > 0);
        assertEquals(points + 10, GameData.challengePoints);
        assertEquals(certificates + 1, GameData.itemCount(80));
        assertNull(Arena.rewards);
        // The next round ends in defeat and leaves the points where the win put them. Soft-right
        // then leaves to phase 1, and the script stops running.
        Game.key(-5);
        Game.key(-2);
        Game.key(-5);
        assertTrue(Game.message().startsWith("战斗失败"));
        Game.key(-5);
        assertEquals(points + 10, GameData.challengePoints);
        assertEquals(7, GameCanvas.instance.gameScreen.phase);
        Game.key(-7);
        assertEquals(1, GameCanvas.instance.gameScreen.phase);
        Game.frames(2);
        assertFalse(GameCanvas.instance.gameScreen.eventManager.running);
    }
}
