/*
 * Edits a party form with a cover image, title, description and one tag, then submits it. The form
 * is prefilled from the "partyInfo" extra, or else from the user's avatar and the first dictionary
 * tag. The cover flows from the gallery through a square crop into initPartyCover, which also
 * records its source in imageUrl. On submit that one image is uploaded through AwsUploadUtils, the
 * uploaded URL goes onto a new PartyInfo, and the presenter's createParty reply is handled in
 * findDataCallBack.
 */
package com.s.video.bloomer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.activity.BasePermissionMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppDataManager;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.AwsUploadUtils;
import com.s.video.library.utils.SDCard;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.yalantis.ucrop.UCrop;

import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.picture.entity.LocalMedia;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EditPartyActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Used only to prefill the form; submission builds a fresh PartyInfo.
     */
    private PartyInfo partyInfo;
    /**
     * Read once from the dictionary; its order sets the positions shown in the tag dialog.
     */
    private List<MutableArray> tagArrays;
    private View editCoverView, submitView;
    private ImageView coverIv;
    /**
     * Set as a side effect of every initPartyCover call, so it holds either a remote URL
     * (prefilled cover or avatar) or a local cropped file path; it is the only image createParty
     * uploads.
     */
    private String imageUrl;
    /**
     * The view's tag holds the selected MutableArray, which submission and the tag dialog read
     * back.
     */
    private TextView tagsTv;
    private EditText titleEt, descEt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_party);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        partyInfo = super.getIntent().getParcelableExtra("partyInfo");
        editCoverView = super.findViewById(R.id.activity_edit_party_cover_ib);
        submitView = super.findViewById(R.id.activity_edit_part_submit_view);
        coverIv = super.findViewById(R.id.activity_edit_party_cover_iv);

        titleEt = super.findViewById(R.id.activity_edit_part_title_et);
        tagsTv = super.findViewById(R.id.activity_edit_party_tags_tv);
        descEt = super.findViewById(R.id.activity_edit_part_desc_et);
        tagArrays = getTagArrays();

        if (partyInfo != null) {
            initPartyCover(partyInfo.getUrl());
            titleEt.setText(partyInfo.getName());
            descEt.setText(partyInfo.getDescription());
            if (tagArrays.size() > 0) {
                // If the party's tag matches no dictionary id, the tag view stays unset and
                // submission then sends tag 0.
                MutableArray tag = getSelectSignTag(partyInfo.getTag());
                if (tag != null) {
                    tagsTv.setText(tag.getKey());
                    tagsTv.setTag(tag);
                }
            }
        } else {
            initPartyCover(AppUserManager.Instance().getUserDetailInfo().getUserInfo().getAvatar());
            if (tagArrays.size() > 0) {
                MutableArray tag = tagArrays.get(0);
                tagsTv.setText(tag.getKey());
                tagsTv.setTag(tag);
            }
        }
    }

    /**
     * Compares the int as a string, so tag 5 matches id "5" but not "05".
     */
    private MutableArray getSelectSignTag(int tag) {
        for (MutableArray array : tagArrays) {
            if (String.valueOf(tag).equals(array.getId())) {
                return array;
            }
        }
        return null;
    }

    private void initPartyCover(String url) {
        List<Transformation> transformationList = new ArrayList<>();
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the already cropped
        // image.
        transformationList.add(new CenterCrop());
        transformationList.add(new RoundedCorners(UIHelper.getDimensionPixelOffset(R.dimen.item_10)));
        Transformation[] transformations = transformationList.toArray(new Transformation[0]);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.party_default_list)
                .transform(transformations);

        // imageUrl is assigned here before loading, so it changes even if the image fails to load.
        Glide.with(App.mContext).load(this.imageUrl = url).apply(options).into(coverIv);
    }

    @Override
    protected void initListener() {
        editCoverView.setOnClickListener(new ClickListener());
        submitView.setOnClickListener(new ClickListener());
        tagsTv.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_edit_party_tags_tv) {
            selectSignTag();
        } else if (v.getId() == R.id.activity_edit_party_cover_ib) {
            showResourceSelectDialog(null);
        } else if (v.getId() == R.id.activity_edit_part_submit_view) {
            String title = titleEt.getText().toString();
            String desc = descEt.getText().toString();
            if (StringUtils.isEmpty(title)) {
                UIHelper.showToast(R.string.lab_please_room_title);
            } else if (StringUtils.isEmpty(desc)) {
                UIHelper.showToast(R.string.lab_welcome_old_users);
            } else {
                MutableArray array = (MutableArray) tagsTv.getTag();
                // No selected tag gives 0; a non-numeric id would make parseInt throw.
                int tag = array == null ? 0 : Integer.parseInt(array.getId());
                // This local shadows the partyInfo field, so the prefilled object is not modified.
                PartyInfo partyInfo = new PartyInfo(tag, title, desc);
                createParty(partyInfo);
            }
        }
    }

    /**
     * Uploads the single cover and waits for its callback before creating the party; the progress
     * dialog shown here is dismissed only when all uploads have reported back.
     */
    private void createParty(PartyInfo partyInfo) {
        List<String> resourceUrls = new ArrayList<>();
        SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        super.showDialog(false);
        resourceUrls.add(imageUrl);
        new AwsUploadUtils() {
            @Override
            public void uploadCallback(String url, int index) {
                // Callbacks are keyed by upload index, and once the count equals the number of
                // paths (here 1) the rest moves to the UI thread. Locking the shared map keeps the
                // count check consistent if callbacks arrive on other threads.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(index, url);
                    if (imgNetWorkUrls.size() == resourceUrls.size()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                // Index 0 is the cover, the only path submitted.
                                String url = imgNetWorkUrls.get(0);
                                partyInfo.setUrl(url);
                                mPresenter.createParty(partyInfo, true);
                            }
                        });
                    }
                }
            }
        }.uploadImgPaths(resourceUrls);
    }

    private void selectSignTag() {
        if (tagArrays != null && tagArrays.size() > 0) {
            MutableArray array = (MutableArray) tagsTv.getTag();
            // Defaults to the first item when no tag is set or none matches.
            int select = 0;
            String[] names = new String[tagArrays.size()];
            for (int i = 0; i < tagArrays.size(); i++) {
                MutableArray mutableArray = tagArrays.get(i);
                // Matching is by id, not by object identity.
                if (array != null && array.getId().equals(mutableArray.getId())) {
                    select = i;
                }
                names[i] = mutableArray.getKey();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setSingleChoiceItems(names, select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MutableArray selectTagArray = tagArrays.get(which);
                    tagsTv.setText(selectTagArray.getKey());
                    tagsTv.setTag(selectTagArray);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void showResourceSelectDialog(Object data) {
        super.showResourceSelectDialog(data);
        // Only the storage write permission is checked before opening the gallery.
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (!UIHelper.isHasPermission(mActivity, permissions)) {
            requestPermission(10020);
        } else {
            // Opens the gallery for one portrait-mode image, GIFs excluded; the request code 50030
            // is the one onActivityResult checks.
            PictureSelector.create(EditPartyActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideKitImageEngine.getInstance())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(false)
                    .forResult(50030);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath = null;
        if (requestCode == 50030 && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> allSelectMedias = PictureSelector.obtainMultipleResult(data);
            if (allSelectMedias != null && allSelectMedias.size() > 0) {
                LocalMedia localMedia = allSelectMedias.get(0);
                // 是否开启沙盒模式
                boolean isAndroidQ = Build.VERSION.SDK_INT >= 29;
                // On API 29 and above the sandbox copy path is used instead of the original path.
                filePath = isAndroidQ ? localMedia.getAndroidQToPath() : localMedia.getPath();
                // Crops to a 1:1 ratio with at most 500x500 pixels; the result comes back under
                // UCrop.REQUEST_CROP.
                uCropImage(Uri.fromFile(new File(filePath)), 1, 1, 500, 500);
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                Uri uri = UCrop.getOutput(data);
                String path = Tools.getPathForUri(uri);
                // The cropped file path becomes the new cover and, through initPartyCover, the
                // value of imageUrl.
                initPartyCover(path);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UIHelper.showToast(UCrop.getError(data).getMessage());
        }

        // Every result also reaches the base class, after local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uCropImage(Uri uri, int ratioX, int ratioY, int maxWidth, int maxHeight) {
        UCrop.of(uri, getOutPutUri())
                .withAspectRatio(ratioX, ratioY)
                .withMaxResultSize(maxWidth, maxHeight)
                .start(this, UCrop.REQUEST_CROP);
    }

    private Uri getOutPutUri() {
        String externalStorageDirectory;
        // From Android R on, the crop output goes under the public Pictures directory; earlier
        // versions use the SDCard cache path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            externalStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            externalStorageDirectory = SDCard.getCachePath();
        }

        // The "bloomer/img" folder and its parents are created if absent, and each crop gets a
        // name from SDCard.getImageName.
        File outFile = new File(externalStorageDirectory, "/bloomer/img/");
        if (!outFile.exists()) {
            outFile.mkdirs();
        }
        String imgName = SDCard.getImageName();
        File imageOut = new File(outFile, imgName);
        return Uri.fromFile(imageOut);
    }

    /**
     * Same dictionary format as the interests list, read with the party-tags id under the interest
     * catalog type; each entry becomes (display text, id, optional language).
     */
    private List<MutableArray> getTagArrays() {
        List<MutableArray> list = new ArrayList<>();
        int catalog = TypeID.SDItemTYPE_INTEREST.getType();
        int infoId = DataID.SDItemDictionaryTypePARTYTAGS.getId();
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        KeyValue data = AppDataManager.Instance().findDataById(infoId, catalog);
        List<List<String>> strings = new Gson().fromJson(data.getValue(), type);
        for (int i = 0; i < strings.size(); i++) {
            List<String> arrays = strings.get(i);
            String key = arrays.get(1);
            String id = arrays.get(0);
            String language = arrays.size() > 2 ? arrays.get(2) : null;
            list.add(new MutableArray(key, id, language));
        }
        return list;
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Success only shows a toast and closes the screen; no result is passed back to the
        // caller.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
