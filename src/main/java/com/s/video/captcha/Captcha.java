/*
 * Draws the slider puzzle and judges each slide. Sizing comes first: onSizeChanged fixes the
 * slider track at the bottom and calls newPuzzle, which paints a random picture above the track
 * and places the gap. onDraw shows the picture, the darkened gap, the piece copied from the gap at
 * blockLeft and the thumb at the same x, so piece and thumb move as one. onTouchEvent moves
 * blockLeft while the thumb is held. On release it hands the slide time to check, which decides
 * pass or failure and asks the listener for the text to show.
 */
package com.s.video.captcha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Slider captcha. The picture has a square gap at a random place; the piece cut out of it starts
 * at the left edge and follows the thumb of the slider under the picture. Letting go with the
 * piece within an eighth of its size of the gap passes: the CaptchaListener gets onAccess with the
 * time the slide took, and the slider stays locked. Letting go elsewhere is a failure: onFailed
 * with the count of failures, or onMaxFailed at the third, which also starts a new puzzle; the
 * piece goes back to the left. The text the listener returns is shown in the slider.
 */
public class Captcha extends View {

    /**
     * The third failure of a puzzle calls onMaxFailed instead of onFailed and makes a new puzzle.
     */
    static final int MAX_FAILED = 3;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CaptchaListener captchaListener;

    private Bitmap picture;
    /**
     * Side of the square gap and piece in pixels, a third of the picture height; gapLeft and
     * gapTop place the gap in picture coordinates.
     */
    int blockSize;
    int gapLeft;
    int gapTop;
    /**
     * The picture ends dp(12) above trackTop, and the track runs from trackTop to the bottom of
     * the view.
     */
    int trackTop;
    int trackHeight;
    /**
     * Left x of both the piece and the thumb; 0 is the start position.
     */
    private float blockLeft;
    /**
     * Distance from the thumb's left edge to the finger at touch-down, so the thumb does not jump
     * to the finger.
     */
    private float touchOffset;
    private long downTime;
    private boolean dragging;
    private boolean passed;
    private int failCount;
    /**
     * Listener text drawn in the track; hidden while dragging and kept until the next check
     * replaces it.
     */
    private String message;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(14));
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dp(300), widthMeasureSpec);
        // Default 300dp wide; the height is half the width for the picture plus a 12dp gap and a
        // 44dp track, e.g. at density 1 a 300 px width gives 150 + 12 + 44 = 206 px.
        int height = resolveSize(width / 2 + dp(12) + dp(44), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track takes 44dp but at most a third of the height, so a short view still leaves
        // room for a picture.
        trackHeight = Math.min(dp(44), h / 3);
        trackTop = h - trackHeight;
        // Every size change makes a new puzzle, because the gap is placed in pixels of the old
        // size.
        newPuzzle();
    }

    /**
     * Draws a new picture and puts the gap at a new place, in the right two thirds of the picture.
     */
    private void newPuzzle() {
        int width = getWidth();
        int pictureHeight = trackTop - dp(12);
        // Before layout, or in a view too short for a picture, nothing is made and picture stays
        // as it was; while it is null, onDraw and touches do nothing.
        if (width <= 0 || pictureHeight <= 0) {
            return;
        }
        // Worked example at density 1 with a 300×206 view: trackTop 162, picture height 150,
        // blockSize 50.
        blockSize = pictureHeight / 3;
        picture = Bitmap.createBitmap(width, pictureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setShader(new LinearGradient(0, 0, width, pictureHeight, randomColor(), randomColor(),
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, pictureHeight, fill);
        fill.setShader(null);
        // Twelve circles with radii from blockSize/4 up to about 1.25 blockSize give the picture
        // texture, so the gap's contents differ from place to place.
        for (int i = 0; i < 12; i++) {
            fill.setColor(randomColor());
            canvas.drawCircle(random.nextInt(width), random.nextInt(pictureHeight),
                    blockSize / 4f + random.nextInt(blockSize), fill);
        }
        int minLeft = width / 3;
        // The gap's left edge lies from width/3 up to just before width - blockSize, e.g. 100 to
        // 249 for a 300 px width and a 50 px block, so the gap stays inside the picture; Math.max
        // keeps nextInt's bound positive, as nextInt requires.
        gapLeft = minLeft + random.nextInt(Math.max(1, width - blockSize - minLeft));
        // Any row that keeps the gap inside the picture, e.g. 0 to 99 for a 150 px picture.
        gapTop = random.nextInt(Math.max(1, pictureHeight - blockSize));
        // The piece and the thumb return to the left for the new puzzle.
        blockLeft = 0;
        invalidate();
    }

    private int randomColor() {
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        canvas.drawBitmap(picture, 0, 0, null);
        paint.setStyle(Paint.Style.FILL);
        // Semi-transparent black over the gap shows where the piece belongs.
        paint.setColor(0x99000000);
        canvas.drawRect(gapLeft, gapTop, gapLeft + blockSize, gapTop + blockSize, paint);
        if (!passed) {
            // The piece is the gap's own pixels, drawn at blockLeft on the gap's row; it is drawn
            // only until the check passes.
            Rect source = new Rect(gapLeft, gapTop, gapLeft + blockSize, gapTop + blockSize);
            RectF piece = new RectF(blockLeft, gapTop, blockLeft + blockSize, gapTop + blockSize);
            canvas.drawBitmap(picture, source, piece, null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(2));
            paint.setColor(Color.WHITE);
            canvas.drawRect(piece, paint);
        }
        float radius = trackHeight / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffe8e8e8);
        // The track is a full-width pill; the thumb has the piece's width and x, blue while
        // unsolved and green once passed.
        canvas.drawRoundRect(new RectF(0, trackTop, getWidth(), getHeight()), radius, radius, paint);
        paint.setColor(passed ? 0xff00c853 : 0xff2196f3);
        canvas.drawRoundRect(new RectF(blockLeft, trackTop, blockLeft + blockSize, getHeight()), radius, radius,
                paint);
        if (message != null && !dragging) {
            textPaint.setColor(passed ? 0xff00c853 : 0xffe53935);
            // ascent is negative, so subtracting half of ascent + descent centers the text
            // vertically in the track.
            float baseline = trackTop + radius - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(message, getWidth() / 2f, baseline, textPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the thumb starts a slide, and nothing moves once the check has passed.
                if (passed || picture == null || event.getY() < trackTop || x < blockLeft
                        || x > blockLeft + blockSize) {
                    return false;
                }
                dragging = true;
                touchOffset = x - blockLeft;
                downTime = SystemClock.uptimeMillis();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Clamped to 0 .. width - blockSize, so the piece never leaves the view.
                    blockLeft = Math.max(0, Math.min(getWidth() - blockSize, x - touchOffset));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is judged like a release, so it can pass or count as a failure.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    check(SystemClock.uptimeMillis() - downTime);
                }
                return true;
            default:
                return dragging;
        }
    }

    private void check(long time) {
        // Passes within blockSize/8 of the gap, e.g. 6.25 px for a 50 px block: a piece at 150
        // passes for a gap at 145 but not for one at 157.
        if (Math.abs(blockLeft - gapLeft) <= blockSize / 8f) {
            passed = true;
            // Snaps the piece onto the gap so the solved picture lines up.
            blockLeft = gapLeft;
            message = captchaListener == null ? null : captchaListener.onAccess(time);
        } else {
            failCount++;
            // On the third miss the count restarts at 0, so onFailed only ever sees 1 or 2.
            if (failCount >= MAX_FAILED) {
                failCount = 0;
                message = captchaListener == null ? null : captchaListener.onMaxFailed();
                // newPuzzle also resets blockLeft; the line below repeats that reset for the plain
                // failures.
                newPuzzle();
            } else {
                message = captchaListener == null ? null : captchaListener.onFailed(failCount);
            }
            blockLeft = 0;
        }
        invalidate();
    }

    private int dp(float value) {
        // Converts dp to pixels, truncating toward zero, e.g. 14dp at density 2.75 gives 38.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Each callback returns the text drawn in the track, and null shows nothing; with no listener
     * set the text always stays null.
     */
    public interface CaptchaListener {

        /**
         * @param time milliseconds from touching the thumb to letting it go
         * @return the text to show
         */
        String onAccess(long time);

        /**
         * @param failCount failures since the puzzle was made
         * @return the text to show
         */
        String onFailed(int failCount);

        /**
         * @return the text to show
         */
        String onMaxFailed();
    }
}
