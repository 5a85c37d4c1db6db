/*
 * Shows the message screen: a Rong IM conversation list plus entry rows for video calls, liked-me,
 * missed calls and an optional turntable banner. initViews logs a page-view statistic, configures
 * the conversation list and pins one system conversation, then asks the presenter for turntable
 * data only when the user qualifies. findDataCallBack fills and reveals the banner and stores the
 * parsed info as the banner view's tag, which onDelayClick later reads to choose which web page to
 * open. The activity registers itself as the conversation-list behaviour listener so taps on list
 * items open the app's own chat screen. Each onResume scans the conversation list and removes
 * private conversations whose cached user name ends in a dash followed by 13 digits.
 */
package com.s.video.bloomer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.s.video.entity.TurntableOwnerInfo;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.UserPresenter;
import com.s.video.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses UserPresenter for the turntable request, and receives Rong IM conversation-list click
 * callbacks through the listener interface.
 */
public class MessageActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, RongIM.ConversationListBehaviorListener {

    /**
     * The turntable row is filled only by findDataCallBack, and its tag carries the
     * TurntableOwnerInfo that the click handler reads.
     */
    private View turntableContentView, videoCallListView, likedMeListView, missedListView;
    private Fragment fragment;
    private TextView tipsTv;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_message);
        return true;
    }

    @Override
    protected void initViews() {
        // The entrance extra may be absent; clickMessageListPageEvent reports a null or empty
        // value as "other".
        String entrance = super.getIntent().getStringExtra("entrance");
        clickMessageListPageEvent(entrance);
        turntableContentView = super.findViewById(R.id.activity_message_turntable_content_layout);
        videoCallListView = super.findViewById(R.id.activity_message_video_call_view);
        likedMeListView = super.findViewById(R.id.activity_message_liked_me_view);
        missedListView = super.findViewById(R.id.activity_message_missed_view);
        tipsTv = super.findViewById(R.id.activity_message_tips_tv);
        fragment = super.getSupportFragmentManager().findFragmentById(R.id.conversationlist);
        // A vipState of 1 shows the VIP tip and 2 shows the SVIP tip. Any other value hides the
        // tip line.
        int vipState = AppUserManager.Instance().vipState();
        // The fragment with id conversationlist is cast to ConversationListFragment inside
        // initConversationList, so the layout must host that fragment type.
        initConversationList(fragment);
        initTurntableView();
        if (vipState == 1) {
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText(R.string.lab_message_vip_tips);
        } else if (vipState == 2) {
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText(R.string.lab_message_svip_tips);
        } else {
            tipsTv.setVisibility(View.GONE);
        }
    }

    private void initTurntableView() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        // Both conditions must hold: user state 0 and the turntable flag enabled. The user detail
        // and its nested info objects are dereferenced directly, so they must already be loaded
        // when this screen opens.
        if (userDetailInfo.getUserInfo().getState() == 0 && userDetailInfo.getAttachInfo().getTurntableEnable()) {
            // The answer arrives later in findDataCallBack with the tag "findTurntableOwnerInfo";
            // until then the turntable row has no tag.
            mPresenter.findTurntableOwnerInfo(false);
        }
    }

    private void clickMessageListPageEvent(String entrance) {
        Map<String, Object> eventInfo = new HashMap<>();
        // For example, null or "" is sent as "other", while "home" is sent unchanged.
        eventInfo.put("entrance", StringUtils.isEmpty(entrance) ? "other" : entrance);
        Tools.statisticsEvent("Check_Message_List_Page", eventInfo);
    }

    @Override
    protected void initListener() {
        turntableContentView.setOnClickListener(new ClickListener());
        videoCallListView.setOnClickListener(new ClickListener());
        likedMeListView.setOnClickListener(new ClickListener());
        missedListView.setOnClickListener(new ClickListener());
        // This static setter registers this instance for the four conversation callbacks
        // implemented below.
        RongIM.setConversationListBehaviorListener(this);
    }

    private void clickLuckySpinPageEvent(String entrance) {
        Map<String, Object> eventInfo = new HashMap<>();
        // The entrance is stored as given, with no "other" fallback as in
        // clickMessageListPageEvent.
        eventInfo.put("entrance", entrance);
        Tools.statisticsEvent("LuckySpin_Page", eventInfo);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_message_turntable_content_layout) {
            clickLuckySpinPageEvent("message_list");
            // The tag is null if findDataCallBack has not stored turntable data yet. In that case
            // the else branch opens the page variant without a query parameter.
            TurntableOwnerInfo turntableOwnerInfo = (TurntableOwnerInfo) view.getTag();
            if (turntableOwnerInfo != null && turntableOwnerInfo.isHasAwards()) {
                // Users who have awards get the pageType=2 variant of the turntable page; everyone
                // else gets the plain page.
                WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_lucky_spin), "http://www.video-app.example/activity/bloomer_mobile/trun?pageType=2");
                Tools.startTurntableWebView(webInfo);
            } else {
                WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_lucky_spin), "http://www.video-app.example/activity/bloomer_mobile/trun");
                Tools.startTurntableWebView(webInfo);
            }
        } else if (view.getId() == R.id.activity_message_video_call_view) {
            // Video calls and missed calls share VideoCallListActivity and differ only by the
            // title and the type extra: 1 here, 2 for missed.
            Intent intent = new Intent(MessageActivity.this, VideoCallListActivity.class);
            intent.putExtra("title", UIHelper.getString(R.string.lab_video_call));
            intent.putExtra("type", 1);
            super.startActivity(intent);
        } else if (view.getId() == R.id.activity_message_liked_me_view) {
            super.startActivity(new Intent(MessageActivity.this, LikedMeActivity.class));
        } else if (view.getId() == R.id.activity_message_missed_view) {
            Intent intent = new Intent(MessageActivity.this, VideoCallListActivity.class);
            intent.putExtra("title", UIHelper.getString(R.string.lab_missed));
            intent.putExtra("type", 2);
            super.startActivity(intent);
        }
    }

    private void initConversationList(Fragment fragment) {
        // The conversation list URI is keyed by the package name. Each listed conversation type
        // gets "false" as its aggregation flag, so its conversations appear as separate rows.
        Uri uri = Uri.parse("rong://" + App.mContext.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false") //公共服务号
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false") //订阅号
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false") //系统
                .build();
        ((ConversationListFragment) fragment).setUri(uri);

        // This system conversation is pinned to the top on every screen creation. Both success and
        // failure are only logged, so a failure leaves the list order unchanged.
        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.SYSTEM, "bloomer-admin-super20201028", true, new RongIMClient.ResultCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean aBoolean) {
                UIHelper.log("设置消息置顶:" + aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                UIHelper.log("设置消息置顶失败:" + e.getMessage());
            }
        });
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // All four checks must pass: matching tag, success, code 200 and non-empty data. Otherwise
        // the turntable row is left as the layout defines it.
        if ("findTurntableOwnerInfo".equals(result.getTag()) && result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
            TurntableOwnerInfo turntableOwnerInfo = new Gson().fromJson(result.getData(), TurntableOwnerInfo.class);
            TextView turntableTitleTv = super.findViewById(R.id.activity_message_turntable_title_tv);
            // Worked cases: hasAwards false with lotteryNum 0 hides the title. lotteryNum 3 shows
            // title1 whatever hasAwards is. lotteryNum 0 with hasAwards true shows title2. A
            // negative lotteryNum without awards matches no branch and leaves the title text as it
            // was.
            if (!turntableOwnerInfo.isHasAwards() && turntableOwnerInfo.getLotteryNum() == 0) {//已免费抽完
                turntableTitleTv.setVisibility(View.GONE);
            } else if (turntableOwnerInfo.getLotteryNum() > 0) {//有免费
                turntableTitleTv.setText(R.string.lab_lottery_title1);
            } else if (turntableOwnerInfo.isHasAwards()) {//无免费有收费
                turntableTitleTv.setText(R.string.lab_lottery_title2);
            }
            // onDelayClick reads this tag to pick the page variant.
            turntableContentView.setTag(turntableOwnerInfo);
            turntableContentView.setVisibility(View.VISIBLE);
            // The rotation animation is loaded and started anew on each successful callback.
            Animation rotateAnimation = AnimationUtils.loadAnimation(MessageActivity.this, R.anim.anim_turntable);
            super.findViewById(R.id.activity_message_turntable_rotate_iv).startAnimation(rotateAnimation);
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        // The conversation title and target id are passed to the app's chat screen together with
        // entrance "message_list" for statistics.
        String targetName = uiConversation.getUIConversationTitle();
        String targetUserId = uiConversation.getConversationTargetId();
        Conversation.ConversationType conversationType = uiConversation.getConversationType();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("entrance", "message_list");
        Tools.startChatActivity(conversationType, targetName, targetUserId, extras);
        // Returning true tells Rong IM the click was handled, so its default conversation screen
        // is not opened.
        return true;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        // The long click is consumed with no action, which suppresses the library's default
        // long-press handling.
        return true;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        // Returning false leaves the portrait click to Rong IM's default handling.
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return true;
    }

    @Override
    protected void onResume() {
        //去除被移除的用户会话列表
        checkUserRemoveStatus();
        // The check only starts an asynchronous fetch, so stale conversations disappear after the
        // screen has already resumed.
        super.onResume();
    }

    private void checkUserRemoveStatus() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {

            @Override
            public void onSuccess(List<Conversation> conversations) {
                // A null or empty list means nothing to remove.
                if (conversations != null && conversations.size() > 0) {
                    for (Conversation conversation : conversations) {
                        String targetId = conversation.getTargetId();
                        // Only locally cached user info is consulted; targets with no cached entry
                        // are skipped.
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                        if (userInfo != null && isCheckUserDelStatus(userInfo.getName())) {
                            // Removal uses the PRIVATE conversation type with this target id, not
                            // the type of the conversation being iterated.
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    UIHelper.log("删除会话列表成功." + userInfo.getName());
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    UIHelper.log("删除会话列表失败." + errorCode);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                UIHelper.log("onError:" + errorCode);
            }

            /**
             * 检查是否为被删除用户的名称格式：最后一个“-”之后为13位数字
             * @param userId 用户名称
             * @return true: 用户已被删除
             */
            private boolean isCheckUserDelStatus(String userId) {
                // Worked cases: "user-1234567890123" ends in 13 digits after its last dash and
                // returns true. "user-12" returns false, and a name without any dash also returns
                // false.
                if (!StringUtils.isEmpty(userId)) {
                    int lastIndexOf = userId.lastIndexOf("-");
                    if (lastIndexOf != -1) {
                        String str = userId.substring(lastIndexOf + 1);
                        boolean b = verifyNumberFormat(str);
                        return b;
                    }
                }
                return false;
            }

            /**
             * 验证数字长度是否13位
             * @param value 数字字串
             * @return true: 是13位数字
             */
            private boolean verifyNumberFormat(String value) {
                // matches() with the ^ and $ anchors requires the whole remainder to be exactly 13
                // ASCII-or-Unicode digits, so "12345678901234" (14 digits) fails. The pattern is
                // recompiled on every call.
                String regExp = "^\\d{13}$";
                Pattern p = Pattern.compile(regExp);
                Matcher m = p.matcher(value);
                return m.matches();
            }
        });
    }
}
