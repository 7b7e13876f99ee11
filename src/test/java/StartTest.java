/*
 * Drives the game from startup through key presses and frame ticks. It checks that the state
 * number goes from 1 to 2, 3 and 4, and that the cover and game screens are created and released
 * along the way. A second test checks that pausing drops the background music and that resuming
 * starts the same track again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void promptLogoCoverAndNewGame() throws Exception {
        Game.start();
        assertEquals(1, GameCanvas.gameState);
        assertEquals("MicroEmu", Config.model);
        assertEquals(240, Config.screenSize[0]);
        assertEquals("slamLifeSave", Config.rmsNames[0]);
        assertNotNull(SmsLoader.config);

        Game.key(-7);
        assertFalse(Config.playMusicEnabled);
        assertEquals(2, GameCanvas.gameState);
        Game.frames(2);
        assertEquals(2, GameCanvas.gameState);
        // Frames alone leave state 2 unchanged, so the test waits over two seconds before the next
        // frame, which moves the state to 3.
        Thread.sleep(2100);
        Game.frames(1);
        assertEquals(3, GameCanvas.gameState);
        assertNotNull(GameCanvas.instance.coverScreen);

        Game.key(-2);
        Game.key(-2);
        Game.key(-1);
        Game.key(-1);
        Game.key(-5);
        assertEquals(4, GameCanvas.gameState);
        assertNotNull(GameCanvas.instance.gameScreen);
        assertNull(GameCanvas.instance.coverScreen);
    }

    @Test
    public void pauseStopsTheMusicAndResumeBringsItBack() throws Exception {
        Main main = Game.start();
        Config.playMusicEnabled = true;
        main.playMusic("/music/slamstart.mid", -1, 100);
        main.pauseApp();
        assertTrue(GameCanvas.instance.paused);
        assertNull(main.bgm);
        main.resumeApp();
        assertFalse(GameCanvas.instance.paused);
        assertNotNull(main.bgm);
        assertEquals("/music/slamstart.mid", main.musicName);
    }
}
