/*
 * Checks that KeyCodes turns device codes into the game's key numbers after Game.start. The arrows
 * map to 1, 6, 2 and 5, fire to 8, soft-right to keySoftRight, digit 55 to '7', and * and # pass
 * through unchanged.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyCodesTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void keysetCodesMapToTheGamesKeys() {
        assertEquals(1, KeyCodes.toKey(KeyCodes.keyUp));
        assertEquals(6, KeyCodes.toKey(-2));
        assertEquals(2, KeyCodes.toKey(-3));
        assertEquals(5, KeyCodes.toKey(-4));
        assertEquals(8, KeyCodes.toKey(-5));
        assertEquals(-6, KeyCodes.keySoftLeft);
        assertEquals(KeyCodes.keySoftRight, KeyCodes.toKey(-7));
        assertEquals('7', KeyCodes.toKey(55));
        assertEquals(42, KeyCodes.toKey(42));
        assertEquals(35, KeyCodes.toKey(35));
    }

    @Test
    public void aKeysetOverrideIsRead() {
        byte saved = KeyCodes.keyFire;
        try {
            // Zeroing keyFire proves that loadConfig sets it again. The finally block restores the
            // old value for the other tests.
            KeyCodes.keyFire = 0;
            Config.loadConfig();
            assertEquals(-5, KeyCodes.keyFire);
        } finally {
            KeyCodes.keyFire = saved;
        }
    }
}
