/*
 * Checks the play-URL service's life cycle. After start, tmpcGetUrl returns the URL it was given
 * and the state reads 1. Stop moves the state to 2, and exit moves it to 3 and makes the URL null.
 */
package com.dalretra.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TmpcGetPlayUrlTest {

    @Test
    public void urlServiceStartsAnswersStopsAndExits() throws Exception {
        // Loading the player class loads the SDK's native library, as in the app.
        Class.forName(TMPCPlayer.class.getName());
        TmpcGetPlayUrl url = new TmpcGetPlayUrl();

        // The first argument is passed as given; only the second is checked, when it comes back
        // unchanged from tmpcGetUrl.
        assertTrue(url.J_tmpcUrlStart("uid=42&", "rtsp://127.0.0.1:554/live"));
        assertEquals("rtsp://127.0.0.1:554/live", url.tmpcGetUrl());
        assertEquals(1, url.tmpcUrlGetState());
        // Called between start and stop with no check of its own; the state read after stop must
        // still be 2.
        url.tmpcNotifyPlayinfo();
        url.tmpcUrlStop();
        assertEquals(2, url.tmpcUrlGetState());
        url.tmpcUrlExit();
        assertEquals(3, url.tmpcUrlGetState());
        assertNull(url.tmpcGetUrl());
    }
}
