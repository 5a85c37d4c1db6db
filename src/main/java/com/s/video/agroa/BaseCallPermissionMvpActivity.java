/*
 * Adds an MVP presenter to the permission-gated activity. onCreate creates it through
 * createPresenter and attaches this activity as its view before the parent onCreate runs, so
 * mPresenter is already set during that call.
 */
package com.s.video.agroa;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;

public abstract class BaseCallPermissionMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseCallPermissionActivity {
    protected T mPresenter;

    /*
     *绑定activity生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
        super.onCreate(savedInstanceState);
    }

    public abstract T createPresenter();

    public FragmentActivity getMyActivity() {
        return mActivity;
    }
}
