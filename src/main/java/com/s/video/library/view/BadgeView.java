/*
 * Styles a TextView as a rounded red label sized in dp and keeps it hidden until setTextValue gets
 * a non-zero value. Its FrameLayout parameters hold gravity, margins and the dot size; each setter
 * reads them back through getBadgeParams and writes them again, so one change keeps the others.
 * setTargetView lifts the target out of its parent and wraps it with the badge in a new
 * FrameLayout, which takes the target's index and parameters.
 */
package com.s.video.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count, or a red dot, over a corner of another view. setTargetView puts the target and
 * the badge into a FrameLayout that takes the target's place in its parent. The badge hides
 * itself for an empty or "0" value.
 */
public class BadgeView extends TextView {

    /**
     * Read by setTextValue only when it runs, so call setShowNum before setting the value; text
     * shown earlier stays until the next setTextValue.
     */
    private boolean showNum = true;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth(dp(16));
        setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(dp(8));
        setBackground(background);
        setVisibility(View.GONE);
    }

    /**
     * false shows a plain dot instead of the number.
     */
    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
        FrameLayout.LayoutParams params = getBadgeParams();
        // An 8dp square with the 8dp corner radius from the constructor draws as a round dot.
        params.width = showNum ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(8);
        params.height = showNum ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(8);
        setMinWidth(showNum ? dp(16) : 0);
        // Padding and minimum width are dropped in dot mode so the 4dp sides do not stretch the
        // dot beyond 8dp.
        setPadding(showNum ? dp(4) : 0, 0, showNum ? dp(4) : 0, 0);
        setLayoutParams(params);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = getBadgeParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * Margins in dp.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = getBadgeParams();
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(params);
    }

    public void setTextValue(String value) {
        // Null, "" and "0" hide the badge; "00" or " 0" count as values and show.
        boolean empty = TextUtils.isEmpty(value) || "0".equals(value);
        // In dot mode the text is cleared, but the badge still shows for any value that is not
        // empty or "0".
        setText(showNum && !empty ? value : "");
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void setTargetView(View target) {
        // A second call first pulls the badge out of the earlier container; that container and the
        // target inside it stay where they were.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A null target, or one not yet inside a ViewGroup, leaves the badge detached and unseen.
        ViewParent parent = target == null ? null : target.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            // The target's own parameters go to the container, so the container takes the target's
            // size and margins while the target fills the container.
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            group.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(target);
            // Added after the target, so it is drawn on top.
            container.addView(this);
            group.addView(container, index, targetParams);
        }
    }

    private FrameLayout.LayoutParams getBadgeParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) params;
        }
        // A fresh object is attached only when the caller passes it to setLayoutParams, which
        // every setter does.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
    }

    /**
     * The int cast rounds down: 1dp at density 1.5 gives 1px, not 2.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
