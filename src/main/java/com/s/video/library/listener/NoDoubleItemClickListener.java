/*
 * Passes an item click to onNoDoubleItemClick only when more than one second has gone by since the
 * last click it passed on. Dropped clicks leave lastClickTime as it is, so they do not extend the
 * wait.
 */
package com.s.video.library.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * The item-click twin of NoDoubleClickListener: an item click within the delay of the last one it
 * let through is dropped.
 */
public abstract class NoDoubleItemClickListener implements AdapterView.OnItemClickListener {

    private int milliSeconds = 1000;
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater: a click exactly 1000 ms after the last accepted one is
        // still dropped. The first click always passes, because lastClickTime starts at 0.
        if (currentTime - lastClickTime > milliSeconds) {
            lastClickTime = currentTime;
            onNoDoubleItemClick(parent, view, position, id);
        }
    }

    public abstract void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id);
}
