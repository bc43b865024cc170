/*
 * Wraps one media Player per sound and tracks the one last played in the static current field.
 * open builds and realizes a player, play stops the previous current track and then prefetches and
 * starts this one, and stopCurrent releases it. lock and unlock form a counter that stops playback
 * while held and resumes an endlessly looping track when the last hold is released; setMuted and
 * setVolume change shared state that later plays pick up. Errors from the media API are swallowed,
 * so callers may get an object whose player is null.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
implements PlayerListener {
    private volatile Player player;
    private VolumeControl volumeControl;
    private String mimeType;
    /**
     * Level on the VolumeControl 0-100 scale, shared by all instances and applied when a player is
     * created, prefetched or already started.
     */
    private static int volume = 20;
    private String resourceName;
    /**
     * Track last passed to play; lock keeps it set after stopping so unlock can resume it.
     */
    public static SoundPlayer current;
    private static boolean muted;
    /**
     * Nesting depth of lock calls; unlock resumes only when it drops back to 0.
     */
    private static int lockCount;
    /**
     * Loop count as given to play, where 0 means loop forever.
     */
    public int loopCount;
    private static boolean paused = false;

    public static SoundPlayer open(String name) {
        return SoundPlayer.create(name, null);
    }

    /**
     * Tries audio/midi first; on MediaException the MIME type becomes video/3gpp and a fresh
     * stream is opened for one retry, and any failure after that leaves the player possibly null.
     */
    private static SoundPlayer create(String name, String unused) {
        SoundPlayer soundPlayer = new SoundPlayer();
        soundPlayer.mimeType = "audio/midi";
        try {
            InputStream stream = null;
            try {
                soundPlayer.resourceName = name;
                soundPlayer.player = Manager.createPlayer(stream = ResourceLoader.openStream(name), soundPlayer.mimeType);
            }
            catch (MediaException mediaException) {
                // The first stream went to no player, so it is closed before the retry opens another.
                stream.close();
                if (soundPlayer.mimeType.equals("video/3gpp")) {
                    soundPlayer.mimeType = "audio/3gpp";
                } else {
                    soundPlayer.mimeType = "video/3gpp";
                }
                soundPlayer.resourceName = name;
                soundPlayer.player = Manager.createPlayer(ResourceLoader.openStream(name), soundPlayer.mimeType);
            }
            soundPlayer.player.realize();
            try {
                soundPlayer.volumeControl = (VolumeControl)((Controllable)soundPlayer.player).getControl("javax.microedition.media.control.VolumeControl");
            }
            catch (Exception exception) {
                soundPlayer.volumeControl = null;
            }
            soundPlayer.applyVolume();
            soundPlayer.player.addPlayerListener(soundPlayer);
        }
        catch (Throwable throwable) {
            // empty catch block
        }
        return soundPlayer;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    private void applyVolume() {
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(volume);
        }
    }

    public final void play(int loopCount) {
        try {
            // When muted nothing plays, but current and loopCount are still recorded so a later
            // unlock sees this track.
            if (!muted) {
                if (current != null && current.player != null) {
                    // The previous track is stopped and released before this one starts.
                    if (current.player.getState() == Player.STARTED) {
                        current.player.stop();
                    }
                    current.player.deallocate();
                }
                if (this.player != null) {
                    // Prefetch runs only below PREFETCHED, so a prefetched or started player is
                    // not prefetched again; the volume control is then fetched again and the
                    // shared level applied.
                    if (this.player.getState() < Player.PREFETCHED) {
                        this.player.prefetch();
                        try {
                            this.volumeControl = (VolumeControl)((Controllable)this.player).getControl("javax.microedition.media.control.VolumeControl");
                        }
                        catch (Exception exception) {
                            this.volumeControl = null;
                        }
                        this.applyVolume();
                    }
                    // 0 maps to -1, the MMAPI value for endless looping, so play(0) loops until
                    // stopped while play(2) plays twice.
                    this.player.setLoopCount(loopCount == 0 ? -1 : loopCount);
                    this.player.start();
                }
            }
        }
        catch (Throwable throwable) {
            // empty catch block
        }
        current = this;
        this.loopCount = loopCount;
    }

    public static void stopCurrent() {
        if (current == null) return;
        try {
            if (current.player != null) {
                if (current.player.getState() == Player.STARTED) {
                    current.player.stop();
                }
                current.player.deallocate();
            }
        }
        catch (Throwable throwable) {
            // Dropping the reference makes later calls skip this player instead of retrying it.
            current.player = null;
        }
        current = null;
    }

    public static void setMuted(boolean mute) {
        // Acts only on a change; muting while unlocked deallocates the current player but keeps
        // current, and unmuting starts nothing.
        if (muted == mute) return;
        muted = mute;
        if (lockCount != 0) return;
        if (current == null) return;
        if (!mute) return;
        try {
            if (current.player != null) {
                current.player.getState();
                current.player.deallocate();
            }
        }
        catch (Throwable throwable) {
            // empty catch block
        }
    }

    public static void lock() {
        ++lockCount;
        if (SoundPlayer.current == null) return;
        SoundPlayer soundPlayer = SoundPlayer.current;
        SoundPlayer.stopCurrent();
        // Restores current after stopCurrent cleared it, so unlock knows which track to resume.
        SoundPlayer.current = soundPlayer;
    }

    public static void unlock() {
        SoundPlayer soundPlayer;
        if (--lockCount != 0) return;
        if (muted) return;
        if (current == null) return;
        // Only a track started with loopCount 0 is restarted, again with play(0).
        if ((soundPlayer = current).loopCount != 0) return;
        soundPlayer.play(0);
    }

    public static void setVolume(int level) {
        volume = level;
        if (current == null) return;
        if (current.player == null) return;
        // Only a started player takes the new level now; others receive it from applyVolume when
        // created or prefetched.
        if (current.player.getState() != Player.STARTED) return;
        current.applyVolume();
    }

    private SoundPlayer() {
    }
}
