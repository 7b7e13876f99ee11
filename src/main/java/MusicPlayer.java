/** Placeholder: the start-up issue fills this class (MIDI music through javax.microedition.media). */
public final class MusicPlayer {
    public final void load(String path) {
    }

    public final void setLoop(int count) {
    }

    public final void setVolume(int level) {
    }

    public final void play() {
    }

    public final void stop() {
    }

    public final void release() {
    }
}
