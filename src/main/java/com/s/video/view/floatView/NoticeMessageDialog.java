/*
 * Shows a message card as a top-anchored, non-focusable dialog, the fallback when overlay drawing
 * is not allowed. Its content comes from OnViewEventCallBack in onCreate, and it closes when its
 * lifecycle owner is destroyed, on a vertical swipe of at least 20 px, or after five seconds when
 * opened through showDialogAutoDismiss. The swipe check depends on mHeight, which setDialogSize
 * keeps current from layout changes after the dialog is shown.
 */
package com.s.video.view.floatView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.s.video.bloomer.R;
import com.s.video.entity.ShowPopMessageInfo;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;
import com.s.video.utils.UIUtils;

public class NoticeMessageDialog extends Dialog implements LifecycleObserver {

    private ShowPopMessageInfo data;

    private View contentView;
    private LifecycleOwner owner;

    /**
     * The lifecycle owner is only observed once onCreate runs, which happens on the first show().
     */
    public NoticeMessageDialog(@NonNull final Context context, LifecycleOwner lifecycleOwner, ShowPopMessageInfo info) {
        super(context, R.style.dialog_notification_top);
        data = info;
        owner = lifecycleOwner;
    }


    private OnViewEventCallBack onViewEventCallBack;

    public OnViewEventCallBack getOnViewEventCallBack() {
        return onViewEventCallBack;
    }

    public void setOnViewEventCallBack(OnViewEventCallBack onViewEventCallBack) {
        this.onViewEventCallBack = onViewEventCallBack;
    }

    /**
     * Without a callback the content is an empty View and nothing is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        owner.getLifecycle().addObserver(this);
        if (onViewEventCallBack != null) {
            contentView = onViewEventCallBack.onCreateView(getContext());
        } else {
            contentView = new View(getContext());
        }
        setContentView(contentView);
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);//位置
        // The width applied is screen width minus 32 dp, leaving 16 dp margins when centred;
        // assigning flags replaces the window's existing flags with NOT_FOCUSABLE alone, so key
        // input stays with the activity.
        WindowManager.LayoutParams windowManagerParams = getWindow().getAttributes();
        windowManagerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowManagerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManagerParams.width = getContext().getResources().getDisplayMetrics().widthPixels - Tools.dip2px(32);
        getWindow().setAttributes(windowManagerParams);
        getWindow().setWindowAnimations(R.style.dialog_animation);//动画效果

        setCanceledOnTouchOutside(false);

        contentView.setOnTouchListener(onTouchListener);

        if (onViewEventCallBack != null) {
            onViewEventCallBack.onBindLayout(getContext(), contentView, data);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        dismiss();     //必要操作，在Activity被销毁的时候要销毁对话框
    }

    private float mStartY = 0;
    /**
     * Content height in px, 0 until the layout listener from setDialogSize fires; while it is 0 no
     * touch counts as inside, so swipes are ignored.
     */
    private int mHeight = 0;
    /**
     * 判断触点的纵坐标是否位于内容区域高度范围内，是则返回true
     **/
    private boolean isWithinContentHeight(MotionEvent event) {
        final float y = event.getY();
        // y is relative to contentView, so this accepts 0 < y <= height; a touch exactly on the
        // top edge is outside.
        return y > 0 && y <= mHeight;
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Only a down inside the content records the start; mStartY > 0 later serves
                    // as the started-inside test.
                    boolean startedInside = isWithinContentHeight(event);
                    if(startedInside){
                        mStartY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only gestures that started inside the content height and end inside it or
                    // above its top edge count, and travel under 20 px either way does nothing.
                    // For example, down at 80 and up at 55 is 25 px, which dismisses.
                    if (mStartY > 0) {
                        if (isWithinContentHeight(event) || event.getY() <= 0) {
                            float mEndY = event.getY();
                            float offsetY = mStartY - mEndY;
                            if (Math.abs(offsetY) >= 20) {
                                dismiss();
                                return true;
                            }
                        }
                    }

            }
            // Returning false lets the content's own click handling still receive the taps.
            return false;
        }
    };

    /**
     * Tracks the content height on every layout change; called after show() because contentView is
     * only created in onCreate.
     */
    private void setDialogSize() {
        contentView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                mHeight = v.getHeight());
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
            setDialogSize();
        }
    }

    /**
     * Calling this while already showing does nothing, not even rescheduling; the delayed dismiss
     * only runs if the dialog is still open.
     */
    public void showDialogAutoDismiss() {
        UIHelper.log("NoticeMessageDialog=============showDialogAutoDismiss=====isShowing=" + isShowing());
        if (!isShowing()) {
            show();
            setDialogSize();
            UIUtils.INSTANCE.postDelayed(() -> {
                if (isShowing()) {
                    dismiss();
                }
            }, 5*1000);
        }
    }

    interface OnViewEventCallBack {
        View onCreateView(Context context);
        void onBindLayout(Context context, View view, ShowPopMessageInfo popMessageInfo);
    }
}
