/*
 * Shows up to three private videos as thumbnail tiles, each with a play badge and a label that
 * shows while the video is under review, and adds an "add" tile while fewer than three exist.
 * getCount and getView share the below-three test, so the add tile sits at the last position only
 * when it is counted. Each thumbnail is a single frame that Glide decodes from the video URL,
 * center-cropped with rounded corners.
 */
package com.s.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.adapter.GeneralAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class PrivateVideosAdapter extends GeneralAdapter<VideoInfo> {

    public PrivateVideosAdapter(Context mContext, List<VideoInfo> videoInfoList) {
        super(mContext);
        // A null or empty list leaves the adapter empty, and getCount then returns 1, just the add
        // tile.
        if (null != videoInfoList && videoInfoList.size() > 0) {
            objects.addAll(videoInfoList);
        }
    }

    @Override
    public int getCount() {
        // For example, 2 videos give 3 cells, the third being the add tile, and 3 videos give
        // exactly 3.
        return objects.size() < 3?objects.size()+1:objects.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout is inflated fresh on every call with no parent, so convertView is never
        // reused.
        View slotLayout = LayoutInflater.from(App.mContext)
                .inflate(R.layout.private_video_item, null);

        ImageView iconIv = (ImageView)slotLayout.findViewById(R.id.private_video_item_icon_iv);
        ImageView playIv = (ImageView)slotLayout.findViewById(R.id.private_video_item_play_iv);
        View reviewTv = slotLayout.findViewById(R.id.private_video_item_review_tv);

        // The add tile hides both the review label and the play icon, so only the plus image
        // shows.
        if (objects.size() < 3 && position == getCount() - 1) {
            iconIv.setImageResource(R.mipmap.private_photo_add);
            reviewTv.setVisibility(View.GONE);
            playIv.setVisibility(View.GONE);
        } else {
            playIv.setVisibility(View.VISIBLE);
        CenterCrop centerCrop = new CenterCrop();
        VideoInfo videoInfo = (VideoInfo) getItem(position);

        // frameOf asks Glide for the frame at 2 microseconds into the video instead of loading the
        // video itself.
        RequestOptions options = RequestOptions
                .frameOf(2L);
        RoundedCorners roundedCorners = new RoundedCorners(20);

        // The review label shows only while the video's audit flag is set.
        reviewTv.setVisibility(videoInfo.isAuditFlag() ? View.VISIBLE : View.GONE);

            // The frame-selection option is set on the same options object before the placeholder
            // and transforms are added.
            options.set(VideoBitmapDecoder.FRAME_OPTION, 3);

            options.placeholder(R.mipmap.privatephoto_default_corner).transform(centerCrop, roundedCorners);

            // DiskCacheStrategy.AUTOMATIC lets Glide decide per source what to keep on disk.
            Glide.with(App.mContext).load(videoInfo.getUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(options).into(iconIv);
        }

        return slotLayout;
    }

    public int getObjectCount(){
        return objects.size();
    }

    @Override
    public ArrayList<VideoInfo> getObjects() {
        return objects;
    }

}
