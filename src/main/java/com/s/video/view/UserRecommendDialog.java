/*
 * Tells the user that someone is unavailable and offers a recommended member to call instead. The
 * arguments supply the unavailable person's name ("nickName") for the title and the recommended
 * member ("userInfo") for the avatar and the name-and-age line. Confirm reports onCallNow to an
 * optional listener; both confirm and cancel close the dialog.
 */
package com.s.video.view;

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
import com.s.video.bloomer.R;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;

/**
 * 功能描述
 * ①显示推荐用户的头像、名字和年龄
 * 　　点击确认，回调 onCallNow 并退出；点击取消，直接退出
 ***/

public class UserRecommendDialog extends DialogFragment {

    /**
     * Kept as fields so that initListener can attach listeners after onActivityCreated has found
     * the views.
     */
    private TextView cancelView;
    private TextView confirmView;
    private OnCallNowListener onCallNowListener;

    public void setOnCallNowListener(OnCallNowListener onCallNowListener) {
        this.onCallNowListener = onCallNowListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_user_recommend, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View rootView = super.getView();

        //数据
        String recommendName = bundle.getString("nickName");//推荐名字
        // Required: its name, age, gender and crop URL are all read without a null check.
        BaseUserInfo userInfo = bundle.getParcelable("userInfo");//用户数据

        //控件
        TextView titleTv = rootView.findViewById(R.id.dialog_user_recommend_title_tv);
        this.cancelView = rootView.findViewById(R.id.dialog_user_recommend_cancel_view);
        ImageView avatarIv = rootView.findViewById(R.id.dialog_user_recommend_avatar_iv);
        this.confirmView = rootView.findViewById(R.id.dialog_user_recommend_confirm_view);
        TextView nameAgeTv = rootView.findViewById(R.id.dialog_user_recommend_name_age_tv);
        // Example: "Lily" aged 23 gives "Lily, 23", while an age of 0 gives just "Lily".
        nameAgeTv.setText(getNameAge(userInfo.getNickName(), userInfo.getAge()));

        // Asks for the avatar cropped at size 100.
        initUserAvatar(userInfo, userInfo.getCropUrl(100), avatarIv);
        // The unavailable person's name is placed into the title through the format string.
        titleTv.setText(UIHelper.getString(R.string.lab_currently_unavailable, recommendName));
        initListener();
    }

//根据性别选择占位图并加载圆形头像
    private void initUserAvatar(BaseUserInfo userInfo, String cropUrl, ImageView avatarIv) {
        // These two dictionary ids go to Tools together with the gender, which picks the matching
        // round placeholder.
        int[] ids = new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
        int placeholder = Tools.getUserGenderAvatarCircleImg(userInfo.getGender(), ids);

        RequestOptions myOption = new RequestOptions()
                .placeholder(placeholder)
                .transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext)
                .load(cropUrl)
                .apply(myOption)
                .into(avatarIv);
    }


    private String getNameAge(String userName, int age) {
        StringBuffer buffer = new StringBuffer(userName);
        // Only a positive age is appended, so an unknown age of 0 or less leaves the name alone.
        if (age > 0) buffer.append(", " + age);
        return buffer.toString();
    }

//   点击事件监听
    private void initListener() {
        this.cancelView.setOnClickListener(new ClickListener());
        this.confirmView.setOnClickListener(new ClickListener());
    }

    public interface OnCallNowListener {
        void onCallNow();
    }


    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            // Cancel falls through to dismissal without a callback.
            if (view.getId() == R.id.dialog_user_recommend_confirm_view) {
                if (onCallNowListener != null) onCallNowListener.onCallNow();
            }
            UserRecommendDialog.this.dismissAllowingStateLoss();
        }
    }

}
