/*
 * Draws a ProgressBar as a ring: a full background circle in one color and a progress arc in
 * another, starting at the top and sweeping clockwise. When the arc passes 350 degrees the ring is
 * drawn full once and the two colors swap, so the next lap grows in the old background color over
 * the old progress color. Progress comes from setProgress or from startProgressAnimator, which
 * loops 0 to 100 every two seconds until the view is detached. Sizes and colors start from
 * defaults and can be overridden by the CircleProgressBar styleable attributes.
 */
package com.s.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.s.video.bloomer.R;

/**
 * 自定义圆形进度 <br/>
 * 1、控制背景颜色、背景宽度<br/>
 * 2、控制前景颜色、前景宽度<br/>
 * 3、每转满一圈前景背景反色交替<br/>
 */
public class CircleProgressBar extends ProgressBar {
    /**
     * Larger of the two stroke widths; measuring and the canvas offset use it so the thicker
     * stroke is not clipped.
     */
    private int mMaxStrokeWidth;
    private int mRadius;                 // 半径
    private int mReachedHeight;          // 已到达区域画笔高
    private int mUnReachedHeight;        // 未到达区域画笔高度
    private int mReachedColor;           // 已到达区域颜色
    private int mUnReachedColor;         // 未到达区域颜色
    private Paint mPaint;
    private RectF mArcRectF;
    /**
     * Angle drawn on the last frame; 360 marks that this lap's color swap has already happened, so
     * it happens once per lap.
     */
    private int lastSweepAngle;          // 进度圆环最后停留角度
    private boolean isConvert = false;                // 前景色反色显示
    /**
     * Own copy of the progress, separate from ProgressBar's; onDraw reads this, while getMax still
     * comes from the superclass.
     */
    private int progress;                // 当前进度
    private ValueAnimator mAnimator;     // 持续进度动画

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);       // 默认的样式
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDefaultAttrs(context);
        initCustomAttrs(context, attrs);
        // Computed after the custom attributes so stroke widths set in XML are included.
        mMaxStrokeWidth = Math.max(mReachedHeight, mUnReachedHeight);
    }

    private void initDefaultAttrs(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        // Defaults in dp, truncated to whole pixels; at density 2 they become radius 32, reached
        // stroke 4 and unreached stroke 2.
        mRadius = (int) dp2px(context, 16);
        mReachedHeight = (int) dp2px(context, 2);
        mUnReachedHeight = (int) dp2px(context, 1);
        mReachedColor = Color.parseColor("#70A800");
        mUnReachedColor = Color.parseColor("#CCCCCC");
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = ta.getIndex(i);
            initAttr(attr, ta);
        }
        ta.recycle();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is square: diameter plus stroke plus horizontal padding, shrunk to the smaller
        // of the allowed width and height, then the radius is recomputed to fit. Radius 32, stroke
        // 4 and no padding want 68; if the parent allows only 50, the radius becomes (50 - 4) / 2
        // = 23.
        int mExpect = mRadius * 2 + mMaxStrokeWidth + getPaddingLeft() + getPaddingRight();
        mExpect = Math.min(resolveSize(mExpect, widthMeasureSpec), resolveSize(mExpect, heightMeasureSpec));

        mRadius = (mExpect - getPaddingLeft() - getPaddingRight() - mMaxStrokeWidth) / 2;

        if (null == mArcRectF) {
            mArcRectF = new RectF();
        }

        // The arc bounds sit at the origin because onDrawCircle translates the canvas first.
        mArcRectF.set(0, 0, 2 * mRadius, 2 * mRadius);

        setMeasuredDimension(mExpect, mExpect);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        onDrawCircle(canvas);
    }

    /**
     * 绘制进度圆环
     *
     * @param canvas 画布
     */
    private void onDrawCircle(Canvas canvas) {
        canvas.save();
        // Shifts by the padding plus half the stroke so the stroke's outer half is not cut at the
        // view edge.
        canvas.translate(getPaddingLeft() + mMaxStrokeWidth / 2, getPaddingTop() + mMaxStrokeWidth / 2);
        if (!isConvert) {
            // 背景未到达颜色的圆环
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

            // 已到达进度的圆环
            mPaint.setColor(mReachedColor);
            mPaint.setStrokeWidth(mReachedHeight);
            // Progress over max in degrees: 50 of 100 gives 180, and 98 gives 352, which already
            // crosses the 350 threshold.
            int sweepAngle = (int) (progress * 1.0f / getMax() * 360);
            if (sweepAngle > 350) {
                // Stays false while progress remains high, so later frames in the same lap draw
                // only the background and do not swap again; a sweep of 350 or less resets it.
                if (lastSweepAngle != 360) {
                    canvas.drawArc(mArcRectF, -90, 360, false, mPaint);
                    isConvert = !isConvert;

                    lastSweepAngle = 360;
                }
            } else {
                canvas.drawArc(mArcRectF, -90, sweepAngle, false, mPaint);
                lastSweepAngle = sweepAngle;
            }
        } else {
            // 反色：背景使用已到达颜色的圆环
            mPaint.setColor(mReachedColor);
            mPaint.setStrokeWidth(mReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

            // 反色：进度使用未到达颜色的圆环
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            // Same mapping and once-per-lap swap as the normal branch, here swapping back to the
            // normal colors.
            int sweepAngle = (int) (progress * 1.0f / getMax() * 360);
            if (sweepAngle > 350) {
                if (lastSweepAngle != 360) {
                    canvas.drawArc(mArcRectF, -90, 360, false, mPaint);
                    isConvert = !isConvert;

                    lastSweepAngle = 360;
                }
            } else {
                canvas.drawArc(mArcRectF, -90, sweepAngle, false, mPaint);
                lastSweepAngle = sweepAngle;
            }
        }

        canvas.restore();
    }

    @Override
    public void setProgress(int progress) {
        // Skips the superclass so this field drives the ring; postInvalidate allows calls from any
        // thread.
        this.progress = progress;
        super.postInvalidate();
    }

    /**
     * 开始加载持续进度
     */
    public void startProgressAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Linear 0 to 100 over 2000 ms, repeating forever; an earlier animator is cancelled first
        // so only one drives the progress.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        mAnimator = animator;
        animator.setDuration(2000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int oldValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = Integer.parseInt(animation.getAnimatedValue().toString());
                // Redraws only when the integer value changes; values above 98 are raised to 100
                // so the last frames show a full ring.
                if (progress != oldValue) {
                    // 超过98视为满进度
                    if (progress > 98) {
                        progress = 100;
                    }
                    oldValue = progress;
                    CircleProgressBar.this.progress = progress;
                    CircleProgressBar.this.postInvalidate();
                }
            }
        });

        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an animator that onDetachedFromWindow cancelled, so the loop resumes when the
        // view is attached again.
        if (mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * attr is an index into the styleable array compared with 0 to 4, so it follows the entry
     * order of the CircleProgressBar styleable: radius, reached color, reached height, unreached
     * color, unreached height. Attributes not set keep their defaults.
     */
    protected void initAttr(int attr, TypedArray ta) {
        if (attr == 0) {
            mRadius = (int) ta.getDimensionPixelOffset(attr, mRadius);
        } else if (attr == 1) {
            mReachedColor = ta.getColor(attr, mReachedColor);
        } else if (attr == 2) {
            mReachedHeight = (int) ta.getDimensionPixelOffset(attr, mReachedHeight);
        } else if (attr == 3) {
            mUnReachedColor = ta.getColor(attr, mUnReachedColor);
        } else if (attr == 4) {
            mUnReachedHeight = (int) ta.getDimensionPixelOffset(attr, mUnReachedHeight);
        }
    }

    /**
     * Truncates toward zero, e.g. 1 dp at density 1.5 gives 1 px.
     */
    private int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }
}
