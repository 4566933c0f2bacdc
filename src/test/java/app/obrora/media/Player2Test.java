/*
 * Checks Player2's state changes through realize, start, stop, looping playback and close, with
 * the shadow MediaPlayer reporting 100 ms of media for any source.
 */
package app.obrora.media;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Player2Test {
    // The shadow MediaPlayer plays any file as 100 ms of media.
    @Test
    public void playsTheLoopCountThenStopsAtPrefetched() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        // The three bytes are arbitrary, because the shadow player plays any source for the time
        // the provider gives.
        Player2 p = MediaManager.createPlayer(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        assertEquals(Player2.REALIZED, p.getState());
        p.setLoopCount(2);
        p.start();
        p.stop();
        // A stop after start returns the player to PREFETCHED rather than REALIZED.
        assertEquals(Player2.PREFETCHED, p.getState());
        p.start();
        // Two loops of 100 ms take 200 ms, so at 150 ms the player is still STARTED; after 100 ms
        // more, 250 ms in total, it has stopped at PREFETCHED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Player2.STARTED, p.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Player2.PREFETCHED, p.getState());
        p.close();
        assertEquals(Player2.CLOSED, p.getState());
    }
}
