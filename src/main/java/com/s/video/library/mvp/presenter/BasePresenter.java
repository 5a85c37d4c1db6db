/*
 * Holds the view weakly and relays model results to it: attach stores the view, findDataCallBack
 * forwards each result only while the view is still reachable, and after detach clears the
 * reference later results are dropped.
 */
package com.s.video.library.mvp.presenter;

import com.s.video.library.entity.Result;
import com.s.video.library.mvp.model.ResultCallBack;
import com.s.video.library.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * model转发基类
 */

public abstract class BasePresenter<T extends IBaseView> implements ResultCallBack {
    protected WeakReference<T> wef;

    public void detach() {
        if (wef != null) {
            wef.clear();
        }
    }

    public void attach(T view) {
        wef = new WeakReference<>(view);
    }

    @Override
    public void findDataCallBack(Result resultType, Object obj) {
        if (wef.get() != null) {
            wef.get().findDataCallBack(resultType, obj);
        }
    }
}
