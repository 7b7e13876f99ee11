/*
 * Wraps one MIDI player: load creates and realizes it from a resource, setLoop, setVolume, play
 * and stop act on it, and release closes and drops it. Each call catches any Exception, so calling
 * one before a successful load or after release does nothing instead of failing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 背景音乐（MIDI），基于 javax.microedition.media。
 * 没有文件或没有声音设备时保持安静，不抛出异常。
 */
public final class MusicPlayer {
    private Player player;

    public final void load(String path) {
        try {
            InputStream in = GameCanvas2.getResource(MusicPlayer.class, path);
            if (in != null) {
                player = Manager.createPlayer(in, "audio/midi");
                // Realizing here makes controls such as VolumeControl available before play.
                player.realize();
            }
        } catch (Exception e) {
            // Any failure while creating the player leaves no player, and the later calls then do
            // nothing.
            player = null;
        }
    }

    public final void setLoop(int count) {
        try {
            // Count as defined by Player.setLoopCount, where -1 loops forever.
            player.setLoopCount(count);
        } catch (Exception e) {
        }
    }

    public final void setVolume(int level) {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        } catch (Exception e) {
        }
    }

    public final void play() {
        try {
            player.start();
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public final void release() {
        try {
            player.close();
        } catch (Exception e) {
        }
        player = null;
    }
}
