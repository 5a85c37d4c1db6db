/*
 * Shows a single recommended user from the "userInfo" argument as a rounded avatar with a name and
 * age line, and lets the viewer close it or start a video call. Confirming asks MainPresenter
 * whether call cards are available, and the reply comes back through findDataCallBack. A positive
 * count first opens a CallCardUseDialog to choose whether to use a card; otherwise the call starts
 * at once. Starting a call builds a deep-link Uri carrying the user's fields, opens it with
 * ACTION_VIEW and dismisses this dialog, unless a call is already in progress.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendAnchorDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    /**
     * The two buttons are looked up in onActivityCreated before initListener wires them, and
     * userInfo comes from the arguments there; the click handler later reuses userInfo.
     */
    private ImageButton cancelView, confirmView;
    private BaseUserInfo userInfo;

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the shared base dialog style rather than the platform default for DialogFragment.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recommend_anchor, container, false);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the dialog frame's default background.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        // The "userInfo" parcelable is required: the next lines dereference it with no null check.
        userInfo = bundle.getParcelable("userInfo");

        cancelView = view.findViewById(R.id.dialog_recommend_anchor_close_ib);
        confirmView = view.findViewById(R.id.dialog_recommend_anchor_confirm_ib);
        ImageView avatarView = view.findViewById(R.id.dialog_recommend_anchor_avatar_iv);
        TextView nameAgeView = view.findViewById(R.id.dialog_recommend_anchor_name_age_tv);

        // Gender 1 picks the recoomend_female_head_default placeholder; any other value, including
        // 0, picks the male one.
        int defaultAvatar = userInfo.getGender() == 1 ? R.mipmap.recoomend_female_head_default : R.mipmap.recoomend_male_head_default;
        List<Transformation<Bitmap>> bitmapTransform = new ArrayList<>();
        bitmapTransform.add(new CenterCrop());
        // CenterCrop runs before RoundedCorners, so the 30 px corner radius is cut into the
        // already cropped image; swapping the order would round the uncropped bitmap instead.
        bitmapTransform.add(new RoundedCorners(30));
        Transformation<Bitmap>[] transformations = bitmapTransform.toArray(new Transformation[0]);
        RequestOptions options = new RequestOptions().placeholder(defaultAvatar)
                .transform(transformations);
        Glide.with(App.mContext)
                .load(userInfo.getCropUrl(300))
                .apply(options)
                .into(avatarView);

        // Age is turned into a string here so getNameAge can drop it when it is "0".
        nameAgeView.setText(getNameAge(userInfo.getNickName(), String.valueOf(userInfo.getAge())));

        initListener();
    }

    /**
     * Appends the age after a comma unless it is empty or "0": "Mia" with "24" gives "Mia, 24",
     * and "Mia" with "0" gives just "Mia".
     */
    private String getNameAge(String username, String age) {
        StringBuffer stringBuffer = new StringBuffer(username);
        if (!StringUtils.isEmpty(age) && !"0".equals(age)) {
            stringBuffer.append(", " + age);
        }

        return stringBuffer.toString();
    }

    private void initListener() {
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    /**
     * Only a successful result with code 200 goes on; anything else shows a toast, falling back to
     * network_request_failed, and the dialog stays open.
     */
    @Override
    public void findDataCallBack(Result result, Object object) {
        if (result.isSuccess() && result.getCode() == 200) {
            // The data must be a decimal integer string, or parseInt throws. The object is cast to
            // BaseUserInfo, so the presenter has to hand back the user that was passed in.
            int count = Integer.parseInt(result.getData());
            BaseUserInfo baseUserInfo = (BaseUserInfo) object;
            if (count > 0) {
                showCallCard(baseUserInfo);
            } else {
                startCallVideo(baseUserInfo);
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }


    private void showCallCard(BaseUserInfo baseUserInfo) {
        final CallCardUseDialog callCardUseDialog = new CallCardUseDialog();
        callCardUseDialog.setCallCardListener(new CallCardUseDialog.CallCardListener() {
            @Override
            public void callCardType(boolean type) {
                // The chosen answer is stored on the user before the call starts, so it travels in
                // the isUseCallCard query parameter.
                baseUserInfo.setUseCallCard(type);
                startCallVideo(baseUserInfo);
            }
        });
        // The child fragment manager ties the card dialog to this fragment.
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the transaction being lost on restore.
        FragmentManager fragmentManager = super.getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(callCardUseDialog, "callCardUseDialog");
        transaction.commitAllowingStateLoss();
    }


    private void startCallVideo( BaseUserInfo baseUserInfo) {
        //判断用户当前的通话状体
        boolean callState = AgoraEngineManager.Instance().getGlobalUtils().isCalling();
        // When a call is already active, nothing happens and this dialog stays open.
        if (callState) {
            return;
        }
        Uri.Builder videoCallBuilder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                .buildUpon()
                .appendPath("VideoCall").
                        appendPath("params".toLowerCase(Locale.US));
        videoCallBuilder.appendQueryParameter("userId", baseUserInfo.getUserId());
        videoCallBuilder.appendQueryParameter("avatarUrl", baseUserInfo.getAvatar());
        videoCallBuilder.appendQueryParameter("nickName", baseUserInfo.getNickName());
        // callPath is always the fixed value "6" from this dialog, unlike the other fields, which
        // come from the user.
        videoCallBuilder.appendQueryParameter("callPath", "6");
        videoCallBuilder.appendQueryParameter("userType", String.valueOf(baseUserInfo.getState()));
        videoCallBuilder.appendQueryParameter("isUseCallCard", String.valueOf(baseUserInfo.isUseCallCard()));
        videoCallBuilder.appendQueryParameter("vipState", String.valueOf(baseUserInfo.getVipState()));
        videoCallBuilder.appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()));
        videoCallBuilder.appendQueryParameter("countryName", baseUserInfo.getCountryName());            //国家
        videoCallBuilder.appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()));

        Uri uri = videoCallBuilder.build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        // The dialog is dismissed only after the intent has been started, so it closes together
        // with the hand-off to the call screen.
        dismissAllowingStateLoss();
    }




    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            int i = v.getId();
            if (i == R.id.dialog_recommend_anchor_confirm_ib) {
                // Confirm does not start the call itself; it asks the presenter first, and
                // findDataCallBack decides between the card dialog and a direct call.
                mPresenter.findCallCard(userInfo, true);
            } else if (i == R.id.dialog_recommend_anchor_close_ib) {
                dismissAllowingStateLoss();
            }
        }
    }
}
