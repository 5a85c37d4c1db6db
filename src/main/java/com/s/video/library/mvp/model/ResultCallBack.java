package com.s.video.library.mvp.model;

import com.s.video.library.entity.Result;

/**
 * 数据转发接口
 */

public interface ResultCallBack {
    /**
     * 数据回调接口
     * @param resultType
     * @param obj
     */
    void findDataCallBack(Result resultType, Object obj);
}
