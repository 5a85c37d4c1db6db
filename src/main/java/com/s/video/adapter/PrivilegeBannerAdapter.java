/*
 * Supplies pages for a youth banner carousel, each page one ImageView showing a local drawable.
 * The banner base class calls onCreateHolder to inflate the page layout and onBindView to pass in
 * each data item, whose resource id is set straight on the image with no network loading.
 */
package com.s.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.s.video.bloomer.R;
import com.s.video.entity.PrivilegeBannerInfo;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class PrivilegeBannerAdapter extends BannerAdapter<PrivilegeBannerInfo, PrivilegeBannerAdapter.ViewHolder> {
    public PrivilegeBannerAdapter(List<PrivilegeBannerInfo> datas) {
        super(datas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.privilege_banner_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindView(ViewHolder holder, PrivilegeBannerInfo data, int position, int size) {
        // Only the item's resource id is used; position and size are ignored.
        holder.imageView.setImageResource(data.getResId());
    }

    /**
     * The image view is looked up once per inflated page and reused on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.privilege_banner_item_iv);
        }
    }
}
