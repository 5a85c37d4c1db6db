/*
 * Fills youth-banner pages with avatar images loaded from URL strings. Each image is
 * center-cropped and then clipped to a circle, with a local avatar drawable shown while it loads.
 * The library's BannerImageHolder supplies the ImageView that each page draws into.
 */
package com.s.video.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class RandomAvatarAdapter extends BannerImageAdapter<String> {
    public RandomAvatarAdapter(List<String> datas) {
        super(datas);
    }

    @Override
    public void onBindView(BannerImageHolder holder, String data, int position, int size) {

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.svg_man_avatar_nor).transform(new CenterCrop(), new CircleCrop());
        // The load uses the application context, so it is not tied to any screen's lifecycle.
        Glide.with(App.mContext).load(data)
                .apply(requestOptions).into(holder.imageView);
    }
}
