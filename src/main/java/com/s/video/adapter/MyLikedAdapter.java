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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.MyLikedActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.LikeRecordInfo;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.listener.NoDoubleClickListener;

import java.util.Locale;

public class MyLikedAdapter extends GeneralRecyclerAdapter<LikeRecordInfo, MyLikedAdapter.ViewHolder> {

    public MyLikedAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_liked_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LikeRecordInfo likeRecordInfo = super.getItemObj(position);
        BaseUserInfo baseUserInfo = likeRecordInfo.getUserInfo();
        holder.nameAgeTv.setText(getNameAge(baseUserInfo.getNickName(), baseUserInfo.getAge()));
        // A true online flag shows card_online at the start of the text; 0 removes it for recycled
        // rows.
        holder.nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(likeRecordInfo.isOnlineStatus() ? R.mipmap.card_online : 0, 0, 0, 0);
        initUserAvatar(baseUserInfo.getAvatar(), holder.avatarIv);
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("UserDetail")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("entrance", "other")
                        .appendQueryParameter("userId", baseUserInfo.getUserId())
                        .appendQueryParameter("nickName", baseUserInfo.getNickName())
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Needed because startActivity is called on the application context, not on an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            }
        });
        // The cast throws ClassCastException if mContext is not a MyLikedActivity. The listener is
        // attached on every bind, and each new one replaces the listener from the recycled row.
        holder.callView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ((MyLikedActivity)mContext).startVideoCall(baseUserInfo);
            }
        });
    }

    /**
     * Appends ", age" only for a positive age, so ("Sam", 30) gives "Sam, 30" and ("Sam", 0) gives
     * "Sam".
     */
    private String getNameAge(String name, int age) {
        StringBuffer stringBuffer = new StringBuffer(name);
        if(age > 0) {
            stringBuffer.append(", " + age);
        }
        return stringBuffer.toString();
    }

    private void initUserAvatar(String avatarUrl, ImageView headIv) {
        // Only CenterCrop is applied, with no blur and no VIP check, and head_default_nobg shows
        // while the avatar loads.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.head_default_nobg).transform(new CenterCrop());
        Glide.with(App.mContext).load(avatarUrl).apply(requestOptions).into(headIv);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameAgeTv;
        ImageView avatarIv;
        View callView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameAgeTv = itemView.findViewById(R.id.my_liked_item_name_age_tv);
            avatarIv  = itemView.findViewById(R.id.my_liked_item_avatar_iv);
            callView  = itemView.findViewById(R.id.my_liked_item_call_view);
            // Every row shows the call view; binding attaches its listener.
            callView.setVisibility(View.VISIBLE);
        }
    }
}
