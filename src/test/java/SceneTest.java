/*
 * Checks the first scene after a new game: spawn point and map size, walking until a wall,
 * building, person or the map edge stops the player, a person present only on some days, animation
 * rectangles and mirroring, the map's blocked rectangles, debug keys and touch input. All tests
 * share one game and run in no fixed order. Tests that change the date, the debug permission or
 * the phase therefore set them back.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SceneTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Game.newGame();
        Game.settle();
    }

    /**
     * Puts the player at x,y, holds the key for the given frames and returns the player sprite so
     * its new position can be read.
     */
    private static CharacterSprite walk(int x, int y, int key, int frames) {
        CharacterSprite player = GameData.roles[0];
        player.setPosition(x, y);
        Game.hold(key, frames);
        return player;
    }

    private static boolean present(int roleId) {
        return Game.sprite(roleId) != null;
    }

    @Test
    public void theSceneLoadsWithThePlayerAtItsSpawnPoint() {
        assertEquals(2, GameCanvas.instance.gameScreen.state);
        assertEquals(1, GameCanvas.instance.gameScreen.phase);
        assertEquals(1, GameData.sceneId);
        assertEquals(240, GameData.roles[0].x);
        assertEquals(360, GameData.roles[0].y);
        assertEquals(480, GameCanvas.instance.gameScreen.mapWidth);
        assertTrue(present(2));
    }

    @Test
    public void walkingMovesUntilAWallABuildingOrAPersonStopsIt() {
        // Ten frames of key 1 take y from 200 to 150, 5 pixels per frame. Longer walks stop early,
        // and each range allows for the last 5-pixel step landing anywhere short of the obstacle.
        assertEquals(150, walk(240, 200, 1, 10).y);
        int y = walk(240, 200, 1, 60).y;
        assertTrue("stopped below the wall at " + y, y >= 46 && y < 51);
        y = walk(120, 260, 1, 40).y;
        assertTrue("stopped below the school at " + y, y >= 176 && y < 181);
        // Key 5 moves right and key 2 moves left.
        int x = walk(300, 240, 5, 40).x;
        assertTrue("stopped before the coach at " + x, x <= 358 && x > 353);
        x = walk(20, 200, 2, 20).x;
        assertTrue("stopped at the map edge at " + x, x >= 10 && x < 15);
    }

    @Test
    public void aPersonAppearsOnlyOnTheirDays() throws Exception {
        assertFalse(present(8));
        // Person 8 is absent on day 1 and present five days later once the level is reloaded. The
        // date is moved back afterwards for the other tests.
        DateUtil.advanceDays(5);
        GameCanvas.instance.gameScreen.setLevel(1);
        Game.waitLoaded();
        assertTrue(present(8));
        DateUtil.advanceDays(-5);
    }

    @Test
    public void animationRectanglesAndMirroring() {
        GridTable table = new GridTable();
        assertTrue(table.load("/av/test.av"));
        assertEquals(1, table.getRowCount());
        assertEquals(2, table.getRowLength(0));
        assertArrayEquals(new short[] {2, -10, 10, 10}, table.getBounds());
        // With the origin at 100,50, the unmirrored rectangle sits 4 right and 3 up. Mirrored, x
        // becomes 100 − 4 − 6 = 90. With 1 as the fourth argument, mirroring gives 100 − 2 − 10 =
        // 88.
        assertArrayEquals(new short[] {104, 47, 6, 3}, table.getRects(0, (short) 100, (short) 50, 0, false));
        assertArrayEquals(new short[] {90, 47, 6, 3}, table.getRects(0, (short) 100, (short) 50, 0, true));
        assertArrayEquals(new short[] {88, 40, 10, 10}, table.getRects(0, (short) 100, (short) 50, 1, true));
        assertArrayEquals(new short[] {105, 47, 6, 3}, table.getCellRects((short) 0, (short) 1, (short) 100, (short) 50, 0, false));
        assertNull(table.getCellRects((short) 0, (short) 1, (short) 100, (short) 50, 1, false));
        SelectionGrid grid = new SelectionGrid();
        grid.mirrored = true;
        grid.table = table;
        // A mirrored grid flips the table bounds: x = −(2 + 10) = −12.
        assertArrayEquals(new short[] {-12, -10, 10, 10}, grid.getBounds());
        assertFalse(new GridTable().load("/av/none.av"));
    }

    @Test
    public void blockedRectanglesOfTheMap() {
        MapView map = new MapView();
        map.load("/map/scene1.txt");
        assertEquals(480, map.height);
        // Rectangles are x, y, width, height. Along the left edge y 35 is blocked and y 40 is not.
        // The eight-value array holds two rectangles and is reported blocked, while the single
        // rectangle at 420,120 is free.
        assertTrue(map.isBlocked(new short[] {0, 35, 10, 10}));
        assertFalse(map.isBlocked(new short[] {0, 40, 10, 10}));
        assertTrue(map.isBlocked(new short[] {0, 200, 5, 5, 419, 119, 5, 5}));
        assertFalse(map.isBlocked(new short[] {420, 120, 5, 5}));
    }

    @Test
    public void debugKeysWhenConfigAllowsThem() throws Exception {
        // Without allowDebug, a debug key leaves Config.debug off. With it, '*' turns debug on.
        Game.key('7');
        assertFalse(Config.debug);
        Config.allowDebug = true;
        Game.key('*');
        assertTrue(Config.debug);
        Game.frames(2);
        Game.key('*');
        Game.key('#');
        assertTrue(Config.freeCamera);
        Game.key('#');
        GameData.energy = 100;
        // With debug on, '7' leaves 50 of 100 energy and '9' leaves 20, neither showing a message.
        // '1' puts the screen in state 1, and waitLoaded lets that reload finish.
        Game.key('7');
        assertEquals(50, GameData.energy);
        Game.key('9');
        assertEquals(20, GameData.energy);
        assertFalse(GameCanvas.instance.messageActive);
        Game.key('1');
        assertEquals(1, GameCanvas.instance.gameScreen.state);
        Game.waitLoaded();
        Config.allowDebug = false;
    }

    @Test
    public void touchSoftKeysAndDragSelection() {
        GameCanvas2 screen = GameCanvas.instance.gameScreen;
        GameCanvas.instance.pointerPressed(100, 100);
        GameCanvas.instance.pointerDragged(130, 150);
        GameCanvas.instance.pointerReleased(140, 160);
        // A drag maps screen points to map points by adding the camera and subtracting the offset.
        // The selection runs from the press point to the release point.
        assertEquals(100 + screen.cameraX - screen.offsetX, screen.selX1);
        assertEquals(160 + screen.cameraY - screen.offsetY, screen.selY2);
        // A press at 10,310 acts as the left soft key and opens the menu phase 3. The phase is set
        // back by hand.
        GameCanvas.instance.pointerPressed(10, 310);
        assertEquals(3, screen.phase);
        screen.phase = 1;
    }
}
