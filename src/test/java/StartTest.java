import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void behindTheProtectionTheSoundPromptShowsWithTheConfigLoaded() throws Exception {
        Game.start();
        assertEquals(1, GameCanvas.gameState);
        assertEquals("MicroEmu", Config.model);
        assertEquals(240, Config.screenSize[0]);
        assertEquals(320, Config.screenSize[1]);
        assertTrue(Config.allowMusic);
        assertFalse(Config.allowDebug);
        assertEquals("slamLifeSave", Config.rmsNames[0]);
        assertNotNull(SmsLoader.config);
    }
}
