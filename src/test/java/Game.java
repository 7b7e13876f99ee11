import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts Main in MicroEmulator's Headless host and then does what the protection
 * in GameCanvas2 does when its check passes (started = 1, midlet = the MIDlet, onStart(), onResume()).
 * The game loop is stopped so that a test draws the frames itself.
 */
public final class Game {
    private static Main main;
    private static Graphics graphics;

    public static Main start() throws Exception {
        // Only the first call starts the emulator. Later calls return the same Main.
        if (main == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "Main"});
            main = new Main();
            set("started", new Integer(1));
            set("midlet", main);
            main.onStart();
            main.onResume();
            // The canvas's own loop is stopped so that only frames() paints, one frame per call.
            GameCanvas.instance.stopLoop();
            Thread.sleep(100);
            // An off-screen 240x320 image that frames() paints into.
            graphics = Image.createImage(240, 320).getGraphics();
        }
        return main;
    }

    // from the start to a loaded first scene, its popup over
    public static void newGame() throws Exception {
        start();
        Main.self.showCover();
        Main.self.newGame();
        waitLoaded();
    }

    public static void waitLoaded() throws Exception {
        // Waits at most 200 x 50 ms = 10 s for the scene to reach state 2.
        for (int i = 0; i < 200 && GameCanvas.instance.gameScreen.state != 2; i++) {
            Thread.sleep(50);
        }
        GameCanvas2 screen = GameCanvas.instance.gameScreen;
        for (int i = 0; i < 100 && screen.popupShown; i++) {
            frames(1);
            if (screen.popupStartTime != 0L) {
                // Moves the start back by a whole duration so the popup times out on the next
                // frame.
                screen.popupStartTime -= screen.popupDuration;
            }
        }
    }

    // closes messages, choices and panels until no script runs
    public static void settle() {
        GameCanvas2 screen = GameCanvas.instance.gameScreen;
        // Capped at 2000 frames so a script that never ends cannot hang the test.
        for (int i = 0; i < 2000 && (screen.eventManager.running || screen.phase != 1 || GameCanvas.instance.messageActive); i++) {
            // OK closes messages and choice menus. Soft-right leaves a phase 4 panel.
            if (GameCanvas.instance.messageActive || screen.showingMenu) {
                key(-5);
            } else if (screen.phase == 4) {
                key(-7);
            }
            frames(1);
        }
    }

    // draws frames until a message shows; its text
    public static String message() {
        // If no message shows within 2000 frames, the current dialog lines are returned anyway.
        for (int i = 0; i < 2000 && !GameCanvas.instance.messageActive; i++) {
            frames(1);
        }
        String[] lines = GameCanvas.instance.dialog.lines;
        StringBuffer text = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    // puts the player at x, y facing dir and lets the board find who it faces
    public static void place(int x, int y, int dir) {
        GameData.roles[0].setPosition(x, y);
        GameData.roles[0].setDirection(dir);
        frames(2);
    }

    public static CharacterSprite sprite(int roleId) {
        CharacterSprite[] sprites = GameCanvas.instance.gameScreen.objectLayer.sprites;
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i].roleId == roleId) {
                return sprites[i];
            }
        }
        return null;
    }

    private static void set(String name, Object value) throws Exception {
        // The fields are static on GameCanvas2, hence the null target.
        Field field = GameCanvas2.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameCanvas.instance.paint(graphics);
        }
    }

    // holds a game key (1 up, 6 down, 2 left, 5 right) for some frames
    public static void hold(int key, int count) {
        GameCanvas.instance.heldKeys = new int[] {key};
        frames(count);
        // Cleared afterwards so the key is not still held in later frames.
        GameCanvas.instance.heldKeys = null;
    }

    public static void key(int code) {
        // A press followed by its release, so nothing stays held.
        GameCanvas.instance.keyPressed(code);
        GameCanvas.instance.keyReleased(code);
    }
}
