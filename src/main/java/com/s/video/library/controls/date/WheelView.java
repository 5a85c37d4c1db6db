/*
 * Draws a vertical picker wheel and turns it by touch. Drag events on the main thread change
 * totalScrollY directly. A fling hands the stepping to a task on the shared EXECUTOR, which posts
 * MSG_INVALIDATE and MSG_SETTLE back through handler. settle() animates to the nearest row, then
 * moves initPosition there and resets totalScrollY to 0. onDraw works out every row's text, paint
 * and alpha from initPosition and totalScrollY alone, so code that changes those two only needs an
 * invalidate. A touch or setCurrentItem cancels any running fling and settle animation first, so
 * only one of them moves the wheel at a time.
 */
package com.s.video.library.controls.date;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A vertical wheel of the adapter's items. The item at the centre, between the two divider lines,
 * is the selected one. totalScrollY is how far the wheel has turned, in pixels, from the item set
 * with setCurrentItem (initPosition); positive values move on to later items. Dragging turns the
 * wheel, a fling keeps it turning through InertiaTimerTask, and when it stops it settles on the
 * nearest item and tells the OnItemSelectedListener. A cyclic wheel wraps around.
 */
public class WheelView extends View {

    /** Sent by InertiaTimerTask after each step: redraw. */
    private static final int MSG_INVALIDATE = 1000;
    /** Sent by InertiaTimerTask when the fling is over: settle on the nearest item. */
    private static final int MSG_SETTLE = 2000;

    /**
     * Bound to the main looper because the fling steps run on the EXECUTOR thread, and invalidate
     * and settle must run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SETTLE) {
                settle();
            }
        }
    };
    /** Runs the fling steps of every wheel, on one daemon thread. */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                // The thread is a daemon, so an idle wheel executor never keeps the process alive;
                // being single-threaded, it runs the steps of all wheels one after another.
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "WheelView");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    /**
     * The running fling task of this wheel, or null when none runs.
     */
    private ScheduledFuture<?> future;
    private ValueAnimator settleAnimator;
    private final GestureDetector gestureDetector;

    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint();

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean loop;
    private boolean alphaGradient;
    private int itemsVisibleCount = 5;
    private float lineSpacingMultiplier = 2f;

    /**
     * volatile because fling steps run on the EXECUTOR thread while drawing and touch handling run
     * on the main thread.
     */
    private volatile int initPosition;
    private volatile float totalScrollY;
    private float lastTouchY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(0xff2a2a2a);
        paintOuter.setColor(0xffa8a8a8);
        paintDivider.setColor(0xffd5d5d5);
        paintDivider.setStrokeWidth(1);
        setTextSize(16);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Stops any earlier fling first, so at most one inertia task per wheel writes
                // totalScrollY.
                cancelFuture();
                // No initial delay, then 5 ms between the end of one step and the start of the
                // next.
                future = EXECUTOR.scheduleWithFixedDelay(new InertiaTimerTask(WheelView.this, velocityY),
                        0, 5, TimeUnit.MILLISECONDS);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Keeps the centre index inside a shrunk list, e.g. initPosition 5 with 3 items becomes 2,
        // and with 0 items it becomes 0; the scroll offset is dropped because it was measured from
        // the old item.
        if (initPosition >= count) {
            initPosition = Math.max(count - 1, 0);
            totalScrollY = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Puts the item at the centre without telling the listener.
     */
    public void setCurrentItem(int currentItem) {
        // Both the fling and the settle animation are stopped, or they would later overwrite
        // initPosition and totalScrollY with the old position.
        cancelFuture();
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        initPosition = currentItem;
        totalScrollY = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.loop = cyclic;
    }

    public boolean isLoop() {
        return loop;
    }

    /**
     * Items further from the centre are drawn fainter.
     */
    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
    }

    public void setDividerColor(int dividerColor) {
        paintDivider.setColor(dividerColor);
    }

    /**
     * Thickness of the divider lines, in pixels.
     */
    public void setDividerWidth(int dividerWidth) {
        paintDivider.setStrokeWidth(dividerWidth);
    }

    /**
     * Number of rows the wheel is high when its height is not fixed by the layout.
     */
    public void setItemsVisibleCount(int itemsVisibleCount) {
        this.itemsVisibleCount = itemsVisibleCount;
        requestLayout();
    }

    /**
     * Row height as a multiple of the text height.
     */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
    }

    public void setTextColorCenter(int textColorCenter) {
        paintCenter.setColor(textColorCenter);
    }

    public void setTextColorOut(int textColorOut) {
        paintOuter.setColor(textColorOut);
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintCenter.setTextSize(px);
        paintOuter.setTextSize(px);
        requestLayout();
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public int getInitPosition() {
        return initPosition;
    }

    public float getItemHeight() {
        Paint.FontMetrics metrics = paintCenter.getFontMetrics();
        // Text height from paintCenter times the multiplier, e.g. ascent -30 and descent 8 with
        // multiplier 2 give 76 px per row; every scroll, clamp and draw value is in these units.
        return (metrics.descent - metrics.ascent) * lineSpacingMultiplier;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    /**
     * InertiaTimerTask posts its redraw and settle messages here.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Stops a running fling.
     */
    public void cancelFuture() {
        // cancel(true) also interrupts a step that is running; future is cleared in every case so
        // the next check sees no fling.
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
        }
        future = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits the widest item text plus horizontal padding, and the height fits
        // itemsVisibleCount rows; resolveSize then lets an exact or at-most spec from the parent
        // win.
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, paintCenter.measureText(getItemText(i)));
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(getItemHeight() * itemsVisibleCount);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // The dividers are drawn before the empty check, so an empty wheel still shows the
        // selection band.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintDivider);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintDivider);
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        float scrollY = totalScrollY;
        // floor keeps remainder in [0, itemHeight) for negative scrolls too, e.g. with itemHeight
        // 40 a scroll of 90 gives offset 2 and remainder 10, and -50 gives offset -2 and remainder
        // 30.
        int offset = (int) Math.floor(scrollY / itemHeight);
        float remainder = scrollY - offset * itemHeight;
        // Enough rows on each side to cover half the height plus one spare, e.g. height 200 and
        // itemHeight 40 give 4, so rows k = -4 to 4 are drawn.
        int half = (int) Math.ceil(getHeight() / itemHeight / 2) + 1;
        Paint.FontMetrics metrics = paintCenter.getFontMetrics();
        for (int k = -half; k <= half; k++) {
            int index = initPosition + offset + k;
            if (loop) {
                // Wraps into 0..count-1 for negative indices as well, e.g. -1 with 12 items
                // becomes 11.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // The row of the current offset sits remainder pixels above the centre and the others
            // follow one row height apart.
            float rowCenter = centerY + k * itemHeight - remainder;
            float distance = Math.abs(rowCenter - centerY) / itemHeight;
            // Only the row whose centre lies within half a row of the middle gets the centre
            // colour.
            Paint paint = distance < 0.5f ? paintCenter : paintOuter;
            // Fades linearly with distance in rows, e.g. distance 2 with half 4 gives 255 * (1 -
            // 2/4.5) ≈ 141.
            int alpha = alphaGradient ? (int) (255 * Math.max(0f, 1f - distance / (half + 0.5f))) : 255;
            paint.setAlpha(alpha);
            // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
            // on rowCenter.
            float baseline = rowCenter - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(getItemText(index), getWidth() / 2f, baseline, paint);
        }
        // The paints are shared with later draws and measuring, so the alpha set per row is reset
        // here.
        paintCenter.setAlpha(255);
        paintOuter.setAlpha(255);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is not consumed and passes on to the parent.
        if (getItemsCount() == 0) {
            return false;
        }
        // Every event goes to the detector first so it can follow the velocity; on up its result
        // is true when onFling has started an inertia task, which then settles through MSG_SETTLE.
        boolean fling = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once the finger is down
                    // on the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy, which turns the wheel on to later
                // items.
                float dy = lastTouchY - event.getY();
                lastTouchY = event.getY();
                totalScrollY = clamp(totalScrollY + dy);
                invalidate();
                break;
            // Up, cancel and any other action end the drag; without a fling the wheel settles at
            // once.
            default:
                if (!fling) {
                    settle();
                }
                break;
        }
        return true;
    }

    private float clamp(float scrollY) {
        if (loop) {
            return scrollY;
        }
        float itemHeight = getItemHeight();
        // Allows a quarter row of overscroll past either end, e.g. initPosition 2, 5 items and
        // itemHeight 40 give a range of -90 to 90.
        float top = -initPosition * itemHeight - itemHeight * 0.25f;
        float bottom = (getItemsCount() - 1 - initPosition) * itemHeight + itemHeight * 0.25f;
        return Math.max(top, Math.min(bottom, scrollY));
    }

    /**
     * Turns the wheel to the nearest item, then tells the listener which item that is.
     */
    private void settle() {
        cancelFuture();
        float itemHeight = getItemHeight();
        if (getItemsCount() == 0 || itemHeight <= 0) {
            return;
        }
        // Rounds to the nearest row, e.g. totalScrollY 70 with itemHeight 40 gives 2 rows; a wheel
        // that is not cyclic is then held to a real item.
        int steps = Math.round(totalScrollY / itemHeight);
        if (!loop) {
            steps = Math.max(-initPosition, Math.min(getItemsCount() - 1 - initPosition, steps));
        }
        final int index = initPosition + steps;
        settleAnimator = ValueAnimator.ofFloat(totalScrollY, steps * itemHeight);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                totalScrollY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() on a ValueAnimator calls onAnimationCancel and then onAnimationEnd, so this
            // flag keeps an interrupted settle from moving the wheel or calling the listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                int count = getItemsCount();
                // A cyclic wheel can turn past either end, so the index is wrapped, e.g. -1 with
                // 12 items gives 11.
                int selected = ((index % count) + count) % count;
                // Moves the base to the chosen item so totalScrollY starts again from 0 for the
                // next turn.
                initPosition = selected;
                totalScrollY = 0;
                invalidate();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(selected);
                }
            }
        });
        settleAnimator.start();
    }

    private String getItemText(int index) {
        Object item = adapter.getItem(index);
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        // Items that are not IPickerViewData show their toString, and a null item shows as "null".
        return String.valueOf(item);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the fling so the executor does not keep stepping a detached view.
        cancelFuture();
        super.onDetachedFromWindow();
    }
}
