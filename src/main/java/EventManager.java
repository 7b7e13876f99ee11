/** Placeholder: the scripts issue fills this class (the scene script runner). */
public final class EventManager {
    public static String[][] dateEvents;
    public static short[] handlers;
    public Hotspot[] hotspots;
    public boolean busy;
    public boolean hasPending;
    public boolean active;
    public boolean running;
    public boolean canSkip;
    public int pendingIndex;
    public byte battleOutcome;

    public static final class Hotspot {
        public short id;
        public short[] rect;
        public String label;
    }

    public static void loadDateEvents(String path) {
    }

    public final void load(String path, byte version) {
    }

    public final void fire(int state) {
    }

    public final void trigger(int state) {
    }

    public final void setState(int state) {
    }

    public final void reset(int state) {
    }

    public final void update() {
    }

    public final void play(ChatScript script) {
    }

    public final void skip(int index) {
    }

    public final void checkEnter(short[] body) {
    }

    public final void checkExit(short[] body) {
    }

    public final void setDate(byte month, byte day) {
    }
}
