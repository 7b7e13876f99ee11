import javax.microedition.lcdui.Graphics;

/** Placeholder: the save issue fills this class (the save list, gameState 6). */
public final class ChatScreen {
    public static byte mode;
    public static byte page;
    public static byte target;
    public static boolean pendingRestore;

    public static void reset() {
    }

    public static void start(int slot) {
    }

    public static void paint(Graphics g) {
    }

    public static void handleKey(int key) {
    }
}
