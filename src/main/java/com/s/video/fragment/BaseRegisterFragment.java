/*
 * Base for the registration step fragments hosted in RegisterActivity. initViews reads the
 * "basicInfo" parcelable from the arguments. Each subclass reports whether a network check is
 * needed and supplies its updated BasicInfo and a message.
 */
package com.s.video.fragment;

import android.view.View;

import com.s.video.bloomer.RegisterActivity;
import com.s.video.library.entity.BasicInfo;
import com.s.video.library.fragment.BaseMvpFragment;
import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;

/**
 * 注册Fragment基类
 */
public abstract class BaseRegisterFragment<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpFragment<V, T> {

    /**
     * 当前Fragment名称
     */
    public final String fragmentName = getClass().getSimpleName();

    /**
     * 基本信息
     */
    protected BasicInfo basicInfo;

    public RegisterActivity getRegisterActivity() {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        return (RegisterActivity) mActivity;
    }

    @Override
    protected void initViews(View v) {
        // Arguments must be set before the views are created. Without them getArguments() is null
        // and this line throws.
        basicInfo = getArguments().getParcelable("basicInfo");
    }

    public String getFragmentName() {
        return this.fragmentName;
    }

    /**
     * 是否执行网络检查
     */
    public abstract boolean isNetworkCheck();

    /**
     * 执行网络检查
     */
    public void startNetworkCheck() {
    }

    /**
     * 获取数据信息
     */
    public abstract BasicInfo getBasicInfo();

    /**
     * 获取信息
     */
    public abstract String getMessage();

}
