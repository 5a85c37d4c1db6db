package com.s.video.library.controls.date;

/**
 * WheelView item选择监听接口
 */
public interface OnItemSelectedListener {

    /**
     * 选择事件回调
     *
     * @param index item 下标
     */
    void onItemSelected(int index);


}
