/*
 * Gives every screen one start-up order, event bus membership, a shared back button, a status bar
 * style, a loading dialog and click listeners that drop repeated taps. The subclass must supply
 * onMyCreate and initViews; initListener, onDelayClick, onDelayItemClick and onBackListener are
 * optional. Subclasses with a presenter build on this through BaseMvpActivity.
 */
package com.s.video.library.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.s.video.library.R;
import com.s.video.library.event.ActivityEvent;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.listener.NoDoubleItemClickListener;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens, the activity twin of NormalBaseFragment. onCreate runs onMyCreate,
 * which sets the content view; only when it returns true do initViews and initListener follow, and
 * the back view of the shared header (header_layout_left_operate_view), if the layout has one, is
 * shown or hidden by isShowBackBut and goes back through onBackListener, or closes the screen when
 * none is set. Each screen is on the EventBus from onCreate to onDestroy and closes on the
 * ActivityEvent that names it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Lets inner listeners and subclasses reach this screen as a FragmentActivity without
     * qualifying this.
     */
    protected FragmentActivity mActivity = this;
    /**
     * Null when no dialog from showDialog is open.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Stays null unless a subclass sets it; then the header back view calls it instead of
     * onBackPressed.
     */
    protected OnBackListener onBackListener;
    /**
     * Read only once, by initHeaderBackView during onCreate, so a subclass must set it before
     * then, in a field initializer or in onMyCreate; later changes have no effect.
     */
    protected boolean isShowBackBut = true;
    /**
     * A one-second window passed to NoDoubleClickListener. onDelayClick sees only the clicks it
     * lets through.
     */
    protected ClickListener clickListener = new ClickListener(1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false return also leaves the header back view unset, since initHeaderBackView is in
        // the same branch.
        if (onMyCreate(savedInstanceState)) {
            initViews();
            initListener();
            initHeaderBackView();
        }
        // Registered even when onMyCreate returned false, so such a screen can still be closed by
        // an ActivityEvent.
        EventBusManager.Instance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered while the screen is being
        // torn down.
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets the content view. Returning false skips initViews and initListener, for a screen that
     * closes at once.
     */
    protected abstract boolean onMyCreate(Bundle savedInstanceState);

    /**
     * Runs only after onMyCreate returned true, so the content view is set and findViewById works.
     */
    protected abstract void initViews();

    /**
     * Empty by default; it runs right after initViews, so the views already exist.
     */
    protected void initListener() {
    }

    private void initHeaderBackView() {
        View backView = findViewById(R.id.header_layout_left_operate_view);
        // Layouts without the shared header skip this.
        if (backView != null) {
            backView.setVisibility(isShowBackBut ? View.VISIBLE : View.GONE);
            backView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // onBackListener is read at click time, so one set after onCreate still takes
                    // effect, unlike isShowBackBut.
                    if (onBackListener != null) {
                        onBackListener.backOperate();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * isAllFinish alone closes every screen; with a filter name, every screen but that one; a
     * bare simple name closes that screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventActivityFinish(ActivityEvent event) {
        // Compared by simple name, so two screen classes with the same name in different packages
        // both match.
        String simpleName = getClass().getSimpleName();
        if (event.isAllFinish()) {
            // A null filter closes this screen too; with filter "MainActivity", only screens of
            // that simple name stay open.
            if (event.getFilterActivityName() == null || !event.getFilterActivityName().equals(simpleName)) {
                finish();
            }
        } else if (simpleName.equals(event.getActivitySimpleName())) {
            finish();
        }
    }

    /**
     * Draws the screen under a transparent status bar. lightContent true gives white status bar
     * icons and text, false dark ones.
     */
    protected void setStatusBarStyle(boolean lightContent) {
        Window window = getWindow();
        // Before Lollipop the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content draw under the status bar, so layouts must leave room
            // at the top themselves; LAYOUT_STABLE keeps the insets steady as the bars show or
            // hide.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // Dark icons need API 23; on 21 and 22 the icons stay light even when lightContent is
            // false.
            if (!lightContent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Swings the view 0 to 20 degrees around its centre, cycleTimes back-and-forth swings per 3000
     * ms pass, repeated forever.
     */
    protected Animation shakeAnimation(int cycleTimes) {
        Animation animation = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        // CycleInterpolator gives sin(2π·cycleTimes·t), from -1 to 1, so the angle runs between
        // -20 and 20 degrees; cycleTimes 2 makes two full swings in each 3000 ms pass.
        animation.setInterpolator(new CycleInterpolator(cycleTimes));
        // Repeats with no end, so the caller must cancel or clear the animation to stop it.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(3000);
        return animation;
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after state is saved. Each call
     * replaces loadingDialog, so dismissDialog closes only the latest one.
     */
    protected void showDialog(boolean cancel) {
        loadingDialog = new LoadingDialog();
        // With cancel false, back presses and taps outside do not close the dialog.
        loadingDialog.setCancelable(cancel);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added with no container, so it shows as a dialog and not inside the layout; every call
        // uses the same tag.
        transaction.add(loadingDialog, "loadingDialog");
        transaction.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        // Does nothing when no dialog is open, so it may be called more than once.
        if (null != loadingDialog) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * 点击事件处理
     */
    protected void onDelayClick(View v) {
    }

    /**
     * item点击事件处理
     */
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The default only logs; subclasses override it to act on the item.
        UIHelper.log("listView item click");
    }

    /**
     * An inner class, so each instance calls onDelayClick of the screen that made it.
     */
    public class ClickListener extends NoDoubleClickListener {

        public ClickListener(int milliSeconds) {
            super(milliSeconds);
        }

        /**
         * Leaves NoDoubleClickListener to its own default window instead of the 1000 ms one.
         */
        public ClickListener() {
        }

        @Override
        public void onNoDoubleClick(View view) {
            onDelayClick(view);
        }
    }

    public class ClickItemListener extends NoDoubleItemClickListener {

        @Override
        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only item clicks that NoDoubleItemClickListener lets through reach onDelayItemClick.
            onDelayItemClick(parent, view, position, id);
        }
    }

    /**
     * Set as onBackListener, it takes over the header's back view.
     */
    public interface OnBackListener {
        void backOperate();
    }
}
