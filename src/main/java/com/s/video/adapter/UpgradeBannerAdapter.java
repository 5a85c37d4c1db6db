/*
 * Fills a banner carousel with one page per UpgradeInfo item. onCreateHolder inflates the page
 * layout, and ViewHolder looks up its four views once. onBindView then sets the icon, title and
 * description, and rebuilds a column of bullet lines from the item's string list.
 */
package com.s.video.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.s.video.bloomer.R;
import com.s.video.entity.UpgradeInfo;
import com.s.video.library.application.App;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class UpgradeBannerAdapter extends BannerAdapter<UpgradeInfo,UpgradeBannerAdapter.ViewHolder> {

    public UpgradeBannerAdapter(List<UpgradeInfo> mDatas) {
        super(mDatas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upgrade_banner_item, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindView(ViewHolder holder, UpgradeInfo data, int position, int size) {
        holder.imageView.setImageResource(data.getIconResId());
        holder.titleTv.setText(data.getTitle());
        holder.descTv.setText(data.getDesc());
        // Holders are reused across pages, so the bullet container is emptied first; without this,
        // lines from an earlier item would stay and the new ones would pile up beneath them.
        holder.viewLayout.removeAllViews();
        // Adds one TextView per string, in list order; an empty list leaves the container empty.
        for(String des:data.getLists()){
            TextView textView = new TextView(App.mContext);
            textView.setTextColor(Color.parseColor("#B2AEB3"));
            textView.setTextSize(12);
            // Each line gets a middle-dot prefix, so "Fast" shows as "· Fast"; the size of 12 is
            // in scaled pixels, the unit setTextSize(float) uses.
            textView.setText("\u00b7 "+des);
            holder.viewLayout.addView(textView);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        ViewGroup viewLayout;
        TextView titleTv;
        TextView descTv;
        ImageView imageView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.upgrade_banner_item_ok_layout);
            titleTv = itemView.findViewById(R.id.upgrade_banner_item_title_tv);
            descTv = itemView.findViewById(R.id.upgrade_banner_item_desc_tv);
            imageView = itemView.findViewById(R.id.upgrade_banner_item_iv);
        }
    }
}
