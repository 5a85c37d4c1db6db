/*
 * Spaces a two-column RecyclerView grid: every item gets a bottom gap, and the side gaps alternate
 * by adapter position so the gap between columns is wider than the outer edges.
 */
package com.s.video.library.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.s.video.library.R;
import com.s.video.library.application.App;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space5DP;
    private int space10DP;

    /**
     * Pixel sizes are read once from dimension resources when the decoration is created.
     */
    public SpaceItemDecoration() {
        Resources resources = App.mContext.getResources();
        space5DP = resources.getDimensionPixelOffset(R.dimen.item_5);
        space10DP = resources.getDimensionPixelOffset(R.dimen.item_10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.bottom = space10DP;
        // Even positions are the left column (small offset left, large right) and odd positions
        // the right column (large left, small right), giving twice the large offset between
        // columns. A view with no adapter position gives -1 % 2 = -1 and gets the right-column
        // offsets.
        int position = parent.getChildAdapterPosition(view) % 2;
        outRect.left = position == 0 ? space5DP : space10DP;
        outRect.right = position == 0 ? space10DP : space5DP;
    }
}
