/*
 * Robolectric tests of TAVPlayer that check its listeners and state numbers. The helper registers
 * media info with ShadowMediaPlayer so a path gets a 3000 ms duration and the given preparation
 * delay. It then builds a player with ID 1 and records each callback as a string in events. play
 * advances the main looper's clock so the player's scheduled events run. JUnit makes a new
 * instance for each test, so events starts empty every time.
 */
package com.dalretra.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TAVPlayerTest {

    private final List<String> events = new ArrayList<>();

    private TAVPlayer mediaPlayerMode(String path, ShadowMediaPlayer.MediaInfo info) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        final TAVPlayer p = new TAVPlayer();
        p.setPlayerID(1);
        p.createPlayer();
        p.setOnBufferingUpdateListener(new TMPCPlayer.OnBufferingUpdateListener() {
            public void onBufferingBegin(TMPCPlayer player) { events.add("begin " + p.getTPlayerState()); }
            public void onBufferingComplete(TMPCPlayer player) { events.add("complete " + p.getTPlayerState()); }
        });
        p.setOnCompletionListener(new TMPCPlayer.OnCompletionListener() {
            public void onCompletion(TMPCPlayer player) { events.add("completion " + (player == p)); }
        });
        p.setOnErrorListener(new TMPCPlayer.OnErrorListener() {
            public void onError(TMPCPlayer player, int what, int extra) {
                events.add("error " + (player == p) + " " + what + " " + extra);
            }
        });
        p.setDataSource(path);
        return p;
    }

    /**
     * Idles the main looper for ms of simulated time, which runs any shadow player preparation and
     * playback events due in that span.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void mediaPlayerModePlaysAFileToCompletion() throws Exception {
        TAVPlayer p = mediaPlayerMode("/sdcard/DCIM/rec.mp4", new ShadowMediaPlayer.MediaInfo(3000, 100));

        p.start();
        assertEquals(2, p.getTPlayerState());
        assertTrue(p.isStated());
        // 100 ms covers the preparation delay, after which the player is playing in state 6.
        play(100);
        assertEquals(6, p.getTPlayerState());
        assertTrue(p.isPlaying());
        play(1000);
        shadowOf(p.mMediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(5, p.getTPlayerState());
        shadowOf(p.mMediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(6, p.getTPlayerState());
        // Together, 100, 1000 and 2000 ms pass the 3000 ms duration, so playback completes and the
        // state drops to 1.
        play(2000);
        assertEquals(1, p.getTPlayerState());
        assertFalse(p.isStated());
        // The first complete comes with preparation. begin 6 and complete 5 show that the
        // buffering listener sees the state from before each change.
        assertEquals("[complete 6, begin 6, complete 5, completion true]", events.toString());

        p.release();
        assertEquals(0, p.getTPlayerState());
    }

    @Test
    public void mediaPlayerModeResumesAPausedFileFromAGivenTime() throws Exception {
        TAVPlayer p = mediaPlayerMode("/sdcard/DCIM/rec.mp4", new ShadowMediaPlayer.MediaInfo(3000, 100));
        p.start();
        play(500);
        p.pause();
        assertFalse(p.isPlaying());
        // Resuming from 1000 ms after the pause must seek, so 100 ms later the position is at
        // least 1000.
        p.start(1000);
        play(100);
        assertTrue(p.isPlaying());
        assertEquals(6, p.getTPlayerState());
        assertTrue(p.getCurrentPosition() >= 1000);
    }

    @Test
    public void tmpcModeReportsThePlayersEventsToItsListener() throws Exception {
        TAVPlayer p = new TAVPlayer();
        p.setPlayerID(0);
        p.createPlayer();
        // This test does not use the helper; it expects a single event, 53, within 10 ms of
        // starting a loopback rtsp source with ID 0.
        p.setOnEventListener(event -> events.add("event " + event));
        p.setDataSource("rtsp://127.0.0.1/live");
        p.start();
        play(10);
        assertTrue(p.isPlaying());
        assertEquals("[event 53]", events.toString());
    }

    @Test
    public void mediaPlayerModeReportsInfoAndErrorsWithItself() throws Exception {
        // A preparation delay of 0 makes the player ready at once. The info and error calls that
        // follow reach the error listener with what codes 23 and 27, and their extras unchanged.
        TAVPlayer p = mediaPlayerMode("/sdcard/DCIM/broken.mp4", new ShadowMediaPlayer.MediaInfo(3000, 0));
        p.start();
        play(500);
        shadowOf(p.mMediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_UNKNOWN, 7);
        shadowOf(p.mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 9);
        // The handled server death is not followed by a completion.
        assertEquals("[complete 6, error true 23 7, error true 27 9]", events.toString());
    }
}
