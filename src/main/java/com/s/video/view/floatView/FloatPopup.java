/*
 * Shows a message card in a system overlay window that slides in from the top edge, stays five
 * seconds and slides out again. show() checks overlay permission through FloatPopupTool, builds
 * the window when none is attached, lets OnViewEventCallBack supply and fill the content, and
 * schedules the auto-dismiss on mHander. Every dismissal path (timer, dismiss(), drag release)
 * runs through animDismiss, which detaches the card and clears linearLayout when the slide-out
 * ends.
 */
package com.s.video.view.floatView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.s.video.entity.ShowPopMessageInfo;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

public class FloatPopup implements View.OnTouchListener, View.OnClickListener {

    private ShowPopMessageInfo info;
    private Context mContext;

    private final int DISMISS_CODE = 20;
    /**
     * Uses the looper of the thread that constructs the popup; any message it receives starts
     * animDismiss, whatever its code.
     */
    private Handler mHander = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            animDismiss();
        }
    };

    private WindowManager wm;
    private LinearLayout linearLayout;

    public FloatPopup(Context mContext, ShowPopMessageInfo info) {
        this.mContext = mContext;
        this.info = info;
    }

    private OnViewEventCallBack onViewEventCallBack;

    public OnViewEventCallBack getOnViewEventCallBack() {
        return onViewEventCallBack;
    }

    public void setOnViewEventCallBack(OnViewEventCallBack onViewEventCallBack) {
        this.onViewEventCallBack = onViewEventCallBack;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Raw screen Y of the last ACTION_DOWN; raw values stay stable while the card's own
     * translation changes during a drag.
     */
    private int downY;

    private void animShow() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(linearLayout, "translationY", -linearLayout.getMeasuredHeight(), 0);
        animator.setDuration(600);
        animator.start();
    }
    /**
     * Set from the start of a slide-out until that animation ends or is cancelled.
     */
    ObjectAnimator mDismissAnimator = null;
    /**
     * Starts from the current translation, so a card already dragged partly up continues from
     * where it is. Does nothing when the card is not attached to a window.
     */
    private void animDismiss() {
        mHander.removeMessages(DISMISS_CODE);

        if (linearLayout != null && linearLayout.getParent() != null) {
            mDismissAnimator = ObjectAnimator.ofFloat(linearLayout, "translationY", linearLayout.getTranslationY(),  -linearLayout.getMeasuredHeight());
            mDismissAnimator.setDuration(600);
            mDismissAnimator.start();
            mDismissAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing linearLayout here is what makes the next show() build a new window.
                    if (linearLayout != null) {
                        if (linearLayout.getParent() != null) {
                            wm.removeView(linearLayout);
                        }
                    }

                    mDismissAnimator = null;
                    linearLayout = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mDismissAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Without overlay permission this only requests it and logs the answer; the card is not shown
     * until show() is called again.
     */
    public void show() {

        boolean isPermission = FloatPopupTool.getInstance().checkPermission();
        if (!isPermission) {
            FloatPopupTool.getInstance().requestPermission(new FloatPopupTool.OnPermissionResult() {
                @Override
                public void permissionResult(boolean isPermission) {
                    UIHelper.log("==============FloatPopupTool====permission=" + isPermission);
                }
            });
        } else {
            // Cancelling an animator also fires onAnimationEnd, which detaches the card and clears
            // linearLayout, so the check below then builds a new window.
            if (mDismissAnimator != null) {
                mDismissAnimator.cancel();
            }

            if (linearLayout == null || linearLayout.getParent() == null) {
                createTitleView();
            }

            // Receives the wrapper linearLayout, not the inflated child, and runs on every show(),
            // not only when the window is created.
            if (onViewEventCallBack != null) {
                onViewEventCallBack.onBindLayout(linearLayout, info);
            }

            animShow();
            UIHelper.log("显示弹窗");

            mHander.sendEmptyMessageDelayed(DISMISS_CODE, 5000);
        }

    }

    public void dismiss() {

        animDismiss();
    }


    private void createTitleView() {
        linearLayout = new LinearLayout(mContext);
        ViewGroup.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = null;
        if (onViewEventCallBack != null) {
            view = onViewEventCallBack.onCreateView();
        }

        if (view != null) {
            view.setLayoutParams(viewParams);
            linearLayout.addView(view);
        }

        linearLayout.setOnTouchListener(this);

        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // 悬浮窗顶部居中显示
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // 悬浮窗距屏幕顶部的偏移
        params.y = Tools.dip2px(30f);
        params.format = PixelFormat.TRANSLUCENT;
        params.alpha = 1f;
        // Measure specs of 0 mean UNSPECIFIED, so the natural content height sets both the window
        // height and the slide distance used by the animations.
        linearLayout.measure(0, 0);
        params.height = linearLayout.getMeasuredHeight();

        // Screen width minus 40 dp; centred, that leaves 20 dp on each side, e.g. 960 px on a 1080
        // px screen if dip2px(40) is 120.
        params.width = mContext.getResources().getDisplayMetrics().widthPixels - Tools.dip2px(40);
        wm.addView(linearLayout, params);
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                //你当前的位置
                int y = (int) event.getRawY();
                int distance = y - downY;
                if(distance < 0){
                    linearLayout.setTranslationY(distance);
                }
                break;
            // A drag past a third of the measured height dismisses: height 150 gives threshold 50,
            // so -60 dismisses and -30 snaps back to 0; 5 px or less returns false.
            case MotionEvent.ACTION_UP:
                float translationY = linearLayout.getTranslationY();
                translationY =  Math.abs(translationY);
                if (translationY > linearLayout.getMeasuredHeight() / 3) {
                    Log.e("TAG", "回弹");
                    animDismiss();
                    return true;
                }else if (translationY > 5){
                    linearLayout.setTranslationY(0);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        UIHelper.showToast("点击了View");
    }

    interface OnViewEventCallBack {
        View onCreateView();
        void onBindLayout(View view, ShowPopMessageInfo popMessageInfo);
    }
}
