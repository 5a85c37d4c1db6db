/*
 * Dialog fragment base that keeps the activity it is attached to and uses that activity's fragment
 * manager to show and hide a LoadingDialog. showDialog needs the fragment to be attached first,
 * because mActivity is set only in onAttach.
 */
package com.s.video.library.dialog;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.s.video.library.view.LoadingDialog;

/**
 * 基础弹框界面
 */
public class NormalDialogFragment extends DialogFragment {

    protected FragmentActivity mActivity;


    protected LoadingDialog loadingDialog;

    /**
     * Each call creates a new LoadingDialog and overwrites the field. dismissDialog therefore
     * dismisses only the most recent one.
     */
    protected void showDialog(boolean cancel) {
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancel);
        FragmentTransaction trans = mActivity.getSupportFragmentManager().beginTransaction();
        trans.add(loadingDialog, "loadingDialog");
        // commitAllowingStateLoss lets the add proceed even after the activity has saved its
        // state.
        trans.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            // Clearing the field makes further calls do nothing until showDialog runs again.
            loadingDialog = null;
        }
    }


    /**
     * Both onAttach overloads go through initActivity. The cast throws ClassCastException if the
     * host is not a FragmentActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initActivity((FragmentActivity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity) activity);
    }

    protected void initActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }


}
