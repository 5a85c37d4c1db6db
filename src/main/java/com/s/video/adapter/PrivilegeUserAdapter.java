/*
 * Lists privileged users in a RecyclerView, two per row, reusing a twin-cell discover layout with
 * its banner area hidden. getItemCount halves the base count, onBindViewHolder maps row r to items
 * 2r and 2r+1 and hides a side that has no item, and the per-cell overload fills the avatar, name
 * and age, status, location and click actions. An entry with an empty user id is drawn as a
 * placeholder card that opens a task screen. The type given at construction picks the tag icons,
 * the profile call path and the tab label sent with statistics events, and calls go through the
 * hosting PrivilegeUserActivity.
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
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.HighLevelTaskActivity;
import com.s.video.bloomer.PartyDetailActivity;
import com.s.video.bloomer.PrivilegeUserActivity;
import com.s.video.bloomer.R;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 特权用户列表适配器，每行显示两个用户
 */
public class PrivilegeUserAdapter extends GeneralRecyclerAdapter<BaseUserInfo, PrivilegeUserAdapter.ViewHolder> {

    /**
     * 1 gives position-based hot tags, call path "15" and the hot-trending tab label; 2 gives the
     * new-user tag; any value other than 1 uses call path "16" and the fresh-recommend tab label.
     */
    private int type;

    public PrivilegeUserAdapter(Context mContext, int type) {
        super(mContext);
        this.type = type;
    }

    /**
     * Rounds half the base count up, so 5 users need ceil(2.5) = 3 rows and 0 users need 0 rows.
     */
    @Override
    public int getItemCount() {
        //6个子项对应3个childItemView
        return (int)Math.ceil(super.getItemCount()/2F);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View slotLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discover_twin_item, parent, false);
        return new ViewHolder(slotLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Row 2 covers items 4 and 5; with 5 users, item 5 is out of range, so the right cell is
        // hidden.
        int leftPos = 2*position;
        int rightPos = leftPos + 1;

        // INVISIBLE keeps the missing cell's space, so a lone left cell keeps its half width.
        if (leftPos < super.getObjCount()) {
            BaseUserInfo baseUserInfo = super.getItemObj(leftPos);
            holder.leftViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(baseUserInfo, holder.leftViewHolder, leftPos);
        } else {
            holder.leftViewHolder.itemView.setVisibility(View.INVISIBLE);
        }

        if (rightPos < super.getObjCount()) {
            BaseUserInfo baseUserInfo = super.getItemObj(rightPos);
            holder.rightViewHolder.itemView.setVisibility(View.VISIBLE);
            onBindViewHolder(baseUserInfo, holder.rightViewHolder, rightPos);
        } else {
            holder.rightViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records a discover interaction event. State 4 or 5 is reported as "anchor", state 1 as
     * "sockpuppet" and anything else as "normal_user", the action key is left out when empty, and
     * the tab label comes from the type argument.
     */
    private void clickDiscoverInteractiveEvent(BaseUserInfo baseUserInfo, String action, int type) {
        Map<String, Object> properties = new HashMap<>();
        if (!StringUtils.isEmpty(action)) properties.put("action", action);

        String objIdentity = "normal_user";
        if (baseUserInfo.getState() == 4 || baseUserInfo.getState() == 5) {
            objIdentity = "anchor";
        } else if (baseUserInfo.getState() == 1) {
            objIdentity = "sockpuppet";
        }
        properties.put("object_identity", objIdentity);

        properties.put("object_name", baseUserInfo.getNickName());
        properties.put("object_id", baseUserInfo.getUserId());
        properties.put("tab", UIHelper.getString(type == 1?
                R.string.lab_hot_trending:R.string.lab_fresh_recommend));
        Tools.statisticsEvent("Discover_Page_Interactive", properties);
    }

    /**
     * Fills one half-cell; position is the absolute item index (2 × row or 2 × row + 1), so it
     * decides the hot tag.
     */
    public void onBindViewHolder(final BaseUserInfo baseUserInfo, ViewHolder.ChildViewHolder childViewHolder, int position) {
        // An entry without a user id becomes a placeholder card and returns before any normal-user
        // setup, so its operate listener, status icons and tag are not touched here.
        if (StringUtils.isEmpty(baseUserInfo.getUserId())) {
            childViewHolder.perMinTv.setVisibility(View.GONE);
            childViewHolder.operateIv.setVisibility(View.GONE);
            childViewHolder.nameAgeTv.setVisibility(View.GONE);
            childViewHolder.statusView.setVisibility(View.GONE);

            String avatarUrl = baseUserInfo.getCoverUrl();
            // The cover URL is preferred, and the cropped avatar at size 200 is the fallback when
            // it is empty.
            if (StringUtils.isEmpty(avatarUrl)) avatarUrl = baseUserInfo.getCropUrl(200);

            int[] dicts = new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
            // The placeholder card always asks for the default image for gender value 1.
            int defaultImg = Tools.getUserGenderAvatarBigImg(1, dicts);

            RequestOptions requestOptions= new RequestOptions()
                    .placeholder(defaultImg).transform(new CenterCrop());
            Glide.with(App.mContext).load(avatarUrl)
                    .apply(requestOptions).into(childViewHolder.avatarIv);
            childViewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(App.mContext, HighLevelTaskActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
            });
            return;
        }

        // These views may have been hidden when the holder last showed a placeholder card, so they
        // are shown again for a real user.
        childViewHolder.operateIv.setVisibility(View.VISIBLE);
        childViewHolder.statusView.setVisibility(View.VISIBLE);
        childViewHolder.perMinTv.setVisibility(View.VISIBLE);
        childViewHolder.nameAgeTv.setVisibility(View.VISIBLE);

        if (type == 1) {
            int index = position;
            // Only absolute positions 0 and 1, the first row, get distinct hot tags; every later
            // cell gets icon_hot_free_1.
            childViewHolder.tagIv.setImageResource(index == 0 ?
                    R.mipmap.icon_hot_free_3 :
                    index == 1 ?
                            R.mipmap.icon_hot_free_2 :
                            R.mipmap.icon_hot_free_1);
        } else if (type == 2) {
            childViewHolder.tagIv.setImageResource(R.mipmap.icon_new_girl_1);
        }

        //状态: 0：可用，1：离开，2：通话，3：语聊
        childViewHolder.onlineStatusTv.setText(UIHelper.getString(
                baseUserInfo.getStatus() == 1 ? R.string.lab_offline :
                        baseUserInfo.getStatus() == 2 ? R.string.lab_in_call :
                                baseUserInfo.getStatus() == 3 ? R.string.lab_party : R.string.lab_available));

        // In a party the animated hot icon runs: an existing AnimationDrawable is started only if
        // it is not already running, otherwise the party animation is loaded, set and started.
        if (baseUserInfo.getStatus() == 3) {
            Drawable drawable = childViewHolder.hotIv.getDrawable();
            if (null != drawable && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                // The cast assumes party_hot_animation is an animation drawable.
                AnimationDrawable animationDrawable =
                        (AnimationDrawable) App.mContext.getResources().getDrawable(R.drawable.party_hot_animation);
                childViewHolder.hotIv.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }
        } else {
            // Holders are recycled, so a running animation from a previous party user is stopped
            // before the static state icon replaces it.
            Drawable drawable = childViewHolder.hotIv.getDrawable();
            if (null != drawable && drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
            }

            // Status 1 shows the recently-active icon, 2 the in-call icon, and 0 or any other
            // value the available icon.
            int drawableId = baseUserInfo.getStatus()  ==  1 ?
                    R.mipmap.anchor_list_state_recently :
                    baseUserInfo.getStatus()  ==  2 ?
                            R.mipmap.anchor_list_state_incall :
                            R.mipmap.anchor_list_state_available;
            childViewHolder.hotIv.setImageResource(drawableId);
        }

        // Status 0 shows a call button, 3 a party button and anything else a message button,
        // matching the branches of the operate click handler below.
        childViewHolder.operateIv.setImageResource(
                baseUserInfo.getStatus() == 0 ?
                        R.mipmap.active_list_call   /*可用*/ :
                        baseUserInfo.getStatus() == 3 ?
                                R.mipmap.list_call_party    /*语聊*/ :
                                R.mipmap.active_list_message    /*消息*/);

        // For example, nickname "nick" with age 23 gives "nick, 23", while age 0 gives just
        // "nick".
        String str = getNameAge(baseUserInfo.getNickName(), baseUserInfo.getAge());
        childViewHolder.nameAgeTv.setText(str);

        int[] dicts = new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
        int defaultImg = Tools.getUserGenderAvatarBigImg(baseUserInfo.getGender(), dicts);

        String avatarUrl = baseUserInfo.getCoverUrl();
        if (StringUtils.isEmpty(avatarUrl)) avatarUrl = baseUserInfo.getCropUrl(200);
        RequestOptions requestOptions= new RequestOptions()
                .placeholder(defaultImg).transform(new CenterCrop());
        Glide.with(App.mContext).load(avatarUrl)
                .apply(requestOptions).into(childViewHolder.avatarIv);

        // Clears any icons on all four sides so that the field shows only the location text.
        childViewHolder.perMinTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        // The location line is built by UIHelper from country, state and city names.
        String locationCountry = UIHelper.getLocationSerialStr(baseUserInfo.getCountryName(),
                baseUserInfo.getStateName(),baseUserInfo.getCityName());

        childViewHolder.perMinTv.setText(locationCountry);

        childViewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Tells the profile screen whether it was opened from the type-1 list ("15") or
                // another list ("16").
                String callPath = type == 1 ? "15" : "16";   //主播详情打开渠道
                clickDiscoverInteractiveEvent(baseUserInfo, "check_profile", type);

                Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName);
                Uri.Builder builder = uri.buildUpon().appendPath("UserDetail").appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", baseUserInfo.getUserId())
                        .appendQueryParameter("callPath", callPath)
                        .appendQueryParameter("entrance", "discover")
                        .appendQueryParameter("nickName", baseUserInfo.getNickName());

                Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            }
        });

        childViewHolder.operateIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The action follows the status read at tap time. Status 0 logs a call event and
                // starts a video call through the hosting activity, status 3 opens the party
                // screen without an event, and anything else opens a chat with an empty extras map
                // and then logs a message event.
                if (baseUserInfo.getStatus() == 0) {
                    clickDiscoverInteractiveEvent(baseUserInfo, "click_call", type);
                    // The cast needs the adapter to have been built with a PrivilegeUserActivity
                    // context.
                    PrivilegeUserActivity context = (PrivilegeUserActivity) mContext;
                    context.startVideoCall(baseUserInfo);
                } else if (baseUserInfo.getStatus()  ==  3) {
                    //跳转party详情
                    Intent intent = new Intent(App.mContext, PartyDetailActivity.class);
                    intent.putExtra("partyInfo", baseUserInfo.getPartyInfo());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }  else {
                    String isFrom = baseUserInfo.getUserId();
                    String title = baseUserInfo.getNickName();
                    HashMap<String, String> map = new HashMap<>();
                    Tools.startChatActivity(isFrom, baseUserInfo.getCropUrl(80), title, map);
                    clickDiscoverInteractiveEvent(baseUserInfo, "click_message", type);
                }
            }
        });
    }

    /**
     * name must be non-null, because StringBuffer throws NullPointerException on a null string;
     * the age is appended only when it is positive.
     */
    private String getNameAge(String name, int age) {
        StringBuffer formatName = new StringBuffer(name);
        if (age > 0) {
            formatName.append(", "+age);
        }
        return formatName.toString();
    }

    /**
     * Holds a left and a right child for the two cells of a row and hides the layout's banner area
     * once, when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ChildViewHolder rightViewHolder, leftViewHolder;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            View bannerView, rightView, leftView;
            bannerView = itemView.findViewById(R.id.discover_twin_item_banner_view);
            rightView = itemView.findViewById(R.id.discover_twin_item_right_view);
            leftView = itemView.findViewById(R.id.discover_twin_item_left_view);

            rightViewHolder = new ChildViewHolder(rightView);
            leftViewHolder = new ChildViewHolder(leftView);
            bannerView.setVisibility(View.GONE);
        }

        /**
         * A plain helper rather than a RecyclerView holder; its itemView is one half of the row,
         * and the outer bind toggles that half's visibility.
         */
        class ChildViewHolder {
            View itemView;
            ImageView tagIv, hotIv, avatarIv, operateIv;
            TextView perMinTv, nameAgeTv, onlineStatusTv;
            View statusView;
            public ChildViewHolder(View itemView) {
                this.itemView = itemView;
                tagIv = itemView.findViewById(R.id.discover_new_item_tag_iv);
                hotIv = itemView.findViewById(R.id.discover_new_item_animation_iv);
                avatarIv = itemView.findViewById(R.id.discover_new_item_avatar_iv);
                perMinTv = itemView.findViewById(R.id.discover_new_item_per_min_tv);
                operateIv = itemView.findViewById(R.id.discover_new_item_operate_iv);
                nameAgeTv = itemView.findViewById(R.id.discover_new_item_name_age_tv);
                statusView = itemView.findViewById(R.id.discover_new_item_status_layout);
                onlineStatusTv = itemView.findViewById(R.id.discover_new_item_online_status_tv);
            }
        }
    }
}
