/*
 * Ties a presenter to the screen's life: it is created and attached before BaseActivity.onCreate
 * and detached in onDestroy before the base class leaves the event bus. Subclasses name the view
 * and presenter types and supply createPresenter.
 */
package com.s.video.library.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;

/**
 * A screen with a presenter. The presenter is made and attached before onCreate runs the
 * screen's own set-up, so onMyCreate and initViews can use it; it is detached in onDestroy. The
 * cast is unchecked, so the subclass itself must implement V.
 */
public abstract class BaseMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseActivity {

    protected T mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy, so the presenter lets go of the view before the screen
        // is torn down.
        mPresenter.detach();
        super.onDestroy();
    }

    /**
     * Called once per onCreate; a null return makes the attach call throw.
     */
    public abstract T createPresenter();

    public FragmentActivity getMyActivity() {
        return mActivity;
    }
}
