package com.s.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.entity.LikeRecordInfo;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class LikedMeAdapter extends GeneralRecyclerAdapter<LikeRecordInfo, LikedMeAdapter.ViewHolder> {

    public LikedMeAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liked_me_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LikeRecordInfo likeRecordInfo = super.getItemObj(position);
        BaseUserInfo baseUserInfo = likeRecordInfo.getUserInfo();
        holder.nameAgeTv.setText(getNameAge(baseUserInfo.getNickName(), baseUserInfo.getAge()));
        // A true online flag puts card_online at the start of the text; 0 clears the drawable so a
        // recycled row does not keep the marker.
        holder.nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(likeRecordInfo.isOnlineStatus() ? R.mipmap.card_online : 0, 0, 0, 0);
        // A vipState of 1 or 2 counts as VIP and any other value does not. Because the state is
        // read during binding, a change only shows once rows are rebound.
        int vipState = AppUserManager.Instance().vipState();
        boolean isVip = (vipState == 1) || (vipState == 2);
        initUserAvatar(baseUserInfo.getAvatar(), holder.avatarIv, isVip);
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if(isVip) {
                    Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                            .appendPath("UserDetail")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("entrance", "other")
                            .appendQueryParameter("userId", baseUserInfo.getUserId())
                            .appendQueryParameter("nickName", baseUserInfo.getNickName())
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                } else {
                    Map<String, String> data = new HashMap<>();
                    data.put("entrance", "who_likes_me");
                    Tools.startPlayVipActivity(0, data);
                }

            }
        });
    }

    /**
     * Adds the age only when it is positive: ("Sam", 25) gives "Sam, 25" and ("Sam", 0) gives
     * "Sam".
     */
    private String getNameAge(String name, int age) {
        StringBuffer stringBuffer = new StringBuffer(name);
        if(age > 0) {
            stringBuffer.append(", " + age);
        }
        return stringBuffer.toString();
    }

    /**
     * CenterCrop is always applied first, and non-VIP users also get BlurTransformation with
     * radius 25 and sampling 2. The list is turned into an array because transform takes a varargs
     * of transformations.
     */
    private void initUserAvatar(String avatarUrl, ImageView headIv, boolean isVip) {
        List<Transformation> transformationList = new ArrayList<>();
        transformationList.add(new CenterCrop());
        // Non-VIP users only see a blurred avatar
        if(!isVip) {
            transformationList.add(new BlurTransformation(25, 2));
        }
        Transformation[] transformations = transformationList.toArray(new Transformation[0]);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.head_default_nobg).transform(transformations);
        Glide.with(App.mContext).load(avatarUrl).apply(requestOptions).into(headIv);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView  nameAgeTv;
        ImageView avatarIv;

        public ViewHolder(View itemView) {
            super(itemView);
            nameAgeTv = itemView.findViewById(R.id.liked_me_item_name_age_tv);
            avatarIv  = itemView.findViewById(R.id.liked_me_item_avatar_iv);
        }
    }
}
