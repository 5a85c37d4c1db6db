/*
 * Dialog fragment base that creates its presenter in onCreate and attaches itself to it as the
 * view. Subclasses must implement V and return a presenter from createPresenter.
 */
package com.s.video.library.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;

/**
 * 基础弹框界面
 */
public abstract class BaseMvpFragment<V extends IBaseView,T extends BasePresenter<V>> extends NormalDialogFragment {


    protected T mPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }

    public abstract T createPresenter();


    /**
     * Returns the activity that NormalDialogFragment stores in onAttach. It is null before
     * attachment.
     */
    public FragmentActivity getMyActivity() {
        return mActivity;
    }


    public void onButtonClick() {

    }


}
