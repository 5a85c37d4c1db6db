package com.s.video.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时定时器
 */

public abstract class CountDownTimerUtil {
    /**
     * Total countdown time in millis.
     */
    private long mMillisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private long mCountdownInterval;

    /**
     * Absolute end time on the elapsedRealtime clock, so wall-clock changes do not move it.
     */
    private long mStopTimeInFuture;
    private long millisUntilFinished;
    // 消耗的时间
    private long consumeTime = 0;

    /**
     * boolean representing if the timer was cancelled
     */
    private boolean mCancelled = false;
    private long realtime;
    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long, long)} callbacks.
     */
    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }

    /**
     * 重置间隔时间
     *
     * @param countdownInterval
     */
    public final void setCountdownInterval(long countdownInterval) {
        mCountdownInterval = countdownInterval;
    }

    /**
     * 重置到期时间
     *
     * @param millisInFuture
     */
    public final void setMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }

    /**
     * 获取到期时间
     *
     * @return long
     */
    public long getmMillisInFuture() {
        return mMillisInFuture;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        // Removing queued messages stops future ticks; the flag stops a tick already running from
        // rescheduling.
        mHandler.removeMessages(MSG);
        mCancelled = true;
    }


    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimerUtil start() {
        // A duration of zero or less finishes at once and schedules nothing.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        realtime = SystemClock.elapsedRealtime();
        mStopTimeInFuture = realtime + mMillisInFuture;

        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        mCancelled = false;
        return this;
    }

    /**
     * 刷新倒计时 ，即重新传入到期时间，间隔不变；
     *
     * @param millisInFuture
     * @return CountDownTimerUtil
     */
    public synchronized final CountDownTimerUtil refreshStart(long millisInFuture) {
        //这里表示间隔不变！！
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        // refreshStart keeps the original start time. Example: 60000 ms total with 45000 left
        // gives 15000 used; a refresh with 30000 gives a total of 45000, which still leaves 30000
        // from now.
        cancel();
        //之前消耗时间
        consumeTime = mMillisInFuture - millisUntilFinished;
        //初始时间
        long originalMillisInFuture = mStopTimeInFuture - mMillisInFuture;

        mMillisInFuture = consumeTime + millisInFuture;
        millisUntilFinished = millisInFuture;
        mStopTimeInFuture = originalMillisInFuture + mMillisInFuture;


        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        mCancelled = false;
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public void onTick(long millisUntilFinished, long mOriginalMillisInFuture) {
        // Keeps the state that refreshStart reads.
        this.millisUntilFinished = millisUntilFinished;
        this.mMillisInFuture = mOriginalMillisInFuture;
    }

    private static final int MSG = 1;


    // handles counting down
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimerUtil.this) {
                // Despite its name, this is the time elapsed since start, not the time remaining.
                long millisLeft = SystemClock.elapsedRealtime() - realtime;

                // Once elapsed time reaches the duration, onFinish runs and no further message is
                // queued.
                if (millisLeft >= mMillisInFuture) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    // the time caused by the above operation has been deducted from the next delay
                    onTick(mMillisInFuture - millisLeft, mMillisInFuture);
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                    // skip intervals that have already passed
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                    // schedule the next tick only if not cancelled
                    if (!mCancelled)
                        sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
