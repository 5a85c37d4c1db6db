/*
 * List adapter for region choices. Each row is a single TextView showing a KeyValue's value, and
 * the row at the selected position gets one color while all others get another. Callers either set
 * the selection together with new data, which replaces the old rows, or set it alone, which only
 * redraws.
 */
package com.s.video.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.s.video.library.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.KeyValue;

import java.util.List;

public class RegionAdapter extends GeneralAdapter<KeyValue> {

    /**
     * Index of the highlighted row. It defaults to 0, so the first row is highlighted until a
     * selection is set.
     */
    private int mSelectPosition;

    public RegionAdapter(Context pContext) {
        super(pContext);

    }

    @Override
    public View getView(int pPosition, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        // Rows are recycled: a view is inflated and tagged with a new holder only when none is
        // passed in, otherwise the holder stored in the tag is reused.
        if (view == null) {
            view = LayoutInflater.from(App.mContext).inflate(R.layout.region_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        KeyValue mUser = (KeyValue) super.getItem(pPosition);
        holder.regionTv.setText(mUser.getValue());

        int normalColor = ContextCompat.getColor(App.mContext, R.color.colorB2AEB3);
        int selectColor = ContextCompat.getColor(App.mContext, R.color.colorFA7226);
        // The color is set on every bind because a recycled view still carries the previous row's
        // color.
        holder.regionTv.setTextColor(pPosition == mSelectPosition ? selectColor : normalColor);
        return view;
    }

    static class ViewHolder {

        TextView regionTv;

        public ViewHolder(View pV) {
            // The inflated row's root view is itself cast to TextView, so the row layout's root
            // must be a TextView.
            regionTv = (TextView) pV;
        }
    }


    /**
     * The selection is stored before the data replaces the old rows, so the single redraw already
     * shows the new highlight.
     */
    public void onRefresh(List<KeyValue> list, int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
        super.onRefresh(list, true);
    }

    public void onRefresh(int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
        super.notifyDataSetChanged();
    }
}
