/*
 * Drives VideoViewTmpc's player life cycle, reading its private mPlayer field by reflection.
 * createPlayer builds a TMPCPlayer, starts it and posts a message whose arg1 is TMPC_PRE_PLAY to
 * the handler given by setHandler. A second createPlayer stops the first player, so its State is
 * 0, and installs a new one that is playing. releasePlayer clears the field and stops that second
 * player too.
 */
package com.dalretra.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoViewTmpcTest {

    @Test
    public void createsStartsAndReleasesItsPlayer() throws Exception {
        final List<Integer> messages = new ArrayList<>();
        VideoViewTmpc view = new VideoViewTmpc(RuntimeEnvironment.getApplication());
        // The handler only records arg1 of each message, so the test checks which event came first
        // and not its other fields.
        view.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.arg1);
            }
        });
        // mPlayer is private, so reflection is how the test sees which player instance the view
        // holds at each step.
        Field f = VideoViewTmpc.class.getDeclaredField("mPlayer");
        f.setAccessible(true);

        view.createPlayer("rtsp://127.0.0.1:554/live", "tcp");
        TMPCPlayer player = (TMPCPlayer) f.get(view);
        assertTrue(player.isPlaying());
        // idle() runs the messages queued on the main looper so far, so the handler has filled the
        // list before messages.get(0) reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(VideoViewTmpc.TMPC_PRE_PLAY), messages.get(0));

        // A new stream replaces the player; the old one is stopped and released.
        view.createPlayer("rtsp://127.0.0.1:554/live2", "udp");
        // The local reference still points at the first player, so its state shows the view
        // stopped it rather than just dropping it.
        assertEquals(0, player.State());
        assertFalse(player.isPlaying());
        TMPCPlayer second = (TMPCPlayer) f.get(view);
        assertTrue(second.isPlaying());

        view.releasePlayer();
        assertNull(f.get(view));
        assertEquals(0, second.State());
    }
}
