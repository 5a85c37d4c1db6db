/*
 * Binds BaseUserInfo rows in a list of active users: status text and icon, VIP, money and call
 * visibility, "name, age" text and a Glide avatar with a gender-based placeholder. Each row has
 * three actions. The call button asks the fragment to start a video call. The message button uses
 * ClickListener, which opens a chat or sends a random greeting through MainPresenter. Tapping the
 * row opens a UserDetail deep link. Every action logs a "Discover_Page_Interactive" event whose
 * tab comes from the fragment's class name. After a greeting, the presenter callback sets the
 * user's message flag and refreshes the adapter, so the row shows the message icon and the next
 * tap opens the chat.
 */
package com.s.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.bloomer.R;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.fragment.NormalBaseFragment;
import com.s.video.library.listener.BaseMvpListener;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 活跃用户
 */

public class ActiveUserAdapter extends GeneralRecyclerAdapter<BaseUserInfo, ActiveUserAdapter.ViewHolder> {

    /**
     * The fragment is used both to start video calls and, through its class name, to choose the
     * analytics tab.
     */
    private NormalBaseFragment fragment;

    public ActiveUserAdapter(Context context, NormalBaseFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_user_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BaseUserInfo baseUserInfo = super.getItemObj(position);
        final String simpleName = fragment.getClass().getSimpleName();
        int vipState = baseUserInfo.getVipState();
        holder.countryTv.setText(baseUserInfo.getCountryName());

        holder.moneyView.setVisibility(baseUserInfo.isRichUser() ? View.VISIBLE : View.GONE);
        // The VIP badge shows only for vipState 1 or 2. The money view follows isRichUser.
        holder.vipStatusView.setVisibility((vipState == 1 || vipState == 2) ? View.VISIBLE : View.GONE);
        //当前状态
        holder.onlineStatusTv.setText(UIHelper.getString(
                baseUserInfo.getStatus() == 1 ? R.string.lab_offline :
                        (baseUserInfo.getStatus() == 2 ? R.string.lab_in_call :
                                (baseUserInfo.getStatus() == 3 ? R.string.lab_party : R.string.lab_available))));

        // The icon matches the text above: 1 (offline) uses the recently icon, 2 the in-call
        // icon, and every other status, including 3, the available icon.
        int hotRes = baseUserInfo.getStatus() == 1 ? R.mipmap.anchor_list_state_recently :
                (baseUserInfo.getStatus() == 2 ? R.mipmap.anchor_list_state_incall : R.mipmap.anchor_list_state_available);
        holder.hotIv.setImageResource(hotRes);
        // The rich icon is always hidden here; wealth is shown through moneyView instead.
        holder.richIv.setVisibility(View.GONE);
        // The call button shows only for status 0, which the text above labels as available.
        // Status 3 also shows "available" as its icon, but it has no call button.
        holder.callView.setVisibility(baseUserInfo.getStatus() == 0 ? View.VISIBLE : View.GONE);
        holder.nameAgeTv.setText(getNameAge(baseUserInfo.getNickName(), baseUserInfo.getAge()));

        int[] arrgs = new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
        // The placeholder avatar depends on gender, so a row shows a matching default image until
        // the 200 px crop loads or if it fails.
        int defaultImg = Tools.getUserGenderAvatarBigImg(baseUserInfo.getGender(), arrgs);
        RequestOptions options = new RequestOptions().placeholder(defaultImg).transform(new CenterCrop());
        Glide.with(App.mContext)
                .load(baseUserInfo.getCropUrl(200))
                .apply(options)
                .into(holder.avatarIv);

        holder.callView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                clickDiscoverInteractiveEvent(baseUserInfo, "click_call", simpleName);
                fragment.startVideoCall(baseUserInfo);
            }
        });

        // This cast requires the adapter's mContext to be an AppCompatActivity; any other context
        // throws ClassCastException while binding.
        AppCompatActivity mContext = (AppCompatActivity) this.mContext;

        holder.msgView.setImageResource(baseUserInfo.isMessageFlag() ? R.mipmap.active_list_message : R.mipmap.active_list_hi);
        // A new listener is created on every bind. It keeps this adapter so it can refresh all
        // rows once a greeting is sent.
        holder.msgView.setOnClickListener(new ClickListener(mContext, baseUserInfo, simpleName, this));
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                clickDiscoverInteractiveEvent(baseUserInfo, "check_profile", simpleName);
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
            }
        });
    }

    /**
     * An empty action is left out of the payload. State 4 or 5 reports "anchor", state 1 reports
     * "sockpuppet", and any other state reports "normal_user". The tab is "likeme" only when the
     * fragment class name contains LikedMeFragment.
     */
    private void clickDiscoverInteractiveEvent(BaseUserInfo baseUserInfo, String action, String simpleName) {
        Map<String, Object> payloads = new HashMap<>();
        if (!StringUtils.isEmpty(action)) {
            payloads.put("action", action);
        }
        payloads.put("object_identity", baseUserInfo.getState() == 4 || baseUserInfo.getState() == 5 ? "anchor" : baseUserInfo.getState() == 1 ? "sockpuppet" : "normal_user");
        payloads.put("object_name", baseUserInfo.getNickName());
        payloads.put("object_id", baseUserInfo.getUserId());
        payloads.put("tab", simpleName.contains("LikedMeFragment") ? "likeme" : "active");
        Tools.statisticsEvent("Discover_Page_Interactive", payloads);
    }

    /**
     * A static nested listener that is also the view for MainPresenter, so the result of sending a
     * greeting comes back to findDataCallBack on this same object.
     */
    static class ClickListener extends BaseMvpListener<IBaseView, MainPresenter> implements IBaseView {

        private BaseUserInfo userInfo;
        private String simpleName;
        private GeneralRecyclerAdapter baseAdapter;

        public ClickListener(AppCompatActivity activity, BaseUserInfo baseUserInfo, String simpleName, GeneralRecyclerAdapter baseAdapter) {
            super(activity);
            this.userInfo = baseUserInfo;
            this.simpleName = simpleName;
            this.baseAdapter = baseAdapter;
        }

        @Override
        public MainPresenter createPresenter() {
            return new MainPresenter();
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Users who already have a message flag go straight to chat with an 80 px avatar.
            // Other users get one random greeting instead.
            if (userInfo.isMessageFlag()) {
                String friendId = userInfo.getUserId();
                String nickname = userInfo.getNickName();
                HashMap<String, String> params = new HashMap<>();
                Tools.startChatActivity(friendId, userInfo.getCropUrl(80), nickname, params);
                clickDiscoverInteractiveEvent(userInfo, "click_message");
            } else {
                // Each built-in phrase is inserted at index 0, so the array ends up reversed ahead
                // of the cached phrases. For example, cached ["a"] and array ["x","y"] give
                // ["y","x","a"], and nextInt(3) picks one of them. If both are empty, nextInt(0)
                // throws IllegalArgumentException.
                List<String> list = getPhrasesList();
                clickDiscoverInteractiveEvent(userInfo, "click_hi");
                String[] arrays = UIHelper.getStringArray(R.array.array_common_phrases);
                for (String data : arrays) {
                    list.add(0, data);
                }
                String text = list.get(new Random().nextInt(list.size()));
                String locale = userInfo == null ? null : userInfo.getLocale();
                mPresenter.sendMessage(userInfo.getUserId(), text, true, locale, true);
            }
        }

        private List<String> getPhrasesList() {
            // With nothing cached, the default "[]" parses to an empty list. Gson returns a
            // mutable list, so the inserts above work.
            String data = Tools.getDataParam(Tools.getCacheKey("myPhrasesList"), "[]");
            Type type = new TypeToken<List<String>>() {
            }.getType();
            return new Gson().fromJson(data, type);
        }

        /**
         * Marks the user as messaged and redraws every row, so this row's button switches to the
         * message icon and its next click opens chat.
         */
        @Override
        public void findDataCallBack(Result rl, Object obj) {
            userInfo.setMessageFlag(true);
            baseAdapter.notifyDataSetChanged();
        }

        /**
         * This copy of the outer logging method exists because a static nested class cannot call
         * the outer adapter's instance method. It uses the simpleName captured at bind time.
         */
        private void clickDiscoverInteractiveEvent(BaseUserInfo baseUserInfo, String action) {
            Map<String, Object> payloads = new HashMap<>();
            if (!StringUtils.isEmpty(action)) {
                payloads.put("action", action);
            }
            payloads.put("object_identity", baseUserInfo.getState() == 4 || baseUserInfo.getState() == 5 ? "anchor" : baseUserInfo.getState() == 1 ? "sockpuppet" : "normal_user");
            payloads.put("object_name", baseUserInfo.getNickName());
            payloads.put("object_id", baseUserInfo.getUserId());
            payloads.put("tab", simpleName.contains("LikedMeFragment") ? "likeme" : "active");
            Tools.statisticsEvent("Discover_Page_Interactive", payloads);
        }
    }

    /**
     * For example, "Anna" with age 25 gives "Anna, 25", and age 0 or below gives just "Anna". A
     * null nickName makes the StringBuffer constructor throw NullPointerException.
     */
    private String getNameAge(String nickName, int age) {
        StringBuffer sb = new StringBuffer(nickName);
        if (age > 0) {
            sb.append(", " + age);
        }
        return sb.toString();
    }

    /**
     * Finds each row view once so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView hotIv;
        ImageView msgView;
        View callView;
        ImageView avatarIv;
        ImageView richIv;
        View moneyView;
        TextView countryTv;
        TextView nameAgeTv;
        TextView onlineStatusTv;
        View vipStatusView;
        View statusView;

        public ViewHolder(View itemView) {
            super(itemView);
            hotIv = itemView.findViewById(R.id.activity_user_item_animation_iv);
            msgView = itemView.findViewById(R.id.activity_user_item_msg_iv);
            callView = itemView.findViewById(R.id.activity_user_item_call_iv);
            avatarIv = itemView.findViewById(R.id.activity_user_item_avatar_iv);
            richIv = itemView.findViewById(R.id.activity_user_item_rich_iv);
            moneyView = itemView.findViewById(R.id.activity_user_item_money_iv);
            countryTv = itemView.findViewById(R.id.activity_user_item_country_tv);
            nameAgeTv = itemView.findViewById(R.id.activity_user_item_name_age_tv);
            onlineStatusTv = itemView.findViewById(R.id.activity_user_item_online_status_tv);
            statusView = itemView.findViewById(R.id.activity_user_item_status_layout);
            vipStatusView = itemView.findViewById(R.id.activity_user_item_vip_status_iv);
        }
    }
}
