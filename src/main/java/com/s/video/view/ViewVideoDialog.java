/*
 * Shows a blurred still frame from a private video with the user's coin balance and asks whether
 * to unlock it. The video arrives as the "videoInfo" parcelable argument. Confirm calls
 * MainPresenter.findUserVideoInfo, and the reply comes back through findDataCallBack. That
 * callback saves the returned coin count into AppUserManager's user details. It then either
 * dismisses the dialog and calls OnButtonClickListener.unLockSuccess, or, when the unlock is
 * refused, calls Tools.startPlayCoinsActivity. Views are looked up in onActivityCreated, once
 * onCreateView has inflated them.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.entity.UnLockPrivateInfo;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.VideoInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ViewVideoDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    private VideoInfo videoInfo;
    private Button cancelView;
    private Button confirmView;
    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because a DialogFragment style only applies if set before the dialog is
        // built.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_view_video, container, false);
        //设置圆角
        android.view.Window window = getDialog().getWindow();
        // Clearing the window background leaves only the layout's own shape visible instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle =  super.getArguments();
        View view = super.getView();
        // Without arguments videoInfo stays null, yet the frame load below reads its URL
        // unconditionally, so callers must supply "videoInfo".
        if(bundle != null) {
            this.videoInfo = bundle.getParcelable("videoInfo");
        }
        // The balance shown is taken from the cached user details when the dialog opens.
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        TextView coinsTextView = view.findViewById(R.id.dialog_view_video_coins_number_tv);
        confirmView = view.findViewById(R.id.dialog_view_video_confirm_view);
        cancelView = view.findViewById(R.id.dialog_view_video_cancel_view);
        ImageView videoImageView = view.findViewById(R.id.private_photo_item_iv);
        //设置代币数量面板数据
        coinsTextView.setText(String.valueOf(userDetailInfo.getAttachInfo().getCoins()));
        initUserAlbum(videoInfo.getUrl(), videoImageView);
        initListener();
    }

    /**
     * Glide decodes a single frame of the video at the given URL, then crops, rounds and blurs it
     * like an image.
     */
    private void initUserAlbum(String videoUrl, ImageView imageView) {
        // Frame time in microseconds. The TARGET_FRAME set below replaces the 2 from frameOf, so
        // the frame used is at 3 µs.
        long thumbnailTime = 3;
        // The later set, placeholder and transform calls change this same options object in place
        // and return it, so their chained result can be dropped and the changes still apply.
        RequestOptions requestOptions = RequestOptions.frameOf(2L);
        List<Transformation> list = new ArrayList<>();
        list.add(new CenterCrop());
        list.add(new RoundedCorners(20));
        list.add(new BlurTransformation(25, 2));
        // Order of the list is the order applied: center crop, 20 px rounded corners, then a blur
        // of radius 25 at sampling 2.
        Transformation[] transformations = list.toArray(new Transformation[0]);
        requestOptions.set(VideoDecoder.TARGET_FRAME, thumbnailTime).placeholder(R.mipmap.privatephoto_default_corner).transform(transformations);
        // The disk cache strategy is set on the builder; apply then layers the frame time,
        // placeholder and transforms on top.
        RequestBuilder<Drawable> requestBuilder = Glide.with(App.mContext)
                //原图片链接
                .load(videoUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        requestBuilder.apply(requestOptions).into(imageView);
    }

    private void initListener(){
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    @Override
    public void findDataCallBack(Result info, Object flag) {
        // The flag argument is not read. A reply counts only when isSuccess is set and the code is
        // 200; otherwise the result and the network-failure string go to UIHelper.showToast.
        if(info.isSuccess() && info.getCode() == 200) {
            UnLockPrivateInfo lockPrivateInfo = new Gson().fromJson(info.getData(), UnLockPrivateInfo.class);
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
            // The balance from the reply is saved whether or not the unlock succeeded, and the
            // whole user detail object is stored again.
            userDetailInfo.getAttachInfo().setCoins(lockPrivateInfo.getCoins());
            AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
            if (lockPrivateInfo.isSuccess()) {
                // Allowing state loss avoids an exception when the reply arrives after the host
                // has saved its state.
                super.dismissAllowingStateLoss();
                if (onButtonClickListener != null) {onButtonClickListener.unLockSuccess();}
            } else {
                // A refused unlock passes entrance "other" to Tools.startPlayCoinsActivity.
                Bundle bundle = new Bundle();
                bundle.putString("entrance", "other");
                Tools.startPlayCoinsActivity(bundle);
            }
        } else {
            UIHelper.showToast(info, R.string.network_request_failed);
        }
    }

    /**
     * Each button gets its own instance; the view id decides the action.
     */
    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if(v.getId() == R.id.dialog_view_video_cancel_view) {
                dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_view_video_confirm_view) {
                // With no videoInfo, confirm does nothing; otherwise the video id and true go to
                // the presenter, whose reply lands in findDataCallBack.
                if(videoInfo != null) {
                    mPresenter.findUserVideoInfo(videoInfo.getId(), true);
                }
            }
        }
    }

    public interface OnButtonClickListener {
        void unLockSuccess();
    }

}
