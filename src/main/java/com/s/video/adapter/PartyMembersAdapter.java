/*
 * Lists party members as rows with a round avatar, a nickname with a gender icon and, for the
 * founder or an admin, a role tag. Row taps are passed to the owning PartyMembersDialog. The
 * founder is recognized by comparing each member's user id with the id given at construction.
 */
package com.s.video.adapter;

import android.content.Context;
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
import com.s.video.bloomer.R;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.view.PartyMembersDialog;

public class PartyMembersAdapter extends GeneralRecyclerAdapter<BaseUserInfo, PartyMembersAdapter.ViewHolder> {
    /**
     * User id of the party founder, compared with equals against each member's id when a row is
     * bound.
     */
    private String founder;
    private PartyMembersDialog partyMembersDialog;

    public PartyMembersAdapter(Context context, String founder, PartyMembersDialog partyMembersDialog) {
        super(context);
        this.founder = founder;
        this.partyMembersDialog = partyMembersDialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.party_members_item, parent, false);
        return new PartyMembersAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BaseUserInfo baseUserInfo = super.getItemObj(position);
        // The avatar is center-cropped first and then cut to a circle, so it fills the round
        // frame.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.man_circle_default).transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext).load(baseUserInfo.getCropUrl(150)).apply(requestOptions).into(holder.avatarIv);

        // Gender 1 shows the female icon and any other value shows the male icon, placed at the
        // end side of the name.
        int resId = baseUserInfo.getGender() == 1 ? R.mipmap.gender_female_all : R.mipmap.gender_male_all;
        holder.nameSexTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);
        holder.nameSexTv.setText(baseUserInfo.getNickName());

        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                partyMembersDialog.onItemUserClick(baseUserInfo);
            }
        });

        // For the label, the founder check takes precedence over the admin flag. A member who is
        // both shows the host tag, an admin who is not the founder shows the admin tag, and anyone
        // else has the tag hidden.
        boolean visible = baseUserInfo.isAdminFlag() || baseUserInfo.getUserId().equals(founder);
        holder.tagTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        holder.tagTv.setText(baseUserInfo.getUserId().equals(founder) ? R.string.lab_user_host_tag : R.string.lab_user_admin_tag);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameSexTv;
        TextView tagTv;

        public ViewHolder(View inflate) {
            super(inflate);
            tagTv = inflate.findViewById(R.id.party_members_item_tag_tv);
            avatarIv = inflate.findViewById(R.id.party_members_avatar_iv);
            nameSexTv = inflate.findViewById(R.id.party_members_name_sex_tv);
        }
    }
}
