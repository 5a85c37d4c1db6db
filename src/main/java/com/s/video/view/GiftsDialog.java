/*
 * A bottom-sheet gift picker. It lists gifts and sends the chosen gift either to one channel user
 * or to every channel user in the party. Arguments supply the room owner, the party, an optional
 * preselected recipient, an optional lucky-bag product and the channel user list. Every presenter
 * reply comes back through findDataCallBack, which branches on the result tag. The radio group's
 * checked id decides, each time it is read, whether gifts come from the regular catalogue or the
 * user's gift package. The chosen recipient lives as the tag on singleUserLayout. The gift and
 * recipients captured at send time are read back when the giftGive reply arrives, to notify
 * OnSendGiftListener before the dialog dismisses.
 */
package com.s.video.view;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.GiftsAdapter;
import com.s.video.adapter.GiftsUserAdapter;
import com.s.video.bloomer.CoinsDoingActivity;
import com.s.video.bloomer.CoinsPlayDialogActivity;
import com.s.video.bloomer.CoinsSaleActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.GiftGive;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.GiftSendOut;
import com.s.video.entity.ProductOutInfo;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.view.AppRecyclerView;
import com.s.video.library.view.BadgeView;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.manager.GiftsManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftsDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRefreshView refreshView;
    private BaseUserInfo roomUser;
    private PartyInfo partyInfo;
    /**
     * Recipient chosen by the caller. When set it is preselected and it suppresses the
     * recommended-gift popup.
     */
    private BaseUserInfo specifyUser;
    private ProductOutInfo productOutInfo;
    /**
     * Channel members from the arguments, minus the current user. They back both the recipient
     * dropdown and the all-users send.
     */
    private ArrayList<BaseUserInfo> channelUsers;
    private TextView selectUserTv;
    private ImageView selectUserAvatarTv;
    private ListView listView;
    private View selectUserLayout;
    private View emptyView;
    private View singleUserLayout;
    private View allUserView;
    private GiftsAdapter baseAdapter;
    private RadioGroup radioGroup;
    private View luckyBagView;
    private View buyCoinsView;
    /**
     * Gift captured when a send starts. The giftGive reply reads it again for analytics and the
     * listener.
     */
    private GiftInfo selectGift;
    private CheckBox allUserCb;
    private View sendGiftView;
    private OnSendGiftListener onSendGiftListener;
    /**
     * Recipients of the send in progress, rebuilt on every send. They are handed to
     * OnSendGiftListener on success.
     */
    private List<BaseUserInfo> selectUserInfos;
    private View recommendView;
    /**
     * Defaults to true. While true, showRecommendGift returns at once.
     */
    private boolean sendGiftFlag;

    public void setOnSendGiftListener(OnSendGiftListener onSendGiftListener) {
        this.onSendGiftListener = onSendGiftListener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(0, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_gifts, container, false);
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout's own
        // background shows.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = super.getView();
        final Bundle args = super.getArguments();
        // Assumes the caller set arguments; a null bundle would throw here.
        roomUser = args.getParcelable("roomUser");
        partyInfo = args.getParcelable("partyInfo");
        specifyUser = args.getParcelable("specifyUser");
        productOutInfo = args.getParcelable("productOutInfo");
        channelUsers = args.getParcelableArrayList("channelUsers");
        // Unread gift package items, shown as a badge on the radio group
        mPresenter.findUserGiftPackage("findGiftRead", false);
        sendGiftFlag = args.getBoolean("sendGiftFlag", true);
        recommendView = view.findViewById(R.id.dialog_gifts_recommend_content_layout);
        selectUserAvatarTv = view.findViewById(R.id.dialog_gifts_select_user_avatar_iv);
        singleUserLayout = view.findViewById(R.id.dialog_gifts_select_single_user_layout);
        selectUserLayout = view.findViewById(R.id.dialog_gifts_select_user_layout);
        selectUserTv = view.findViewById(R.id.dialog_gifts_select_user_name_tv);
        listView = view.findViewById(R.id.dialog_gifts_all_un_select_user_list);
        allUserView = view.findViewById(R.id.dialog_gifts_select_all_user_tv);
        TextView numberTv = view.findViewById(R.id.dialog_gifts_coins_number_tv);
        luckyBagView = view.findViewById(R.id.dialog_gifts_lucky_bag_ib);
        emptyView = view.findViewById(R.id.dialog_user_intro_empty_view);
        radioGroup = view.findViewById(R.id.dialog_gifts_radio_vg);
        refreshView = view.findViewById(R.id.dialog_gifts_grid_view);
        buyCoinsView = view.findViewById(R.id.dialog_gifts_topup_tv);
        allUserCb = view.findViewById(R.id.dialog_gifts_all_user_cb);
        sendGiftView = view.findViewById(R.id.dialog_gifts_send_bt);
        AppRecyclerView recyclerView = refreshView.getAppRecyclerView();
        baseAdapter = new GiftsAdapter(super.getContext(), recyclerView, this);
        // The lucky-bag button is shown only when a product was passed in, and only then does it
        // keep shaking.
        luckyBagView.setVisibility(productOutInfo == null ? View.GONE : View.VISIBLE);
        if (productOutInfo != null) {
            luckyBagView.startAnimation(shakeAnimation(2));

        }
        // The balance is read once when the dialog opens and is not updated after a send.
        numberTv.setText(String.valueOf(getMyCoins()));
        refreshView.setBaseAdapter(baseAdapter);
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        // The badge gets a fixed id because the findGiftRead branch of findDataCallBack finds it
        // by that id.
        initUnReadView(radioGroup);
        // The sender is removed before the dropdown and the default recipient are set up, so they
        // can never pick themselves.
        filterMemberUser();
        initViewAllUserList();
        initSelectUser(specifyUser);
        initListener();
        // Runs after the adapter, listeners and recipient are ready, because a cached gift list is
        // shown synchronously.
        loadData();
    }

    /**
     * Attaches a badge to the radio group with its number display turned off. The only later
     * access is through the id set here.
     */
    private void initUnReadView(View view) {
        BadgeView badgeView = new BadgeView(App.mContext);
        badgeView.setBadgeGravity(Gravity.END);
        badgeView.setTargetView(view);
        badgeView.setShowNum(false);
        badgeView.setId(R.id.activity_gift_package_unread_view);
    }

    @Override
    public void onButtonClick() {
        // Reuses the send button's click, so the same checks and send path run.
        sendGiftView.performClick();
    }

    /**
     * Rotates about the view's centre. CycleInterpolator gives a sine, so the angle swings between
     * -20 and +20 degrees CycleTimes times per 3000 ms pass, and the passes repeat forever. For
     * example, 2 gives two full swings every 3 seconds.
     */
    protected Animation shakeAnimation(int CycleTimes) {
        Animation translateAnimation = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setDuration(3000);
        return translateAnimation;
    }

    /**
     * Removes only the first entry whose id matches the current user. The break right after remove
     * stops the for-each before its iterator sees the changed list. Assumes channelUsers is
     * non-null.
     */
    private void filterMemberUser(){
        String userId = AppUserManager.Instance().getUserId();
        for (BaseUserInfo baseUserInfo : channelUsers) {
            if(userId.equals(baseUserInfo.getUserId())){
                channelUsers.remove(baseUserInfo);
                break;
            }
        }
    }

    /**
     * An explicit specifyUser wins; otherwise the first remaining channel user is used. With a
     * null or empty list no tag is set, so a single-user send does nothing.
     */
    private void initSelectUser(BaseUserInfo specifyUser) {
        if (specifyUser == null) {
            if (channelUsers != null && channelUsers.size() > 0) {
                initSelectUserView(channelUsers.get(0));
            }
        }else{
            initSelectUserView(specifyUser);
        }
    }

    /**
     * The tag set here is the recipient that the send listener reads.
     */
    private void initSelectUserView(BaseUserInfo baseUserInfo) {
        singleUserLayout.setTag(baseUserInfo);
        selectUserTv.setText(baseUserInfo.getNickName());
        initAvatar(baseUserInfo.getCropUrl(80), selectUserAvatarTv);
    }

    private void initAvatar(String url, final ImageView avatarTv){
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.man_circle_default);
        // Centre-crops first and then clips to a circle. The placeholder shows until the load
        // finishes.
        RequestOptions options = requestOptions.transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext).load(url).apply(options).into(avatarTv);
    }

    /**
     * Reuses GiftsManager's cached gifts by serializing them and feeding them to findDataCallBack
     * as a fake successful "findGifts" result with code 200. The cached and network paths then
     * share parsing, display, caching and the recommendation. The refresh view's own loading is
     * used only when the cache is null or empty.
     */
    protected void loadData() {
        List<GiftInfo> giftInfos = GiftsManager.Instance().getGiftInfos();
        if (giftInfos != null && giftInfos.size() > 0) {
            Gson gson = new Gson();
            String data = gson.toJson(giftInfos);
            findDataCallBack(new Result("findGifts", true, 200, data),null);
            return;
        }
        refreshView.loadData();
    }

    /**
     * Assumes the user detail and its attach info are already loaded; otherwise this throws.
     */
    private int getMyCoins(){
        final UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        return userDetailInfo.getAttachInfo().getCoins();
    }

    private void initViewAllUserList() {
        // A local adapter for the recipient dropdown, separate from the field baseAdapter that
        // drives the gift grid.
        GiftsUserAdapter baseAdapter = new GiftsUserAdapter(App.mContext);
        listView.setAdapter(baseAdapter);
        baseAdapter.onRefresh(channelUsers);
    }

    private void initListener() {
        sendGiftView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Nothing happens until a gift is selected in the grid.
                selectGift = baseAdapter.getSelectItemObj();
                if (selectGift != null) {
                    final int vipState = AppUserManager.Instance().vipState();
                    // An SVIP-exclusive gift opens the VIP purchase screen instead of sending,
                    // unless vipState is 2.
                    if (selectGift.isSvipExclusive() && vipState != 2) {
                        Tools.startPlayVipActivity(0, new HashMap<String, String>());
                        return;
                    }
                    selectUserInfos = new ArrayList<>();
                    boolean isAllUser = allUserCb.isChecked();
                    // The second radio button marks a send from the user's gift package rather
                    // than the catalogue.
                    final boolean fromPackage = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
                    GiftGive giftGiveObj = null;
                    BaseUserInfo useUserObj = (BaseUserInfo) singleUserLayout.getTag();
                    // All-users mode sends one party-wide GiftGive with its flag true and reports
                    // every channel user as a recipient. Otherwise the tagged single user is used.
                    // If neither applies, giftGiveObj stays null and no request is made.
                    if(isAllUser){
                        giftGiveObj = new GiftGive(partyInfo.getPartyId(), true, selectGift.getCode(), fromPackage);
                        selectUserInfos.addAll(channelUsers);
                    }else if(useUserObj!=null){
                        selectUserInfos.add(useUserObj);
                        giftGiveObj = new GiftGive(useUserObj.getUserId(), partyInfo.getPartyId(), selectGift.getCode(), fromPackage);
                    }
                    if (giftGiveObj != null) {
                        Gson gson = new Gson();
                        String formInfo = gson.toJson(giftGiveObj);
                        mPresenter.giftGive(formInfo, null, true);
                    }

                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                final BaseUserInfo baseUserInfo = (BaseUserInfo) arg0.getItemAtPosition(position);
                // Picking a member collapses the dropdown and makes that member the tagged
                // recipient.
                listView.setVisibility(View.GONE);
                initSelectUserView(baseUserInfo);
            }
        });
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        buyCoinsView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only requests the product list. The findProductInfos branch of findDataCallBack
                // decides which screen opens.
                mPresenter.findProductInfos(true);
            }
        });
        singleUserLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final int visibility = listView.getVisibility();
                // Tapping the recipient chip toggles the dropdown.
                listView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        allUserCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box swaps the single-user chip for the all-users label and
                // collapses any open dropdown. Unchecking restores the chip with its previous tag.
                selectUserLayout.setSelected(isChecked);
                if (isChecked) {
                    listView.setVisibility(View.GONE);
                }
                allUserView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                singleUserLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        luckyBagView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final Intent intent = new Intent(App.mContext, CoinsDoingActivity.class);
                intent.putExtra("productOutInfo", productOutInfo);
                // The activity is started from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
                dismissAllowingStateLoss();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The grid is cleared first so items from the other tab don't linger. The package
                // tab always reloads through the refresh view, while the catalogue may come from
                // the cache.
                baseAdapter.clear();
                if(checkedId == R.id.dialog_gifts_radio_bt2){
                    refreshView.loadData();
                }else{
                    loadData();
                }
            }
        });

    }

    private void startCoinsPlayDialogActivity(){
        Intent intent = new Intent(mActivity, CoinsPlayDialogActivity.class);
        // Uses the host activity for a scene transition; the transition needs an activity, not the
        // app context.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity);
        super.startActivity(intent, options.toBundle());
    }

    /**
     * Shows only when sendGiftFlag is false, the current user is not the party founder, and no
     * recipient was specified. It then suggests the first gift in the list, so the list must not
     * be empty.
     */
    private void showRecommendGift(final ArrayList<GiftInfo> giftInfos) {
        if(sendGiftFlag || AppUserManager.Instance().getUserDetailInfo().getUserInfo().getUserId().equals(partyInfo.getFounder())){
            return;
        }
        if(specifyUser!=null){
            return;
        }
        final GiftInfo giftInfo = giftInfos.get(0);
        // The popup appears 2 s after this call and hides 5 s later, about 7 s after the call. Its
        // content below is filled in immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recommendView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recommendView.setVisibility(View.GONE);
                    }
                },5000);
            }
        },2000);
        final ImageView coverIv = recommendView.findViewById(R.id.dialog_gifts_recommend_cover_iv);
        TextView titleTv = recommendView.findViewById(R.id.dialog_gifts_recommend_title_tv);
        ImageView iconIv = recommendView.findViewById(R.id.dialog_gifts_recommend_icon_iv);
        TextView coinsTv = recommendView.findViewById(R.id.dialog_gifts_recommend_coins_tv);
        Button sendBt = recommendView.findViewById(R.id.dialog_gifts_recommend_send_bt);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.icon_gift_default_small);
        RequestOptions options = requestOptions.transform(new CenterCrop());
        Glide.with(App.mContext).load(giftInfo.getIconUrl(100)).apply(options).into(iconIv);
        String nickName = roomUser.getNickName();
        if(nickName.length()>6){
            nickName = nickName.substring(0,6);
        }
        titleTv.setText(R.string.lab_would_you_like_to);
        initAvatar(roomUser.getCropUrl(80), coverIv);
        coinsTv.setText(giftInfo.getCoins()+")");
        sendBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Sends the suggested gift straight to the room owner as a single-user GiftGive
                // with fromPackage false, bypassing the grid and the checkbox.
                selectUserInfos = new ArrayList<>();
                selectUserInfos.add(roomUser);
                selectGift = giftInfo;
                GiftGive giftGiveObj = new GiftGive(roomUser.getUserId(), partyInfo.getPartyId(), selectGift.getCode(), false);
                Gson gson = new Gson();
                String formInfo = gson.toJson(giftGiveObj);
                mPresenter.giftGive(formInfo, null, true);
            }
        });
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        if("findGifts".equals(result.getTag())){
            // Completes the refresh whether or not the call succeeded, so the loading indicator
            // always stops.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<GiftInfo>>() {
                }.getType();
                ArrayList<GiftInfo> list = gson.fromJson(result.getData(), type);
                final PageDates<GiftInfo> jsonObj = new PageDates<>(list);
                // Caches the fresh list so later openings of the dialog skip the request.
                GiftsManager.Instance().setGiftInfos(list);
                refreshView.setRecyclerData(jsonObj);

                showRecommendGift(list);
            }
        } else if("giftGive".equals(result.getTag())){
            if (result.isSuccess() && result.getCode() == 200) {
                // A successful send posts RefreshCoinsEvent so coin balances shown elsewhere can
                // reload.
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                Gson gson = new Gson();
                GiftSendOut giftSendOut = gson.fromJson(result.getData(), GiftSendOut.class);
                // The package flag is read from the current tab when the reply arrives, not from
                // the state at send time.
                final boolean fromPackage = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
                giftSendOut.setPackageFlag(fromPackage);
                if (fromPackage) {
                    clickGiftPackageEvent(selectGift.getName());
                }
                if(onSendGiftListener!=null){
                    onSendGiftListener.onSendGift(selectUserInfos, selectGift, giftSendOut);
                }
            }else if(result.getCode() == 20001){
                startCoinsPlayDialogActivity();
            }
            // Every giftGive reply closes the dialog, whether it succeeded or failed.
            dismissAllowingStateLoss();
        }else if("findUserGiftPackage".equals(result.getTag())){
            // Package results replace the grid contents as a single page.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<GiftInfo>>() {
                }.getType();
                List<GiftInfo> list = gson.fromJson(result.getData(), type);

                final PageDates<GiftInfo> pageDates = new PageDates<>(list);
                refreshView.setRecyclerData(pageDates);
            }
        }else if("findGiftRead".equals(result.getTag())){
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<GiftInfo>>() {
                }.getType();
                List<GiftInfo> list = gson.fromJson(result.getData(), type);
                // The unread badge shows the package item count, or 0 when the parsed list is
                // null.
                BadgeView badgeView = super.getView().findViewById(R.id.activity_gift_package_unread_view);
                badgeView.setTextValue(String.valueOf(list!=null?list.size():0));
            }
        } else if("findProductInfos".equals(result.getTag())){
            // Success is not checked. Null data parses to a null list, which is replaced by an
            // empty one for the loop.
            ProductOutInfo firstProductOutInfo = null;
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProductOutInfo>>() {
            }.getType();
            List<ProductOutInfo> list = gson.fromJson(result.getData(), type);
            // The first product flagged as a first charge opens CoinsSaleActivity. If none is
            // flagged, CoinsPlayDialogActivity opens instead. Either way the dialog closes.
            for (ProductOutInfo productOutInfo : list != null ? list : new ArrayList<ProductOutInfo>()) {
                if(productOutInfo.isFirstChargeFlag()){
                    firstProductOutInfo = productOutInfo;
                    break;
                }
            }
            if(firstProductOutInfo!=null){
                Intent intent = new Intent(mActivity, CoinsSaleActivity.class);
                intent.putExtra("productOutInfo", firstProductOutInfo);
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity);
                super.startActivity(intent, options.toBundle());
            }else{
                startCoinsPlayDialogActivity();
            }
            dismissAllowingStateLoss();
        }

    }

    @Override
    public void onRefresh(int curPage, int pageSize) {
        // Both paging callbacks ignore curPage and pageSize and reload the whole list for the
        // current tab.
        boolean fromPackage = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
        if(fromPackage){
            mPresenter.findUserGiftPackage("findUserGiftPackage", false);
        }else{
            mPresenter.findGifts();
        }
    }

    @Override
    public void onLoadMore(int curPage, int pageSize) {
        boolean fromPackage = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
        if(fromPackage){
            mPresenter.findUserGiftPackage("findUserGiftPackage", false);
        }else{
            mPresenter.findGifts();
        }
    }

    /**
     * Called only after a successful giftGive, with the recipients and gift captured when the send
     * started.
     */
    public interface OnSendGiftListener {
        void onSendGift(List<BaseUserInfo> baseUserInfos, GiftInfo giftInfo, GiftSendOut giftSendOut);
    }

    /**
     * Logs an analytics event naming the gift, for sends from the package only.
     */
    private void clickGiftPackageEvent(String giftName) {
        Map<String, Object> map = new HashMap<>();
        map.put("package_gift_name", giftName);
        map.put("action", "send_gift_from_package");
        Tools.statisticsEvent("Gift_package", map);
    }
}
