/*
 * Works the in-game menu with simulated keys. Soft-left opens a slide-in bar, and the tests cover
 * closing it, a once-a-day energy item, equipping and unequipping a headband, the status page
 * after equipping, and exiting to the cover. The tests run in name order over one game, so each
 * inherits the previous state: the headband removed in the third test is equipped again in the
 * fourth, and the exit test runs last because it resets the whole game.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Game.newGame();
        Game.settle();
    }

    // soft-left on the board, then the entry of the slide-in bar
    private static void open(int entry) {
        Game.key(-6);
        assertEquals(3, GameCanvas.instance.gameScreen.phase);
        // Twenty frames let the bar slide in. Five presses of -3 move the cursor to the first
        // entry, then `entry` presses of -4 step to the wanted one.
        Game.frames(20);
        for (int i = 0; i < 5; i++) {
            Game.key(-3);
        }
        for (int i = 0; i < entry; i++) {
            Game.key(-4);
        }
        Game.key(-5);
    }

    private static void close() {
        // Soft-right backs out of up to four nested screens until pad.screen is 0. One more press
        // closes the bar, and 40 frames let it slide away.
        for (int i = 0; i < 4 && GameCanvas.instance.gameScreen.pad.screen != 0; i++) {
            Game.key(-7);
        }
        Game.key(-7);
        Game.frames(40);
    }

    @Test
    public void closingTheMenuReturnsToTheBoard() {
        open(0);
        assertEquals(1, GameCanvas.instance.gameScreen.pad.screen);
        Game.frames(2);
        close();
        assertEquals(2, GameCanvas.instance.gameScreen.state);
        assertEquals(1, GameCanvas.instance.gameScreen.phase);
    }

    @Test
    public void energyItemWorksOnceADay() {
        GameData.energy = 50;
        GameData.itemUsedToday = false;
        open(1);
        Game.key(-5);
        Game.frames(2);
        Game.key(-5);
        Game.key(-5);
        // Energy 50 plus the item's 30 gives 80 and leaves one of item 55.
        assertEquals(80, GameData.energy);
        assertEquals(1, GameData.itemCount(55));
        Game.key(-5);
        Game.key(-5);
        // A second use on the same day is refused, and both energy and the item count stay as they
        // were.
        assertEquals("一天只能使用一次!", Game.message());
        assertEquals(80, GameData.energy);
        assertEquals(1, GameData.itemCount(55));
        Game.frames(1);
        // Clearing messageActive dismisses the refusal, so the keys pressed in close reach the
        // menu.
        GameCanvas.instance.messageActive = false;
        close();
    }

    @Test
    public void equippingAddsItsStatAndATooHighLevelIsRefused() {
        int before = GameData.player.getTotalStat(2);
        open(2);
        Game.key(-5);
        Game.key(-5);
        Game.key(-5);
        assertEquals("白色头带", GameData.equippedItems[0].name);
        // Stat 2 is the one the headband raises by 2.
        assertEquals(before + 2, GameData.player.getTotalStat(2));
        // The next piece in the head bag needs a higher level, so it is refused and the headband
        // stays on.
        Game.key(-2);
        Game.key(-5);
        Game.key(-5);
        assertEquals("你的等级不够", Game.message());
        assertEquals("白色头带", GameData.equippedItems[0].name);
        GameCanvas.instance.messageActive = false;
        // Unequipping restores the stat. Head bag 0 then holds two pieces, the headband among
        // them.
        Game.key(-1);
        Game.key(-5);
        assertNull(GameData.equippedItems[0]);
        assertEquals(before, GameData.player.getTotalStat(2));
        assertEquals(2, GameData.equipBags[0].length);
        close();
    }

    @Test
    public void equippingThenReopeningTheStatusPageShowsTheNewStat() throws Exception {
        int before = GameData.player.getTotalStat(2);
        open(0);
        Game.frames(1);
        Game.key(-7);
        Game.key(-4);
        Game.key(-4);
        Game.key(-5);
        Game.key(-5);
        Game.key(-2);
        Game.key(-5);
        Game.key(-5);
        assertEquals("白色头带", GameData.equippedItems[0].name);
        assertEquals(before + 2, GameData.player.getTotalStat(2));
        for (int i = 0; i < 4 && GameCanvas.instance.gameScreen.pad.screen != 0; i++) {
            Game.key(-7);
        }
        Game.key(-3);
        Game.key(-3);
        Game.key(-5);
        Game.frames(2);
        // values is private in MenuList, so reflection reads the status menu's first value. After
        // the page is reopened it must show the raised stat.
        Field values = MenuList.class.getDeclaredField("values");
        values.setAccessible(true);
        assertEquals(String.valueOf(before + 2), ((String[]) values.get(GameCanvas.instance.gameScreen.pad.statMenu))[0]);
        close();
    }

    @Test
    public void exitReturnsToTheCoverWithTheGameReset() {
        // The date is moved three days on so the exit can be seen to reset it: day and day number
        // both return to 1.
        DateUtil.advanceDays(3);
        open(4);
        Game.key(-1);
        Game.key(-5);
        assertEquals(3, GameCanvas.gameState);
        assertNull(GameCanvas.instance.gameScreen);
        assertNull(GameData.player);
        assertNull(GameData.sceneData);
        assertNull(EventManager.ranScripts);
        assertEquals(0, GameData.money);
        assertEquals(1, DateUtil.day);
        assertEquals(1, DateUtil.getDayNumber());
    }
}
