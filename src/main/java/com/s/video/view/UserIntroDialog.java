/*
 * Shows a profile card for one party member and lets the viewer act on that member.
 * onActivityCreated reads the member, the party and three flags from the arguments, then compares
 * the logged-in user id with the member and with the party founder to decide which action views
 * appear. Gift, TMai and invite-mic clicks go to OnOperateListener and close the dialog at once.
 * Like, invite-all and admin clicks go to MainPresenter, whose replies come back through
 * findDataCallBack, matched by result tag. The like state lives as a LikeChooseInfo tag on
 * likeView, which both the click handler and the callback read and replace.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.EditPartyActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.LikeChooseInfo;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class UserIntroDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    /**
     * Both are filled from the arguments in onActivityCreated and then read by the click handlers
     * and findDataCallBack, so no handler may run before that method.
     */
    private BaseUserInfo userInfo;
    private PartyInfo partyInfo;

    private View emptyView;
    private View inviteAllView;
    private View inviteMicView;
    private View tMView;
    private View editRoomView;

    private TextView setAdminTv;
    private TextView likeView;

    private View sendGiftView;

    /**
     * Optional; every call site checks it for null, and the dialog still dismisses when no
     * listener is set.
     */
    private OnOperateListener onOperateListener;

    /**
     * 设置弹窗上面操作业务的回调监听
     *
     * @param onOperateListener onOperateListener
     */
    public void setOnOperateListener(OnOperateListener onOperateListener) {
        // Set this before the dialog is shown so that gift, TMai, invite-mic and admin results
        // reach the host screen.
        this.onOperateListener = onOperateListener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, or it has no effect on
        // the window.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_user_intro, container, false);
        // A transparent window background leaves only the layout's own shapes visible around the
        // card.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        // The caller must put "userInfo" and "partyInfo" into the arguments, because both are used
        // below without a null check.
        Bundle bundle = super.getArguments();

        //数据
        this.userInfo = bundle.getParcelable("userInfo");
        this.partyInfo = bundle.getParcelable("partyInfo");
        // A missing flag reads as false, so any view that depends on it stays hidden.
        boolean isMic = bundle.getBoolean("isMic", false);//是否是连麦状态
        boolean isLiked = bundle.getBoolean("likeFlag", false);//是否喜欢
        boolean isMyAdmin = bundle.getBoolean("isMyAdmin", false);//判断是否是管理员

        //控件
        View userOpVIew = rootView.findViewById(R.id.dialog_user_intro_user_operate_view);
        View sysOpView = rootView.findViewById(R.id.dialog_user_intro_sys_operate_view);
        this.inviteAllView = rootView.findViewById(R.id.dialog_user_intro_invite_all_view);
        this.editRoomView = rootView.findViewById(R.id.dialog_user_intro_edit_room_view);
        this.inviteMicView = rootView.findViewById(R.id.dialog_user_intro_invite_mic_tv);
        this.sendGiftView = rootView.findViewById(R.id.dialog_user_intro_send_gifts_tv);
        this.setAdminTv = rootView.findViewById(R.id.dialog_user_intro_set_admin_tv);
        ImageView avatarIv = rootView.findViewById(R.id.dialog_user_intro_avatar_iv);
        TextView tagTv = rootView.findViewById(R.id.dialog_user_intro_tag_tv);
        // The tag shows for an admin or for the founder, and the text prefers the host label. A
        // founder who also has the admin flag is therefore shown as host.
        tagTv.setVisibility(userInfo.isAdminFlag() || userInfo.getUserId().equals(partyInfo.getFounder()) ? View.VISIBLE : View.GONE);
        tagTv.setText(userInfo.getUserId().equals(partyInfo.getFounder()) ? R.string.lab_user_host_tag : R.string.lab_user_admin_tag);
        this.emptyView = rootView.findViewById(R.id.dialog_user_intro_empty_view);
        TextView nameTv = rootView.findViewById(R.id.dialog_user_intro_name_tv);
        this.likeView = rootView.findViewById(R.id.dialog_user_intro_like_tv);
        this.tMView = rootView.findViewById(R.id.dialog_user_intro_t_mai_tv);
        TextView idTv = rootView.findViewById(R.id.dialog_user_intro_id_tv);

//根据条件隐藏或显示对应的控件
        String userId = AppUserManager.Instance().getUserId();//当前登录用户
        // Worked case: the founder opens another member's card, so isMe is false and isMyHost is
        // true. The user actions and the set-admin view show, and the system actions stay hidden.
        boolean isMe = userId.equals(userInfo.getUserId());
        boolean isMyHost = userId.equals(partyInfo.getFounder());
        userOpVIew.setVisibility(isMe ? View.GONE : View.VISIBLE);
        this.setAdminTv.setVisibility(isMyHost ? View.VISIBLE : View.GONE);
        boolean isHost = userInfo.getUserId().equals(partyInfo.getFounder());//是否是房主
        // System actions appear only when the founder opens their own card.
        sysOpView.setVisibility(isMyHost && isMe ? View.VISIBLE : View.GONE);
        this.inviteAllView.setVisibility(partyInfo.isSystemFlag() ? View.VISIBLE : View.GONE);
        // TMai is offered only while the member is on mic and the viewer is the host or a room
        // admin.
        this.tMView.setVisibility(((isMyHost || isMyAdmin) && isMic) ? View.VISIBLE : View.GONE);
        this.setAdminTv.setText(userInfo.isAdminFlag() ? R.string.lab_cancel_admin : R.string.lab_set_as_admin);
        // Invite-to-mic is the counterpart of TMai: the member must not be on mic and must not be
        // the founder.
        this.inviteMicView.setVisibility((isMyHost || isMyAdmin) && !isMic && !isHost ? View.VISIBLE : View.GONE);

//【配置喜欢】 Tag存储UserId和是否喜欢
        LikeChooseInfo likeChooseInfo = new LikeChooseInfo(userInfo.getUserId(), isLiked);
        int likeRes = isLiked ? R.mipmap.party_profile_like : R.mipmap.party_profile_like_nomal;
        this.likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, likeRes, 0, 0);
        // Gender 1 picks the female icon; any other value, including 0, picks the male one.
        nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, userInfo.getGender() == 1 ? R.mipmap.gender_female_all : R.mipmap.gender_male_all, 0);
        initManAvatar(userInfo.getCropUrl(150), avatarIv);
        idTv.setText("ID:" + userInfo.getCardId());
        nameTv.setText(userInfo.getNickName());
        // The tag is set before initListener, so the first like click always finds it.
        this.likeView.setTag(likeChooseInfo);
        initListener();
    }

//图片圆形加载
    private void initManAvatar(String url, ImageView imageView) {
        // CenterCrop fills a square first and CircleCrop then clips it to a circle. The
        // placeholder shows until the image arrives.
        RequestOptions myOptions = new RequestOptions()
                .placeholder(R.mipmap.man_circle_default)
                .transform(new CenterCrop(), new CircleCrop());
        // The request uses the application context, so Glide ties it to the app rather than to
        // this fragment's lifecycle.
        Glide.with(App.mContext)
                .load(url)
                .apply(myOptions)
                .into(imageView);
    }

/**
 * 事件功能
 * ①点击空界面，退出弹框
 * ②点击礼物，回调赠送礼物并退出弹框
 * ③转麦，回调转麦并退出弹框
 * ④点击喜欢，切换喜欢状态并发送到服务器
 * ⑤编辑房间，则前往房间编辑界面
 * ⑥点击邀请所有人，发送房间邀请
 * ⑦点击邀请连麦，回调邀请连麦并退出弹框
 * ⑧点击设置管理员，发送设置或取消管理员请求
 **/

    private void initListener() {
        this.emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                UserIntroDialog.this.dismissAllowingStateLoss();
            }
        });

        this.sendGiftView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (onOperateListener != null) onOperateListener.sendGift(userInfo);
                UserIntroDialog.this.dismissAllowingStateLoss();
            }
        });

        this.tMView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (onOperateListener != null) onOperateListener.TMai(userInfo);
                UserIntroDialog.this.dismissAllowingStateLoss();
            }
        });

        this.likeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The flag on the tag object is flipped before the request goes out. The icon is
                // redrawn only when findDataCallBack reports success for "likeChooseOperate".
                LikeChooseInfo chooseInfo = (LikeChooseInfo) view.getTag();
                if (chooseInfo != null) {
                    chooseInfo.setLikeFlag(!chooseInfo.isLikeFlag());
                    mPresenter.likeChooseOperate(chooseInfo, true);
                }
            }
        });

        this.editRoomView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (partyInfo != null) {
                    Intent intent = new Intent(App.mContext, EditPartyActivity.class);
                    intent.putExtra("partyInfo", partyInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                    UserIntroDialog.this.dismissAllowingStateLoss();
                }
            }
        });

        this.inviteAllView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The dialog stays open here; it closes when the "partyInvite" reply succeeds.
                mPresenter.partyInvite(partyInfo.getPartyId(), true);
            }
        });

        this.inviteMicView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (onOperateListener != null) onOperateListener.inviteMic(userInfo);
                UserIntroDialog.this.dismissAllowingStateLoss();
            }
        });
        this.setAdminTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Sends the opposite of the current flag, so an admin (true) gets a cancel request
                // (false). The dialog closes only when the "adminOperate" reply arrives.
                mPresenter.adminOperate(!userInfo.isAdminFlag(), partyInfo.getPartyId(), userInfo.getUserId());
            }
        });
    }

/**
 * 功能描述
 * ①如果返回的消息是错误的，设置显示失败原因
 * ②如果返回的消息是正确的进行属性判断
 *　　likeChooseOperate:设置喜欢与否的图片显示
 *　　adminOperate：回调管理员操作结果并退出弹框
 *　　partyInvite：提示成功并退出弹框
 *
 **/

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Success needs both isSuccess and code 200. Any other reply, whatever its tag, shows the
        // failure toast and leaves the dialog open.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("likeChooseOperate".equals(result.getTag())) {
                LikeChooseInfo chooseInfo = (LikeChooseInfo) data;
                int likeRes = chooseInfo.isLikeFlag() ? R.mipmap.party_profile_like : R.mipmap.party_profile_like_nomal;
                this.likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, likeRes, 0, 0);
                this.likeView.setTag(chooseInfo);
            } else if ("adminOperate".equals(result.getTag())) {
                // The reply is parsed through toString, so only a value whose text is "true" (case
                // ignored) counts as success.
                boolean isSuccess = Boolean.parseBoolean(data.toString());
                if (onOperateListener != null)
                    onOperateListener.adminOperate(userInfo, isSuccess);
                super.dismissAllowingStateLoss();
            } else if ("partyInvite".equals(result.getTag())) {
                UIHelper.showToast(R.string.lab_success);
                super.dismissAllowingStateLoss();
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Actions that the host screen performs, because this dialog only reports which member was
     * chosen.
     */
    public interface OnOperateListener {
        void sendGift(BaseUserInfo userInfo);

        void TMai(BaseUserInfo userInfo);

        void inviteMic(BaseUserInfo userInfo);

        void adminOperate(BaseUserInfo userInfo, boolean adminFlag);
    }
}
