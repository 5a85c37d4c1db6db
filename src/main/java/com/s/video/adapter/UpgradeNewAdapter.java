/*
 * Binds banner pages from UpgradeNewInfo items, each showing one image resource and two tag texts.
 * Unlike the other banner adapters, it can swap its whole data set at runtime. onRefresh replaces
 * the contents of the inherited mDatas list in place and then asks the adapter to rebind every
 * page.
 */
package com.s.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.s.video.bloomer.R;
import com.s.video.entity.UpgradeNewInfo;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class UpgradeNewAdapter extends BannerAdapter<UpgradeNewInfo, UpgradeNewAdapter.ViewHolder> {

    public UpgradeNewAdapter(List<UpgradeNewInfo> mDatas) {
        super(mDatas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upgrade_banner_new_item, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindView(ViewHolder holder, UpgradeNewInfo data, int position, int size) {
        // The image comes from a resource id, not a URL, so nothing loads in the background.
        holder.imageView.setImageResource(data.getImageResId());
        holder.tag1Tv.setText(data.getTag1());
        holder.tag2Tv.setText(data.getTag2());
    }

    public void onRefresh(List<UpgradeNewInfo> datas){
        // Clearing and refilling keeps the same list object that the base class holds, instead of
        // pointing it at a new one; an empty datas list leaves the banner with no pages.
        mDatas.clear();
        mDatas.addAll(datas);
        // Without this call, the pages already on screen would keep showing the old items.
        super.notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView tag1Tv;
        TextView tag2Tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.upgrade_banner_new_item_image_iv);
            tag1Tv = itemView.findViewById(R.id.upgrade_banner_new_item_tag1_tv);
            tag2Tv = itemView.findViewById(R.id.upgrade_banner_new_item_tag2_tv);
        }
    }
}
