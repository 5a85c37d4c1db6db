/*
 * Base fragment that captures its host activity on attach, shows and hides a loading dialog, and
 * turns visibility changes into loadData or fragmentHide calls. initViews runs once the host
 * activity is created, and the visibility check follows it; setUserVisibleHint repeats the check
 * whenever the hint changes but skips it while no view exists. The inner click listeners pass
 * throttled clicks to overridable hooks.
 */
package com.s.video.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.listener.NoDoubleItemClickListener;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.LoadingDialog;

public abstract class NormalBaseFragment extends Fragment {

    protected FragmentActivity mActivity;
    /**
     * Starts false, so a fragment that never receives a visibility hint calls fragmentHide, not
     * loadData, after creation.
     */
    private boolean isVisible = false;//当前Fragment是否可见
    protected LoadingDialog loadingDialog;
    /**
     * Shared listener with a 1000 ms throttle window that hands accepted clicks to onDelayClick.
     */
    protected ClickListener clickListener = new ClickListener(1000);

    protected abstract void initViews(View view);

    protected void showDialog(boolean cancel) {
        // Each call builds a new dialog and replaces the reference, so dismissDialog closes only
        // the most recent one.
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancel);
        FragmentManager manager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(loadingDialog, "loadingDialog");
        // Commits allowing state loss so the dialog can still be added after the activity has
        // saved its state.
        transaction.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        initActivity((FragmentActivity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity) activity);
    }

    protected void initActivity(FragmentActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; visibleOperate then returns early, and
        // onActivityCreated repeats the check later.
        isVisible = isVisibleToUser;
        visibleOperate();//根据isVisible来判断当前fragment是否可见
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the view made in onCreateView, or null if the fragment created none.
        initViews(getView());
        visibleOperate();
    }

    /**
     * 可显示时执行
     * 1.fragment被回收又重新实例化,走完onViewCreated后走这
     * 2.扔在栈里的Fragment显示时走这(先走完onViewCreated方法)
     * 3.当前Fragment显示时走这(先走完onViewCreated)
     * 4.当前Fragment由可视状态到不可视状态时走这
     */
    private void visibleOperate() {

        // Skips hints that arrive before the view exists or after it is gone.
        if (getView() == null) return;

        if (isVisible) {
            loadData();
        } else {
            fragmentHide();
        }
    }

    /**
     * 加载数据
     */
    protected void loadData() {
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
        UIHelper.log("listView item click");
    }


    /**
     * fragment当前状态为可视状态时的隐藏处理
     */
    protected void fragmentHide() {
    }

    protected void initListener(){
    
    }

    public class ClickListener extends NoDoubleClickListener {

        public ClickListener(int milliSeconds) {
            super(milliSeconds);
        }

        public ClickListener() {
        }

        @Override
        public void onNoDoubleClick(View view) {
            // Only clicks that pass the throttle reach the subclass hook.
            onDelayClick(view);
        }
    }

    public class ClickItemListener extends NoDoubleItemClickListener {
    
        @Override
        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subclasses create this listener themselves; it forwards item clicks to
            // onDelayItemClick.
            onDelayItemClick(parent, view, position, id);
        }
    }

    public void startVideoCall(BaseUserInfo item) {
    }
}
