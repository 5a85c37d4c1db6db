/*
 * Feeds banner images into a banner view with Glide. A non-zero local resource id wins over the
 * image URL. Both sources use the default banner placeholder and a center crop, and an item with
 * neither shows only the placeholder.
 */
package com.s.video.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.BannerInfo;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class BannerAdapter extends BannerImageAdapter<BannerInfo> {

    public BannerAdapter(List<BannerInfo> data) {
        super(data);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerInfo data, int position, int size) {
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_banner).transform(new CenterCrop());
        // Zero means no bundled image, so the remote URL is loaded instead.
        if (data.getBannerResId() != 0) {
            Glide.with(App.mContext)
                    .load(data.getBannerResId())
                    .apply(options)
                    .into(holder.imageView);
        } else {
            Glide.with(App.mContext)
                    .load(data.getImageUrl())
                    .apply(options)
                    .into(holder.imageView);
        }
    }
}
