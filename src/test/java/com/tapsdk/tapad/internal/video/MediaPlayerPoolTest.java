package com.tapsdk.tapad.internal.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerPoolTest {

    final MediaPlayerPool pool = new MediaPlayerPool();

    @Test
    public void recycledPlayersAreReusedUpToThreeQueued() {
        MediaPlayer first = pool.obtain();
        assertEquals(1, pool.getStats().activeCount);
        pool.recycle(first);
        assertEquals(0, pool.getStats().activeCount);
        assertEquals(1, pool.getStats().pendingCount);
        assertSame(first, pool.obtain());

        List<MediaPlayer> players = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            players.add(i == 0 ? first : pool.obtain());
        }
        for (MediaPlayer player : players) {
            pool.recycle(player);
        }
        assertEquals(3, pool.getStats().pendingCount);
        pool.drainPool();
        assertEquals(0, pool.getStats().pendingCount);
    }

    @Test
    public void aPlayerTheQueueNeverHandedOutIsNotQueued() {
        pool.recycle(new MediaPlayer());
        assertEquals(0, pool.getStats().pendingCount);
    }
}
