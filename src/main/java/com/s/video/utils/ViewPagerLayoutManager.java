/*
 * Adds a PagerSnapHelper and a child attach listener to the RecyclerView it is attached to, and
 * records the last scroll step. A child attaching while it is the only one laid out counts as the
 * first page, and a detaching child is reported with the direction of the last recorded step. When
 * scrolling stops, the snapped view gives the selected position and whether it is the last item.
 */
package com.s.video.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.s.video.listener.OnViewPagerListener;

/**
 * Shows a list one full page at a time, like a ViewPager, and reports to an OnViewPagerListener:
 * onInitComplete when the first page appears, onPageRelease when a page leaves the screen (isNext
 * when the list was moving on to later pages) and onPageSelected when a page has settled.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener onViewPagerListener;
    /**
     * The last dy or dx passed to a scroll; zero or positive means toward later items, so a
     * release before any scroll counts as isNext.
     */
    private int lastDelta;

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Holds when the attached child is the only one laid out, as with the first
                    // page; with full-screen pages, a child attached while scrolling joins one
                    // still shown, so the count is higher.
                    if (onViewPagerListener != null && getChildCount() == 1) {
                        onViewPagerListener.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (onViewPagerListener != null) {
                        // The direction comes from the sign of the most recent step, not of the
                        // whole swipe.
                        onViewPagerListener.onPageRelease(lastDelta >= 0, getPosition(view));
                    }
                }
            };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener onViewPagerListener) {
        this.onViewPagerListener = onViewPagerListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        // Removing first keeps the listener registered once if the manager is attached to the same
        // list again.
        view.removeOnChildAttachStateChangeListener(attachListener);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && onViewPagerListener != null) {
            // With no children there is no snap view, and nothing is reported.
            View snapView = snapHelper.findSnapView(this);
            if (snapView != null) {
                int position = getPosition(snapView);
                // With 10 items, settling on position 9 reports isLast as true.
                onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Recorded before the move; at the ends the list may scroll less than dy, but the sign of
        // the request is what gets kept.
        lastDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
