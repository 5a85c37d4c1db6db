package com.s.video.library.mvp.view;

import android.app.Activity;

import com.s.video.library.entity.Result;

/**
 * view层抽象
 */

public interface IBaseView {
    /**
     * 数据回调
     * @param resultType
     * @param obj
     */
    void findDataCallBack(Result resultType, Object obj);
    /**
     * Returns the Activity that this view belongs to.
     */
    Activity getMyActivity();
}
