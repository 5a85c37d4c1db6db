/*
 * Exposes a list of strings to a wheel view: the count is the list size, or zero for a null list,
 * and items are fetched by position.
 */
package com.s.video.library.controls.date;

import java.util.List;

public class ArrayWheelAdapter implements WheelAdapter {
    private List<String> mStringList;

    public ArrayWheelAdapter(List<String> list) {
        this.mStringList = list;
    }

    @Override
    public int getItemsCount() {
        return mStringList == null ? 0 : mStringList.size();
    }

    @Override
    public Object getItem(int index) {
        return mStringList.get(index);
    }

    @Override
    public int indexOf(Object o) {
        return (int) o;
    }

}
