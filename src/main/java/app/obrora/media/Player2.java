package app.obrora.media;

import android.media.MediaPlayer;

import java.io.File;

/**
 * Plays one media file with Android's MediaPlayer. States: CLOSED 0, REALIZED 200, PREFETCHED
 * 300, STARTED 400. Media the platform cannot open or decode plays silently; the states still
 * follow the calls. Media times are in microseconds.
 */
public class Player2 implements Controllable, VolumeControl, MediaPlayer.OnCompletionListener {
    public static final int CLOSED = 0;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;

    private File file;
    private MediaPlayer player;
    private int state;
    private int loopCount = 1;
    private int loopsLeft = 1;
    /** The capture player's camera; null for a player of a media file. */
    VideoControl videoControl;

    Player2(File file) {
        this.file = file;
        if (file != null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(file.getPath());
                player.setOnCompletionListener(this);
            } catch (Exception e) {
                dropPlayer();
            }
        }
        state = REALIZED;
    }

    private void dropPlayer() {
        player.release();
        player = null;
    }

    public final int getState() {
        return state;
    }

    public final void prefetch() {
        if (state != REALIZED) return;
        if (player != null) {
            try {
                player.prepare();
            } catch (Exception e) {
                dropPlayer();
            }
        }
        state = PREFETCHED;
    }

    /**
     * A loop count of -1 repeats until stopped; n plays the media n times.
     */
    public final void setLoopCount(int count) {
        loopCount = count;
        loopsLeft = count;
    }

    public final void start() {
        if (state == STARTED || state == CLOSED) return;
        prefetch();
        if (player != null) {
            player.setLooping(loopCount == -1);
            player.start();
        }
        state = STARTED;
    }

    /**
     * Pauses; a later start() goes on from the same point.
     */
    public final void stop() {
        if (state != STARTED) return;
        if (player != null) player.pause();
        state = PREFETCHED;
    }

    /**
     * Back to REALIZED; the next start() prepares the media again.
     */
    public final void deallocate() {
        stop();
        if (state != PREFETCHED) return;
        if (player != null) player.stop();
        state = REALIZED;
    }

    public final void close() {
        if (player != null) dropPlayer();
        if (file != null) file.delete();
        state = CLOSED;
    }

    public final void setMediaTime(long micros) {
        if (player != null && state >= PREFETCHED) player.seekTo((int) (micros / 1000));
    }

    public final long getMediaTime() {
        return player != null ? player.getCurrentPosition() * 1000L : 0;
    }

    /**
     * "VolumeControl" is offered, and "VideoControl" by the capture player.
     */
    @Override
    public final Object getControl(String name) {
        return "VolumeControl".equals(name) ? this : "VideoControl".equals(name) ? videoControl : null;
    }

    @Override
    public final void setLevel(int level) {
        if (player != null) player.setVolume(level / 100f, level / 100f);
    }

    /**
     * The end of the media: plays again while loops are left, otherwise stops at PREFETCHED.
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (--loopsLeft > 0) {
            mp.start();
        } else {
            loopsLeft = loopCount;
            state = PREFETCHED;
        }
    }
}
