/*
 * Drives the captcha with synthetic touch events on a view measured and laid out at 600x400, and
 * counts which listener callback fires. slideBy builds one gesture: a down at the thumb's centre
 * at the left edge, two moves and an up the given distance further right. The second test checks
 * that a failed slide resets the piece.
 */
package com.s.video.captcha;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The slider captcha shown before an e-mail or SMS code is sent: a slide that brings the piece to
 * the gap passes, a slide that stops elsewhere fails and puts the piece back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptchaTest {

    private Captcha captcha;
    private int accessCount;
    private int failedCount;
    private int lastFailCount;

    @Before
    public void setUp() {
        // The application context is enough, since the view is only measured, laid out and
        // touched, never attached to a window.
        captcha = new Captcha(RuntimeEnvironment.getApplication());
        // Exact measure specs fix the size at 600x400, and layout then gives the view its bounds
        // before any touch.
        captcha.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        captcha.layout(0, 0, 600, 400);
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                // Only the call counts are checked; the returned strings are not.
                accessCount++;
                return "access";
            }

            @Override
            public String onFailed(int failCount) {
                failedCount++;
                // The count is kept so the test can check that the captcha numbers its failures
                // from 1.
                lastFailCount = failCount;
                return "failed";
            }

            @Override
            public String onMaxFailed() {
                return "max failed";
            }
        });
    }

    @Test
    public void slideToTheGapPasses() {
        // Moving the thumb by gapLeft carries the piece's left edge from 0 to the gap's left edge.
        slideBy(captcha.gapLeft);

        assertEquals(1, accessCount);
        assertEquals(0, failedCount);
    }

    @Test
    public void slideElsewhereFailsAndPutsThePieceBack() {
        // Stopping one block short of the gap is far enough off to fail.
        slideBy(captcha.gapLeft - captcha.blockSize);

        assertEquals(0, accessCount);
        assertEquals(1, failedCount);
        // The first failure reports a count of 1.
        assertEquals(1, lastFailCount);

        // The piece is back at the left edge, so the same full slide to the gap now passes.
        slideBy(captcha.gapLeft);
        assertEquals(1, accessCount);
    }

    /**
     * Takes the thumb at its centre and lets it go distance pixels further right.
     */
    private void slideBy(float distance) {
        // Touching the middle of the track's height keeps the touch on the track.
        float y = captcha.trackTop + captcha.trackHeight / 2f;
        // The thumb starts at the left edge, one block wide, so its centre is half a block in;
        // with a 100-pixel block and a distance of 300, the down is at 50, the moves at 200 and
        // 350, and the up at 350.
        float startX = captcha.blockSize / 2f;
        long downTime = SystemClock.uptimeMillis();
        send(downTime, MotionEvent.ACTION_DOWN, startX, y);
        // A middle move gives the captcha a drag in two steps rather than one jump to the end.
        send(downTime, MotionEvent.ACTION_MOVE, startX + distance / 2, y);
        send(downTime, MotionEvent.ACTION_MOVE, startX + distance, y);
        send(downTime, MotionEvent.ACTION_UP, startX + distance, y);
    }

    private void send(long downTime, int action, float x, float y) {
        // Every event shares the same downTime, which ties them into one gesture; the last
        // argument is metaState.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        captcha.dispatchTouchEvent(event);
        // Recycling returns the event to MotionEvent's pool once the view has handled it.
        event.recycle();
    }
}
