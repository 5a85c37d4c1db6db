/*
 * Lets the user report another user, whose info arrives as the "baseUserInfo" Parcelable extra,
 * with a reason and an optional photo. The reason is picked through ReportDialog and written into
 * contentTv. A photo picked through ResourceSelectDialog is kept in imageUri and shown in
 * addPhotoIv. On confirm, an empty reason is refused; with a photo the image is uploaded through
 * AwsUploadUtils first and the report is sent with the returned URL, otherwise it is sent with a
 * null URL. The presenter's reply comes back through findDataCallBack.
 */
package com.s.video.bloomer;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.library.activity.BasePermissionMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.SourceType;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.AwsUploadUtils;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.ResourceSelectDialog;
import com.s.video.presenter.MainPresenter;
import com.s.video.view.ReportDialog;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private View confirmView;
    private TextView contentTv;
    private ImageView addPhotoIv;
    /**
     * Read from the intent in initViews. Its nickname is shown and its user id goes with every
     * report, so the screen cannot work without this extra.
     */
    private BaseUserInfo baseUserInfo;
    /**
     * Null until a photo is picked, and it decides at confirm whether an upload happens first.
     * Only the first selected image is kept, and a later pick replaces it.
     */
    private Uri imageUri;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_report);
        return true;
    }

    @Override
    protected void initViews() {
        this.baseUserInfo = super.getIntent().getParcelableExtra("baseUserInfo");
        confirmView = super.findViewById(R.id.activity_report_confirm_view);
        addPhotoIv = super.findViewById(R.id.activity_report_add_photo_iv);
        contentTv = super.findViewById(R.id.activity_report_content_tv);
        TextView nameTv = super.findViewById(R.id.activity_report_name_tv);
        // Fails here if the intent carried no "baseUserInfo" extra.
        nameTv.setText(baseUserInfo.getNickName());
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        addPhotoIv.setOnClickListener(new ClickListener());
        contentTv.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_report_content_tv) {
            ReportDialog reportDialog = new ReportDialog();
            Bundle bundle = new Bundle();
            // Passes the current reason so the dialog can start from it. The callback below writes
            // the chosen text back into contentTv, which confirm then reads.
            bundle.putString("content", contentTv.getText().toString());
            reportDialog.setArguments(bundle);
            reportDialog.setOperateListener(new ReportDialog.OperateListener() {
                @Override
                public void operateSuccess(String content) {
                    contentTv.setText(content);
                }
            });
            FragmentManager manager = super.getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(reportDialog, "reportDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, though the transaction may then be lost on restore.
            ft.commitAllowingStateLoss();
        } else if (view.getId() == R.id.activity_report_add_photo_iv) {
            ResourceSelectDialog dialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.feedback);
            dialog.setArguments(bundle);
            dialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> imageList) {
                    // A null or empty selection leaves the previous photo and imageUri unchanged.
                    if (imageList != null && imageList.size() > 0) {
                        CenterCrop centerCrop = new CenterCrop();
                        RoundedCorners roundedCorners = new RoundedCorners(20);
                        // The transforms run in order: centerCrop fills the view first, then
                        // corners with a radius of 20 px are rounded on the cropped image.
                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.private_photo_add).transform(centerCrop, roundedCorners);
                        imageUri = imageList.get(0);
                        // Loading with the application context ties the Glide request to the
                        // application lifecycle, not to this activity's.
                        Glide.with(App.mContext).load(imageUri).apply(options).into(addPhotoIv);
                    }
                }
            });
            FragmentManager manager = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, "resourceSelectDialog");
            transaction.commitAllowingStateLoss();
        } else if (view.getId() == R.id.activity_report_confirm_view) {
            final String content = contentTv.getText().toString();
            // The reason is the only required field. The photo is optional.
            if (StringUtils.isEmpty(content)) {
                UIHelper.showToast(R.string.lab_please_select_reason);
                return;
            }
            if (imageUri != null) {
                submitReport(content);
            } else {
                // With no photo the image URL argument is null.
                mPresenter.userReport(content, baseUserInfo.getUserId(), null, true);
            }
        }
    }

    private void submitReport(String content) {
        // Both collections are captured by the upload callback. The list size tells the callback
        // how many results to wait for.
        final List<Uri> resourceUris = new ArrayList<>();
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        // The dialog stays up until every upload has reported back. It is dismissed in the
        // callback on the UI thread.
        super.showDialog(false);
        resourceUris.add(imageUri);
        new AwsUploadUtils() {
            @Override
            public void uploadCallback(String netWorkUrl, int index) {
                // The lock guards the sparse array across upload callbacks. The final step is
                // posted to the UI thread because it touches the dialog and the presenter.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(index, netWorkUrl);
                    // With one image, the callback for index 0 makes the size 1, which equals
                    // resourceUris.size(), so the report is sent on that first callback.
                    if (imgNetWorkUrls.size() == resourceUris.size()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                // Index 0 holds the one uploaded image's URL.
                                String url = imgNetWorkUrls.get(0);
                                mPresenter.userReport(content, baseUserInfo.getUserId(), url, true);
                            }
                        });
                    }
                }
            }
        }.uploadImgUris(resourceUris);
    }

    @Override
    public void findDataCallBack(Result result, Object callFlag) {
        // Both isSuccess and a code of 200 are needed before the screen closes. Any other result
        // only shows a toast and keeps the form open for another try.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
