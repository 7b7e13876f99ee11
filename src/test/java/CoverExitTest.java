/*
 * Checks two ways of leaving the cover. Soft-left on the music prompt turns music on and reaches
 * game state 2, after which the cover's up-then-fire choice ends the MIDlet. When a record store
 * manager throws on every call, starting a new game falls back to state 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CoverExitTest {
    @Test
    public void yesTurnsMusicOnAndExitEndsTheMidlet() throws Exception {
        Main main = Game.start();
        Game.key(-6);
        assertTrue(Config.playMusicEnabled);
        assertEquals(2, GameCanvas.gameState);
        main.showCover();
        Game.key(-1);
        Game.key(-5);
        assertNull(org.microemu.MIDletBridge.getMIDletContext(main));
    }

    @Test
    public void aStoreThatCannotOpenLeadsToTheRefusalScreen() throws Exception {
        Main main = Game.start();
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).setRecordStoreManager(
                (org.microemu.RecordStoreManager) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[] {org.microemu.RecordStoreManager.class}, (proxy, method, args) -> {
                            throw new javax.microedition.rms.RecordStoreException("cannot open");
                        }));
        main.newGame();
        assertEquals(0, GameCanvas.gameState);
    }
}
