/*
 * Shows filter options as a single-choice list. Tapping an item selects it, and tapping the
 * selected item again clears the selection. After each change the listener gets the new position
 * and item, or -1 and null when cleared. Only the position is stored, and every change redraws the
 * whole list so convert restyles both the old and the new item.
 */
package com.s.video.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.s.video.bloomer.R;
import com.s.video.entity.DiscoverFilterInfo;
import com.s.video.library.utils.ExtUtilKt;

public class DiscoverFilterAdapter extends BaseQuickAdapter<DiscoverFilterInfo.ItemInfo, BaseViewHolder> {

    /**
     * -1 means nothing is selected. Because this is a position, it points at a different item if
     * the data changes without clearSelect.
     */
    private int selectPos = -1;

    OnSelectListener onSelectListener;

    public DiscoverFilterAdapter(OnSelectListener onSelectListener) {
        super(R.layout.layout_discover_filter_item);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                reSelect(position);
            }
        });
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void convert(BaseViewHolder holder, DiscoverFilterInfo.ItemInfo item) {
        // The selected row is marked selected and drawn in colorF5F5F5; every other row is
        // unselected and drawn in colorFA7226.
        int pos = ExtUtilKt.getItemPosition(holder);
        TextView tvContent = holder.getView(R.id.tvContent);
        if (pos == selectPos) {
            tvContent.setSelected(true);
            tvContent.setTextColor(ContextCompat.getColor(tvContent.getContext(), R.color.colorF5F5F5));
        } else {
            tvContent.setSelected(false);
            tvContent.setTextColor(ContextCompat.getColor(tvContent.getContext(), R.color.colorFA7226));
        }
        tvContent.setText(item.getName());
    }


    /**
     * With selectPos 2, tapping position 2 sets -1 and reports (-1, null), while tapping position
     * 4 sets 4 and reports (4, item 4).
     */
    public void reSelect(int position) {
        if (position == selectPos) {
            selectPos = -1;
        } else {
            selectPos = position;
        }
        notifyDataSetChanged();
        if (onSelectListener != null) {
            onSelectListener.onSelect(selectPos,getSelectItem());
        }
    }

    /**
     * Unlike reSelect, this does not notify the listener.
     */
    public void clearSelect() {
        selectPos = -1;
        notifyDataSetChanged();
    }

    public DiscoverFilterInfo.ItemInfo getSelectItem() {
        // Returns null for -1 and for any position outside the current items.
        if(selectPos<0||selectPos>=getItemCount()){
            return null;
        }
        return getItem(selectPos);
    }

    public interface OnSelectListener {
        void onSelect(int position,DiscoverFilterInfo.ItemInfo itemInfo);
    }
}
