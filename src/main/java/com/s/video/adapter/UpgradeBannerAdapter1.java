/*
 * Shows one image per banner page. Each list element is a drawable resource id, and onBindView
 * sets it straight onto the single ImageView that the holder finds in upgrade_banner_item1.
 */
package com.s.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.s.video.bloomer.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class UpgradeBannerAdapter1 extends BannerAdapter<Integer, UpgradeBannerAdapter1.ViewHolder> {

    public UpgradeBannerAdapter1(List<Integer> mDatas) {
        super(mDatas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upgrade_banner_item1, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindView(ViewHolder holder, Integer data, int position, int size) {
        // The Integer is unboxed here, so a null element throws NullPointerException; a non-null
        // element must name a drawable resource.
        holder.imageView.setImageResource(data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.upgrade_banner_item_icon_iv);
        }
    }
}
