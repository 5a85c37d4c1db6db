/*
 * Feeds a list-style adapter from BaseUserInfo items, showing each user's round avatar and
 * nickname. getView recycles convertView and keeps its ViewHolder in the view's tag, so the
 * findViewById lookups run only once per inflated row.
 */
package com.s.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.adapter.GeneralAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;

public class GiftsUserAdapter extends GeneralAdapter<BaseUserInfo> {

    public GiftsUserAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is stored as the tag. Otherwise the holder saved when that view was first inflated is
        // reused.
        if(convertView == null) {
            convertView = LayoutInflater.from(App.mContext).inflate(R.layout.gifts_user_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BaseUserInfo userInfo = (BaseUserInfo) super.getItem(position);
        initAvatar(userInfo.getCropUrl(80), viewHolder.avatarIv);
        viewHolder.nameTv.setText(userInfo.getNickName());
        return convertView;
    }

    private void initAvatar(String imgUrl, ImageView avatarIv) {
        // CenterCrop fills the target area first, and then CircleCrop cuts that result round. The
        // man_circle_default placeholder stays visible until the load finishes, which also covers
        // the picture left by a recycled row.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.man_circle_default).transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext).load(imgUrl).apply(options).into(avatarIv);
    }

    static class ViewHolder {
        private ImageView avatarIv;
        private TextView  nameTv;

        public ViewHolder(View view) {
            avatarIv = view.findViewById(R.id.gifts_user_item_avatar_iv);
            nameTv = view.findViewById(R.id.gifts_user_item_name_iv);
        }
    }
}
