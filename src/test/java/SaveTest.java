/*
 * Changes position, facing, money, date and an item count, then saves from the menu into the first
 * slot. After exiting to the cover those values are reset, and loading the slot from the cover
 * brings them back. Trying an empty slot on the way shows a message and leaves no player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest {
    @Test
    public void aSavedGameComesBackFromTheCoverAndAnEmptySlotChangesNothing() throws Exception {
        Game.newGame();
        Game.settle();
        Game.place(200, 400, 2);
        GameData.money = 1234;
        DateUtil.setMonthDay(2, 14);
        GameData.addItem(57, 2);
        Game.key(-6);
        Game.frames(20);
        for (int i = 0; i < 4; i++) {
            Game.key(-4);
        }
        Game.key(-5);
        Game.key(-5);
        // State 6 is the slot screen. Mode 1 here is saving, and mode 0 later is loading.
        assertEquals(6, GameCanvas.gameState);
        assertEquals(1, ChatScreen.mode);
        Game.key(-5);
        assertEquals("储存成功", Game.message());
        GameCanvas.instance.messageActive = false;
        Game.key(-7);
        assertEquals(4, GameCanvas.gameState);

        Game.key(-1);
        Game.key(-5);
        assertEquals(3, GameCanvas.gameState);
        // Exiting to the cover has reset money to 0, so the restored 1234 below can only come from
        // the save.
        assertEquals(0, GameData.money);
        Game.key(-2);
        Game.key(-5);
        assertEquals(6, GameCanvas.gameState);
        assertEquals(0, ChatScreen.mode);
        Game.key(-2);
        Game.key(-5);
        assertEquals("这个存档位是空的", Game.message());
        GameCanvas.instance.messageActive = false;
        assertEquals(6, GameCanvas.gameState);
        assertNull(GameData.player);

        Game.key(-1);
        Game.key(-5);
        assertEquals(4, GameCanvas.gameState);
        // waitLoaded and four frames let the loaded scene finish starting before its roles, date
        // and items are checked.
        Game.waitLoaded();
        Game.frames(4);
        assertFalse(GameCanvas.instance.gameScreen.eventManager.running);
        assertEquals(1, GameData.sceneId);
        assertEquals(200, GameData.roles[0].x);
        assertEquals(400, GameData.roles[0].y);
        assertEquals(2, GameData.roles[0].facing);
        assertEquals(1234, GameData.money);
        assertEquals(2, DateUtil.month);
        assertEquals(14, DateUtil.day);
        assertEquals(2, GameData.itemCount(57));
        assertNotNull(Game.sprite(2));
    }
}
