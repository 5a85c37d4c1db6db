/*
 * Shows a dialog that asks the user to set an avatar, with the current avatar or a gender-based
 * placeholder. On confirm it either opens an image picker as a child dialog or, without storage
 * permission, opens the profile editor. A picked image goes to loadImage, which shows a local
 * preview and starts loadOssAvatar. The upload callback moves to the UI thread and hands the
 * resulting URL to submitAvatarUrl. The presenter's answer arrives in findDataCallBack, which
 * stores the new URL in the cached user info, notifies the listener and closes the dialog.
 */
package com.s.video.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.EditUserActivity;
import com.s.video.bloomer.R;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.SourceType;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.AwsUploadUtils;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.ResourceSelectDialog;
import com.s.video.presenter.UserPresenter;
import com.s.video.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class AvatarPerfectDialog extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView {
    private OnOperateListener onOperateListener;
    private ImageView avatarIv;
    private ImageView errorIv;
    private Button confirmView;
    private Button cancelView;
    /**
     * Read from the "gender" argument in onActivityCreated, default 2, and reused in loadImage to
     * pick the same placeholder for the preview.
     */
    private int gender;//性别

    public void setOnOperateListener(OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog window is built.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_avatar_perfect, container, false);
        // A transparent window background lets only the inflated layout's own shapes show; the
        // dialog already exists by the time onCreateView runs.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = super.getArguments();
        View contentView = super.getView();

        String avatar = bundle != null ? bundle.getString("avatar") : null;
        // With no arguments the avatar is null and gender falls back to 2, so the placeholder
        // stays in place instead of a loaded image.
        gender = bundle != null ? bundle.getInt("gender", 2) : 2;
        TextView contentTv = contentView.findViewById(R.id.dialog_avatar_perfect_content_tv);
        confirmView = contentView.findViewById(R.id.dialog_avatar_perfect_confirm_view);
        cancelView = contentView.findViewById(R.id.dialog_avatar_perfect_cancel_view);
        avatarIv = contentView.findViewById(R.id.dialog_avatar_perfect_avatar_iv);
        errorIv = contentView.findViewById(R.id.dialog_avatar_perfect_error_iv);

        //根据不同类型展示内容
        int contentId;
        // Anchors and ordinary users see different prompt texts; nothing else in the dialog
        // depends on this branch.
        if (Tools.isAnchor()) {
            contentId = R.string.lab_found_by_others_anchor;
        } else {
            contentId = R.string.lab_found_by_others;
        }
        contentTv.setText(contentId);


        //头像加载
        int[] ids = new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
        int placeholderResId = Tools.getUserGenderAvatarCircleImg(gender, ids);
        @SuppressWarnings("all") RequestOptions requestOptions = new RequestOptions().placeholder(placeholderResId);
        requestOptions = requestOptions.transform(new CircleCrop(), new CenterCrop());
        // Loading with the application context ties the request to the app's lifetime rather than
        // to this fragment.
        Glide.with(App.mContext).load(avatar).apply(requestOptions).into(avatarIv);
        initListener();
    }

    private void initListener() {
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    @Override
    public void findDataCallBack(final Result result, Object object) {
        // Both the success flag and code 200 are required; any other result only shows a toast,
        // with the network-failure text as fallback, and the dialog stays open.
        if (result.isSuccess() && result.getCode() == 200) {
            String url = object.toString();
            // The cached info is changed in place and then set back, so the manager holds the new
            // avatar URL.
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
            userDetailInfo.getUserInfo().setAvatar(url);
            AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
            if (onOperateListener != null) {
                onOperateListener.onSuccess();
            }
            // The allowing-state-loss variant lets the dialog close even if the answer arrives
            // after the host's state was saved.
            super.dismissAllowingStateLoss();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * An empty path from the Uri is ignored silently: no upload and no preview.
     */
    private void loadImage(Uri uri) {
        String path = Tools.getPathForUri(uri);
        if (!StringUtils.isEmpty(path)) {
            // The upload starts first, and the local file is then previewed with the error icon
            // hidden while the upload runs.
            loadOssAvatar(path);

            //加载图片
            {
                errorIv.setVisibility(View.GONE);

                int[] ids = new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
                int placeholderResId = Tools.getUserGenderAvatarCircleImg(gender, ids);
                @SuppressWarnings("all") RequestOptions requestOptions = new RequestOptions().placeholder(placeholderResId);
                requestOptions = requestOptions.transform(new CircleCrop(), new CenterCrop());
                Glide.with(App.mContext).load(path).apply(requestOptions).into(avatarIv);
            }
        }
    }

    /**
     * Upload URLs are collected by index in a SparseArray, and the lock guards callbacks that may
     * come from other threads. The dialog shown by showDialog is closed by dismissDialog only once
     * every path has reported back.
     */
    private void loadOssAvatar(String path) {
        final List<String> resourcePaths = new ArrayList<>();
        resourcePaths.add(path);
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        super.showDialog(false);
        new AwsUploadUtils() {
            @Override
            public void uploadCallback(String networkUrl, int index) {
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(index, networkUrl);
                    // With the single path added above, the first callback already makes the sizes
                    // equal, 1 == 1, and triggers the submit.
                    if (imgNetWorkUrls.size() == resourcePaths.size()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                List<String> eventImgPaths = new ArrayList<>();
                                // SparseArray iterates in ascending index order, so URLs keep the
                                // upload order, and empty URLs are dropped.
                                for (int i = 0, len = imgNetWorkUrls.size(); i < len; i++) {
                                    String networkUrl = imgNetWorkUrls.valueAt(i);
                                    if (!StringUtils.isEmpty(networkUrl)) {
                                        eventImgPaths.add(networkUrl);
                                    }
                                }
                                submitAvatarUrl(eventImgPaths);
                            }
                        });
                    }
                }
            }
        }.uploadImgPaths(resourcePaths);
    }

    /**
     * Only the first URL is sent. If the list is empty, nothing is submitted and findDataCallBack
     * is never reached.
     */
    private void submitAvatarUrl(List<String> eventImgPaths) {
        if (eventImgPaths.size() > 0) {
            // The presenter's answer comes back through findDataCallBack, with the URL as its
            // object.
            mPresenter.submitAvatarUrl(eventImgPaths.get(0), true);
        }
    }

    /**
     * 完善头像
     * <p>
     * 确定和取消操作监听事件
     */
    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            // Only the confirm button has work to do; cancel falls straight through to the dismiss
            // at the end.
            if (view.getId() == R.id.dialog_avatar_perfect_confirm_view) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // With permission, the picker is added as a child and the return keeps this dialog
                // open so loadImage can update it. Without permission, the profile editor opens
                // and this dialog is dismissed.
                if (UIHelper.isHasPermission(App.mContext, permissions)) {//拥有权限
                    ResourceSelectDialog dialog = new ResourceSelectDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sourceType", SourceType.addPhoto);
                    dialog.setArguments(bundle);
                    dialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                        @Override
                        public void onResourceSelect(ArrayList<Uri> resultList) {
                            // Only the first selected Uri is used; an empty or null selection
                            // leaves the dialog unchanged.
                            if (resultList != null && resultList.size() > 0) {
                                Uri uri = resultList.get(0);
                                loadImage(uri);
                            }
                        }
                    });
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.add(dialog, "resourceSelectDialog");
                    transaction.commitAllowingStateLoss();
                    return;
                } else {
                    //跳转更新头像页面
                    Intent intent = new Intent(App.mContext, EditUserActivity.class);
                    startActivity(intent);
                }
            }
            AvatarPerfectDialog.this.dismissAllowingStateLoss();
        }
    }

    /**
     * Called only after the new avatar URL has been accepted and cached.
     */
    public interface OnOperateListener {
        void onSuccess();
    }
}
