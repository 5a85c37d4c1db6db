/*
 * Adds an MVP presenter to the call-permission base. onCreate builds it through createPresenter
 * and attaches this fragment as view V, so mPresenter is usable from onCreate onward.
 */
package com.s.video.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;

/**
 * 继承MVP的BaseFragment
 */
public abstract class BaseCallPermissionMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends BaseCallPermissionFragment {

    protected T mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // Unchecked cast: the concrete fragment must implement V.
        mPresenter.attach((V) this);
    }

    public abstract T createPresenter();

    public FragmentActivity getMyActivity() {
        return mActivity;
    }

}
