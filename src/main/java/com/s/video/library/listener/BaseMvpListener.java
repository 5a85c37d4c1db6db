/*
 * Joins a click listener and an MVP view: the constructor builds the presenter and attaches this
 * listener to it as the view.
 */
package com.s.video.library.listener;

import android.app.Activity;

import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;

/**
 * A click listener that is also an MVP view: it makes its presenter when built and attaches
 * itself, so a subclass must implement V.
 */
public abstract class BaseMvpListener<V extends IBaseView, T extends BasePresenter<V>> extends NoDoubleClickListener {

    protected Activity mActivity;
    protected T mPresenter;

    public BaseMvpListener(Activity activity) {
        this.mActivity = activity;
        // createPresenter runs inside this constructor, before the subclass's field initializers
        // and constructor body, so it must not use subclass fields.
        mPresenter = createPresenter();
        // The cast to V is unchecked, so nothing here checks that the subclass really implements
        // V.
        mPresenter.attach((V) this);
    }

    public abstract T createPresenter();

    public Activity getMyActivity() {
        return mActivity;
    }
}
