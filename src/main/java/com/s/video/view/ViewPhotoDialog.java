/*
 * Shows a blurred album cover with the user's coin balance and asks whether to unlock it. The
 * album arrives as the "albumInfo" parcelable argument. Confirm calls
 * MainPresenter.findUserAlbumInfo, and the reply comes back through findDataCallBack. That
 * callback stores the returned coin count in AppUserManager's user details. It then either
 * dismisses the dialog and calls OnButtonClickListener.unLockSuccess, or, when the unlock is
 * refused, calls Tools.startPlayCoinsActivity. Views are looked up in onActivityCreated, after
 * onCreateView has inflated them.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.entity.UnLockPrivateInfo;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.AlbumInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ViewPhotoDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    private AlbumInfo albumInfo;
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
        View view = inflater.inflate(R.layout.dialog_view_photo, container, false);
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
        // Without arguments albumInfo stays null, yet the cover load below reads its URL
        // unconditionally, so callers must supply "albumInfo".
        if(bundle != null) {
            this.albumInfo = bundle.getParcelable("albumInfo");
        }
        // The balance shown is taken from the cached user details at the moment the dialog opens.
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        TextView coinsTextView = view.findViewById(R.id.dialog_view_photo_coins_number_tv);
        confirmView = view.findViewById(R.id.dialog_view_photo_confirm_view);
        cancelView = view.findViewById(R.id.dialog_view_photo_cancel_view);
        ImageView albumImageView = view.findViewById(R.id.private_photo_item_iv);
        //设置代币数量面板数据
        coinsTextView.setText(String.valueOf(userDetailInfo.getAttachInfo().getCoins()));
        initUserAlbum(albumInfo.getUrl(), albumImageView);
        initListener();
    }

    /**
     * 初始化相册封面大图
     */
    private void initUserAlbum(String albumImageUrl, ImageView albumAlbumVideoImageView) {
        // Transformations run in list order: center crop, corners rounded to 20 px, then a blur of
        // radius 25 on a bitmap downsampled by 2. The placeholder shows until the load finishes.
        List<Transformation> list = new ArrayList<>();
        list.add(new CenterCrop());
        list.add(new RoundedCorners(20));
        list.add(new BlurTransformation(25, 2));
        // Converted to an array because transform takes Transformation varargs.
        Transformation[] transformations = list.toArray(new Transformation[0]);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.head_default_nobg).transform(transformations);
        Glide.with(App.mContext).load(albumImageUrl).apply(requestOptions).into(albumAlbumVideoImageView);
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
            // The balance from the reply is written back whether or not the unlock succeeded, and
            // the whole user detail object is stored again.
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
            if(v.getId() == R.id.dialog_view_photo_cancel_view) {
                dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_view_photo_confirm_view) {
                // With no albumInfo, confirm does nothing; otherwise the album id and true go to
                // the presenter, whose reply arrives in findDataCallBack.
                if(albumInfo != null) {
                    mPresenter.findUserAlbumInfo(albumInfo.getId(), true);
                }
            }
        }
    }

    public interface OnButtonClickListener {
        void unLockSuccess();
    }

}
