/*
 * Binds one row per call record. The record's user supplies the name, round avatar and VIP badge.
 * type picks the description: call duration when type is 1, a missed-call label for any other
 * value. The record's status picks the state icon, the action button's icon and what that button
 * does. Status 3 plays an animation and opens the party detail screen, status 0 starts a video
 * call through the hosting VideoCallListActivity, and any other status opens chat. Tapping the row
 * itself opens the user detail screen through a deep-link URI.
 */
package com.s.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.PartyDetailActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.VideoCallListActivity;
import com.s.video.entity.VideoRecordInfo;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Locale;

public class VideoCallAdapter extends GeneralRecyclerAdapter<VideoRecordInfo, VideoCallAdapter.ViewHolder> {

    /**
     * 1 marks completed calls, and any other value marks missed calls; it also sets the callPath
     * query value, "5" for 1 and "3" otherwise.
     */
    private int type;

    /**
     * For status-0 rows, the action button casts mContext to VideoCallListActivity, so the adapter
     * must be created with that activity.
     */
    public VideoCallAdapter(Context mContext,int type) {
        super(mContext);
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_call_list_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final VideoRecordInfo videoRecordInfo = super.getItemObj(position);
        BaseUserInfo baseUserInfo = videoRecordInfo.getUserInfo();
        holder.nameTv.setText(baseUserInfo.getNickName());
        if (type == 1) {
            // Tools.formatDateTime turns the duration into text, which is inserted into the
            // lab_call_duration_1 format string.
            holder.descTv.setText(UIHelper.getString(R.string.lab_call_duration_1, Tools.formatDateTime(videoRecordInfo.getDurationTime())));
        } else {
            holder.descTv.setText(R.string.lab_missed);
        }

        // Rows are recycled, so for status 3 the icon may already hold an animation from an
        // earlier bind; that animation is only started if it is not running, otherwise
        // party_hot_animation is loaded and started.
        if(videoRecordInfo.getStatus()==3){
            Drawable hotDra = holder.hotIv.getDrawable();
            if (hotDra != null && hotDra instanceof AnimationDrawable) {//如果这东西是一个应该动画播放图片
                AnimationDrawable ad = (AnimationDrawable) hotDra;
                //再去判断它有没有开始播放，这里是判断是否进行中
                if (!ad.isRunning()) {
                    //如果有了这个动画，就启动这个动画
                    ad.start();
                }
            }else {
                // The cast needs party_hot_animation to be an animation-list drawable, or it
                // throws ClassCastException.
                AnimationDrawable ad = (AnimationDrawable) App.mContext.getResources().getDrawable(R.drawable.party_hot_animation);
                holder.hotIv.setImageDrawable(ad);
                ad.start();
            }
        }else{
            // A recycled row may still run the status-3 animation, so it is stopped before a
            // static icon replaces it.
            Drawable hotDra = holder.hotIv.getDrawable();
            if (hotDra != null && hotDra instanceof AnimationDrawable) {
                AnimationDrawable ad = (AnimationDrawable) hotDra;
                ad.stop();
            }
            int imgResId = R.mipmap.anchor_list_state_incall;
            // Status 1 shows in-call and 2 shows recently; everything else, 0 included, shows
            // available.
            if(videoRecordInfo.getStatus()==1){
                imgResId = R.mipmap.anchor_list_state_incall;
            }else if(videoRecordInfo.getStatus()==2){
                imgResId = R.mipmap.anchor_list_state_recently;
            } else{
                imgResId = R.mipmap.anchor_list_state_available;
            }
            holder.hotIv.setImageResource(imgResId);
        }

        int vipState = baseUserInfo.getVipState();

        initUserAvatar(baseUserInfo.getAvatar(), holder.avatarIv);

        // vipState 1 shows the VIP icon and 2 the SVIP icon; any other value passes 0, which
        // clears the image so a recycled badge does not linger.
        holder.vipFlagIv.setImageResource(vipState == 1 ? R.mipmap.icon_home_vip2 : vipState == 2 ? R.mipmap.icon_home_svip : 0);
        int callImgResId = R.mipmap.active_list_message;

        // Status 0 shows the call icon, 3 shows the party icon and any other status shows the
        // message icon, matching the three branches of the click handler below.
        if(videoRecordInfo.getStatus()==0){
            callImgResId = R.mipmap.active_list_call;
        }else if(videoRecordInfo.getStatus()==3){
            callImgResId = R.mipmap.list_call_party;
        }else{
            callImgResId = R.mipmap.active_list_message;
        }

        holder.operateView.setImageResource(callImgResId);

        holder.operateView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Status is read when the button is tapped, from the record captured at bind time.
                if (videoRecordInfo.getStatus() == 0) {
                    ((VideoCallListActivity)mContext).startVideoCall(baseUserInfo);
                }else if (videoRecordInfo.getStatus() == 3) {
                    Intent intent = new Intent(App.mContext, PartyDetailActivity.class);
                    intent.putExtra("partyInfo",baseUserInfo.getPartyInfo());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                } else {
                    String userId = baseUserInfo.getUserId();
                    String nickName = baseUserInfo.getNickName();
                    HashMap<String, String> extras = new HashMap<>();
                    // Opens chat with the user's 80-size cropped avatar URL and an empty extras
                    // map.
                    Tools.startChatActivity(userId, baseUserInfo.getCropUrl(80), nickName, extras);
                }
            }
        });

        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                        .buildUpon()
                        .appendPath("UserDetail")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("entrance", "other")
                        .appendQueryParameter("userId", baseUserInfo.getUserId())
                        .appendQueryParameter("callPath", type == 1 ? "5" : "3")
                        .appendQueryParameter("nickName", baseUserInfo.getNickName())
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The activity is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK to launch it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shows the placeholder while loading, then center-crops and circle-crops the image into a
     * round avatar; Glide is tied to the application context, so requests follow the application's
     * lifetime rather than an activity's.
     */
    private void initUserAvatar(String imageStr, ImageView imageView) {
        RequestOptions Options = new RequestOptions()
                .placeholder(R.mipmap.head_default_nobg).transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext).load(imageStr).apply(Options).into(imageView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView operateView;
        ImageView avatarIv;  //头像
        ImageView vipFlagIv;   //vip标识
        ImageView hotIv;
        TextView nameTv;  //姓名
        TextView descTv;  //描述

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            operateView = itemView.findViewById(R.id.video_call_list_item_operate_view);
            avatarIv = itemView.findViewById(R.id.video_call_list_item_avatar_iv);
            vipFlagIv = itemView.findViewById(R.id.video_call_list_item_vip_flag_iv);
            hotIv =itemView.findViewById(R.id.video_call_list_item_animation_tv);
            nameTv = itemView.findViewById(R.id.video_call_list_item_name_tv);
            descTv = itemView.findViewById(R.id.video_call_list_item_desc_tv);
        }
    }
}
