/*
 * Shows a party's chat messages in a RecyclerView with two row kinds: system notices that carry
 * only text, and user messages with the sender's avatar, a name label, the message text and an
 * optional gift icon. getItemViewType hands back each message's own type value. onCreateViewHolder
 * turns that value into a holder class, and onBindViewHolder picks its fill path from the holder's
 * class, so the two choices always agree. The PartyInfo given at construction is read on every
 * user-row bind to tell whether the sender founded the party. Tapping an avatar passes the sender
 * to the hosting PartyDetailActivity.
 */
package com.s.video.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.s.video.entity.PartyMsgInfo;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.listener.NoDoubleClickListener;

import java.util.List;

public class PartyMsgAdapter extends GeneralRecyclerAdapter<PartyMsgInfo, RecyclerView.ViewHolder> {

    /**
     * Read on each user-row bind to compare the sender with the party founder, so it must not be
     * null once a user message is shown.
     */
    private PartyInfo partyInfo;

    public PartyMsgAdapter(Context mContext, List<PartyMsgInfo> msgInfoList, PartyInfo partyInfo) {
        super(mContext);
        this.partyInfo = partyInfo;
        // The messages are added to the adapter's own objects list, so later changes to
        // msgInfoList itself do not reach the adapter.
        objects.addAll(msgInfoList);
    }

    /**
     * Only type 1 gets the system layout; every other value, including unknown ones, gets the user
     * layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1：系统消息
        if (viewType == 1) {
            View slotLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.party_system_msg_item, parent, false);
            return new SystemViewHolder(slotLayout);
        } else {
            View slotLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.party_user_msg_item, parent, false);
            return new UserViewHolder(slotLayout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PartyMsgInfo msgInfo = getItemObj(position);

        // The branch follows the holder's class, not the message, which is consistent because
        // onCreateViewHolder built the holder from the same getType value.
        if (holder instanceof PartyMsgAdapter.SystemViewHolder) {
            PartyMsgAdapter.SystemViewHolder systemViewHolder = (PartyMsgAdapter.SystemViewHolder) holder;

            systemViewHolder.contentTv.setText(msgInfo.getContent());
        } else {
            PartyMsgAdapter.UserViewHolder userViewHolder = (PartyMsgAdapter.UserViewHolder) holder;

            // User rows need a non-null sender with a non-null user id, since both are
            // dereferenced right away.
            final BaseUserInfo userInfo = msgInfo.getSendUser();
            boolean isFounder = userInfo.getUserId().equals(partyInfo.getFounder());

            // Holders are recycled, so the gift icon is hidden first and shown again only for a
            // message that has a gift; without this reset an old gift would stay on a plain
            // message.
            userViewHolder.giftIv.setVisibility(View.GONE);

            // Founder names are drawn in green (#00D98B) and everyone else's in orange (#FA7226).
            String color = isFounder?"#00D98B":"#FA7226";
            userViewHolder.nameTv.setText(userInfo.getNickName()+":");
            userViewHolder.contentTv.setText(msgInfo.getContent());
            userViewHolder.nameTv.setTextColor(Color.parseColor(color));

            //设置礼物
            if (null != msgInfo.getGiftInfo()) {
                userViewHolder.giftIv.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.icon_gift_default_small).transform(new CenterCrop());
                // Glide is given the application context, so the load follows the app's lifecycle
                // rather than the screen's.
                Glide.with(App.mContext).load(msgInfo.getGiftInfo().getIconUrl(50))
                        .apply(options).into(userViewHolder.giftIv);
            }

            RequestOptions requestOptions =
                    new RequestOptions().placeholder(R.mipmap.man_circle_default).transform(new CircleCrop(), new CenterCrop());
            Glide.with(App.mContext).load(userInfo.getCropUrl(80))
                    .apply(requestOptions).into(userViewHolder.avatarIv);
            // A fresh listener is set on every bind, replacing the one from the row's previous
            // message, so a tap always refers to the user now shown.
            userViewHolder.avatarIv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The cast needs the adapter to have been built with a PartyDetailActivity;
                    // any other context throws ClassCastException on tap.
                    PartyDetailActivity context = (PartyDetailActivity) mContext;
                    context.findUserDetail(userInfo);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a message of type 1 gets a system row, while type 0 or 2 gets a user row.
        return getItemObj(position).getType();
    }

    class SystemViewHolder extends RecyclerView.ViewHolder {
        TextView contentTv;
        public SystemViewHolder(@NonNull View itemView) {
            super(itemView);
            contentTv = itemView.findViewById(R.id.party_system_msg_item_content_tv);
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView contentTv;
        ImageView giftIv;
        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            giftIv = itemView.findViewById(R.id.party_user_msg_item_gift_iv);
            nameTv = itemView.findViewById(R.id.party_user_msg_item_name_tv);
            avatarIv = itemView.findViewById(R.id.party_user_msg_item_avatar_iv);
            contentTv = itemView.findViewById(R.id.party_user_msg_item_content_tv);
        }
    }
}
