package com.s.video.library.controls.date;

/**
 * Adapter接口
 */
public interface WheelAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    Object getItem(int index);

    /**
     * Gets the index for the given item.
     *
     * @param o the item
     * @return the item index
     */
    int indexOf(Object o);

}
