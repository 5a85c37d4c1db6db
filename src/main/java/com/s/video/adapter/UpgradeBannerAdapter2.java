/*
 * Shows one image per banner page, the same way as UpgradeBannerAdapter1 but with the
 * upgrade_banner_item2 layout. Each list element is a drawable resource id, set onto the view with
 * id upgrade_banner_item_icon_iv.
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

public class UpgradeBannerAdapter2 extends BannerAdapter<Integer, UpgradeBannerAdapter2.ViewHolder> {

    public UpgradeBannerAdapter2(List<Integer> mDatas) {
        super(mDatas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upgrade_banner_item2, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindView(ViewHolder holder, Integer data, int position, int size) {
        // Unboxes the Integer, so a null element throws NullPointerException; a non-null element
        // must be a drawable resource id.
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
