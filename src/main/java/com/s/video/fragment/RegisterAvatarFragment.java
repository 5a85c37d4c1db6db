/*
 * Runs the avatar step of registration: the user picks one gallery image, crops it square, sees a
 * preview, and the step then uploads it and hands off to the registration activity. The tag on
 * uploadAvatarView is the shared state. loadData sets it to an existing avatar URL, loadImage sets
 * it to a local cropped path, and the upload callback replaces it with the uploaded URL.
 * getMessage treats a missing tag as "no avatar". Picking runs showResourceSelectDialog, then the
 * gallery result, then uCropImage, then the crop result, then loadImage. startNetworkCheck runs
 * the upload and ends in submitData.
 */
package com.s.video.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.application.App;
import com.s.video.library.entity.BasicInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.AwsUploadUtils;
import com.s.video.library.utils.SDCard;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.UserPresenter;
import com.yalantis.ucrop.UCrop;

import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.picture.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RegisterAvatarFragment extends BaseRegisterPermissionFragment<IBaseView, UserPresenter> implements IBaseView {
    private ImageView operateIv, avatarIv;
    /**
     * The tag on uploadAvatarView holds the current avatar path or URL; every other method reads
     * or writes it.
     */
    private View uploadAvatarView, continueView, sampleView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_avatar, container, false);
    }

    @Override
    protected void initViews(View view) {
        // Views are found before initListener and loadData run, because both use these fields.
        super.initViews(view);
        uploadAvatarView = view.findViewById(R.id.fragment_register_avatar_view);
        continueView = view.findViewById(R.id.activity_register_continue_view);
        sampleView = view.findViewById(R.id.activity_register_sample_view);
        operateIv = view.findViewById(R.id.fragment_register_operate_iv);
        avatarIv = view.findViewById(R.id.fragment_register_avatar_iv);
        initListener();
        loadData();
    }

    @Override
    protected void initListener() {
        uploadAvatarView.setOnClickListener(new ClickListener());
        continueView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void loadData() {
        // A non-empty existing avatar counts as already uploaded: its URL goes into the tag, so
        // getMessage passes without the user picking a new image.
        String userAvatar = basicInfo.getAvatar();
        if (!StringUtils.isEmpty(userAvatar)) {
            // The gender-based placeholder shows until Glide finishes loading, and stays if the
            // load fails.
            int placeHolder = Tools.getUserGenderAvatarBigImg(basicInfo.getGender(),
                    DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType());
            // The remote avatar is center-cropped with 40dp corners; a locally picked image in
            // loadImage uses 10dp corners and no crop.
            RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(40f));
            RequestOptions requestOptions = new RequestOptions().placeholder(placeHolder).transform(new CenterCrop(), roundedCorners);
            Glide.with(App.mContext).load(userAvatar).apply(requestOptions).into(avatarIv);
            setLoadingType(UploadEnum.Complete);
            uploadAvatarView.setTag(userAvatar);
        } else {
            setLoadingType(UploadEnum.Empty);
        }
    }

    @Override
    public String getMessage() {
        Object tag = uploadAvatarView.getTag();
        // Returns null when an avatar is present, meaning valid; otherwise it returns the prompt
        // text, which startNetworkCheck shows as a toast.
        return tag == null ? UIHelper.getString(R.string.please_upload_an_avatar) : null;
    }

    @Override
    public BasicInfo getBasicInfo() {
        // The tag must be set here; getMessage is what reports when it is missing.
        String avatar = uploadAvatarView.getTag().toString();
        basicInfo.setAvatar(avatar);
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return true;
    }

    @Override
    public void startNetworkCheck() {
        // The upload only starts when getMessage returned null, which guarantees tag is non-null
        // before tag.toString() runs.
        String message = getMessage();
        Object tag = uploadAvatarView.getTag();
        if (StringUtils.isEmpty(message)) {
            super.showDialog(false);
            List<String> imageFiles = new ArrayList<>();
            // Uploaded URLs are keyed by their position in imageFiles, so the result order does
            // not depend on which callback arrives first.
            SparseArray<String> imgNetWorkUrls = new SparseArray<>();
            imageFiles.add(tag.toString());

            new AwsUploadUtils() {
                @Override
                public void uploadCallback(String url, int position) {
                    // The lock on imgNetWorkUrls guards the put and the size check together, so
                    // only the callback that fills the last slot moves on.
                    synchronized (imgNetWorkUrls) {
                        imgNetWorkUrls.put(position, url);
                        // With one file, the first callback completes the set (size 1 == 1).
                        if (imgNetWorkUrls.size() == imageFiles.size()) {
                            // The callback switches to the UI thread before it dismisses the
                            // dialog and touches views.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    String imagePath = imgNetWorkUrls.valueAt(0);
                                    // An empty URL means the upload failed: the tag keeps its old
                                    // value and submitData is not called.
                                    if (!StringUtils.isEmpty(imagePath)) {
                                        // The local path is swapped for the uploaded URL before
                                        // submitData, so getBasicInfo then reports the remote URL.
                                        uploadAvatarView.setTag(imagePath);
                                        getRegisterActivity().submitData();
                                    } else {
                                        UIHelper.showToast(R.string.image_upload_failed);
                                    }
                                }
                            });
                        }
                    }
                }
            }.uploadImgPaths(imageFiles);
        } else {
            UIHelper.showToast(message);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object object) {

    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_register_continue_view) {
            super.getRegisterActivity().continueRegister();
        } else if (view.getId() == R.id.fragment_register_avatar_view) {
            // Passes null because this fragment's dialog does not use the argument.
            showResourceSelectDialog(null);
        }
    }

    @Override
    public void showResourceSelectDialog(Object object) {
        super.showResourceSelectDialog(object);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without write-storage permission it only asks for it and returns; the gallery does not
        // open in the same call.
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            requestPermission(10021);
        } else {
            // Opens the image-only picker, limited to one image, shown three per row with GIFs
            // excluded; the result returns with code 50030.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideKitImageEngine.getInstance())
                    .setRequestedOrientation(1)
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(false)
                    .forResult(50030);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; the first picked item is sent to a 1:1 crop capped at 500x500
        // pixels.
        if (requestCode == 50030 && resultCode == -1) {
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
            if (localMedias != null && localMedias.size() > 0) {
                LocalMedia localMedia = localMedias.get(0);
                String imagePath;
                // On API 29 (Q) and later the path comes from getAndroidQToPath; earlier versions
                // use getPath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imagePath = localMedia.getAndroidQToPath();
                } else {
                    imagePath = localMedia.getPath();
                }
                uCropImage(Uri.fromFile(new File(imagePath)), 1, 1, 500, 500);
            }
        } else if (resultCode == -1 && requestCode == UCrop.REQUEST_CROP) {
            // A null intent is skipped here, so loadImage never sees a missing crop output.
            if (data != null) {
                loadImage(UCrop.getOutput(data));
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UIHelper.showToast(UCrop.getError(data).getMessage());
        }
        // The base class also gets every result, including ones this method already handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uCropImage(Uri sourceUri, int x, int y, int width, int height) {
        // The crop writes its output to the file named by getOutPutUri; the result returns under
        // UCrop.REQUEST_CROP.
        Uri desUri = getOutPutUri();
        UCrop.of(sourceUri, desUri)
                .withAspectRatio(x, y)
                .withMaxResultSize(width, height)
                .start(App.mContext, this, UCrop.REQUEST_CROP);
    }

    /**
     * 图片目标存储路径
     */
    private Uri getOutPutUri() {
        File cacheFile;
        // On API 30 and later the output goes under the public Pictures directory; earlier
        // versions use the SDCard cache path.
        if (Build.VERSION.SDK_INT >= 30) {
            cacheFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            cacheFile = new File(SDCard.getCachePath());
        }
        File outputFile = new File(cacheFile, "/bloomer/img/");
        // mkdirs creates any missing parent folders, so the crop can write into a fresh
        // "bloomer/img" path.
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
        String name = SDCard.getImageName();
        return Uri.fromFile(new File(outputFile, name));
    }

    private void loadImage(Uri imagePath) {
        // An empty resolved path marks the step Failed and leaves the tag unchanged, so an earlier
        // valid choice still passes getMessage.
        String path = Tools.getPathForUri(imagePath);
        if (!StringUtils.isEmpty(path)) {
            uploadAvatarView.setTag(path);
            int placeHolder = Tools.getUserGenderAvatarBigImg(basicInfo.getGender(),
                    DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType());
            RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(10f));
            RequestOptions requestOptions = new RequestOptions().placeholder(placeHolder).transform(roundedCorners);
            Glide.with(App.mContext).load(path).apply(requestOptions).into(avatarIv);
            setLoadingType(UploadEnum.Complete);
        } else {
            setLoadingType(UploadEnum.Failed);
        }
    }

    public void setLoadingType(UploadEnum loadingType) {
        // The continue button is visible only in Complete; Failed and Empty show the add icon and
        // the sample view instead.
        switch (loadingType) {
            case Complete:
                operateIv.setImageResource(R.mipmap.upload_head_edit);
                continueView.setVisibility(View.VISIBLE);
                sampleView.setVisibility(View.GONE);
                break;
            case Failed:
            case Empty:
                operateIv.setImageResource(R.mipmap.upload_head_add);
                sampleView.setVisibility(View.VISIBLE);
                continueView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The three display states that setLoadingType maps to icon and visibility changes.
     */
    public enum UploadEnum {
        Complete,
        Failed,
        Empty
    }
}
