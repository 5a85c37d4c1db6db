/*
 * Runs a CountDownTimerUtil on the main looper, where idleFor moves SystemClock forward, and
 * checks when onFinish fires after two back-to-back refreshStart calls.
 */
package com.s.video.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The call screens' timer: each call-time answer restarts it with refreshStart, and two answers
 * may come before its next tick.
 */
@RunWith(RobolectricTestRunner.class)
public class CountDownTimerUtilTest {

    /**
     * Stays -1 until onFinish stores the virtual milliseconds from start to finish.
     */
    private long finishedAt = -1;

    @Test
    public void twoRefreshesBeforeTheNextTickLeaveTheNewTimeFromNow() {
        final long startedAt = SystemClock.elapsedRealtime();
        CountDownTimerUtil timer = new CountDownTimerUtil(540_000, 1000) {
            @Override
            public void onFinish() {
                finishedAt = SystemClock.elapsedRealtime() - startedAt;
            }
        };
        timer.start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Both refreshes land at second 1, so the finish is due at second 240 (1 + 239); the
        // checks below bracket it between 231 and 246, which rules out the two times adding up.
        timer.refreshStart(239_000);
        timer.refreshStart(239_000);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(230));
        assertEquals("the timer ended by second 231", -1, finishedAt);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue("the timer ends by second 246, ended at " + finishedAt, finishedAt > 0 && finishedAt <= 246_000);
    }
}
