/*
 * Shows a dialog that lets the user take one image with the camera or pick one from the gallery,
 * and hands the chosen image Uri to an OnResourceSelectListener as a one-item list. A tap starts
 * either the camera path, gated by a camera permission request through EasyPermissions, or a
 * system content picker, and both answers come back to onActivityResult. For the addPhoto and
 * album source types the image first goes through a uCrop square crop, whose answer also returns
 * to onActivityResult before delivery. imageUri links the camera launch to its result, and the
 * dialog closes itself once a path finishes or fails.
 */
package com.s.video.library.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.s.video.library.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.SourceType;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.SDCard;
import com.s.video.library.utils.UIHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 资源选择框.
 */
public class ResourceSelectDialog extends DialogFragment implements EasyPermissions.PermissionCallbacks,EasyPermissions.RationaleCallbacks {

    /**
     * May stay null; results are then dropped, but the dialog still dismisses.
     */
    private OnResourceSelectListener onSelectListener;
    private View emptyView;
    private View cancelView;
    private View photoView;
    private View libView;
    /**
     * Set in goToTaskAPhoto and read back in onActivityResult; kept in the instance state bundle
     * so it survives the fragment being recreated while the camera app is in front.
     */
    private Uri  imageUri;
    /**
     * addPhoto and album send results through cropping; any other value, including null, delivers
     * the raw Uri.
     */
    private SourceType sourceType;

    private static final int UCROP_REQUEST_CODE = 20000;
    private static final int GALLERY_REQUEST_CODE = 20010;
    private static final int TOKE_A_PHOTO_REQUEST_CODE = 20020;
    /**
     * Also handed to AppSettingsDialog, so the return from the system settings screen arrives in
     * onActivityResult with this code.
     */
    private static final int PERMISSION_REQUEST_CAMERA_PHOTO_CODE = 20030;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);

        if (savedInstanceState != null) {
            // Restores the camera target so a result that arrives after recreation still finds the
            // file that was written.
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resource_select, container, false);

        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return view;
    }

    /**
     * 设置选择回调监听.
     * @param onSelectListener      回调对象.
     */
    public void setOnSelectListener(OnResourceSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = super.getArguments();
        View rootView = super.getView();

        if (bundle != null) {
            // Without arguments sourceType stays null, which onActivityResult treats as a type
            // that is not cropped.
            sourceType = (SourceType) bundle.getSerializable("sourceType");
        }

        // The views exist only after onCreateView has returned, so lookups and listener setup
        // happen here rather than in onCreate.
        cancelView = rootView.findViewById(R.id.dialog_resource_select_cancel_view);
        emptyView = rootView.findViewById(R.id.dialog_resource_select_empty_view);
        photoView = rootView.findViewById(R.id.dialog_resource_select_photo_view);
        libView = rootView.findViewById(R.id.dialog_resource_select_lib_view);

        initListener();
    }

    private void initListener() {
        // Each view gets its own listener instance; ClickListener tells them apart by view id.
        cancelView.setOnClickListener(new ClickListener());
        emptyView.setOnClickListener(new ClickListener());
        photoView.setOnClickListener(new ClickListener());
        libView.setOnClickListener(new ClickListener());
    }

    /**
     * 选择拍照.
     */
    private void taskToPhoto() {
        String[] perms = {Manifest.permission.CAMERA};

        // If the camera permission is already held, capture starts at once; otherwise the request
        // runs and onPermissionsGranted starts capture later.
        if (UIHelper.isHasPermission(App.mContext, perms)) {
            goToTaskAPhoto();
        } else {
            requestPermission(PERMISSION_REQUEST_CAMERA_PHOTO_CODE, R.string.lab_permission_camera, perms);
        }
    }

    private void goToTaskAPhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Captures are stored under a bloomer/img folder of the cache path, which is created on
        // first use.
        File outFile = new File(SDCard.getCachePath(), "/bloomer/img/");

        if (!outFile.exists()) {
            outFile.mkdirs();
        }

        File imageFile = new File(outFile, SDCard.getImageName());
        imageUri = Uri.fromFile(imageFile);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            openCameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Must match the authority of a FileProvider the app declares: the package name plus
            // .FileProvider.
            String authority = App.mContext.getPackageName()+".FileProvider";
            imageUri = FileProvider.getUriForFile(App.mContext, authority, imageFile);
        }
        // The camera app writes the image to this Uri, so onActivityResult reads imageUri rather
        // than the returned intent.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        super.startActivityForResult(openCameraIntent, TOKE_A_PHOTO_REQUEST_CODE);
    }

    /**
     * 选择从图库.
     */
    private void goToGallery() {
        // With CATEGORY_OPENABLE the picker offers only images that can be opened as a stream, of
        // any image subtype; the pick returns with GALLERY_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * 请求权限封装.
     */
    protected void requestPermission(int permissionRequestCode, int titleResID, String[] perms) {
        // The rationale resource is formatted with the app name as its argument.
        String appName = UIHelper.getString(R.string.app_name);

        // EasyPermissions shows the rationale when needed and reports the outcome to this
        // fragment's permission and rationale callbacks.
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, permissionRequestCode, perms)
                .setRationale(UIHelper.getString(titleResID, appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A gallery pick for addPhoto or album goes to cropping; any other type gets the picked
        // Uri delivered as a one-item list.
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            //图库选择获取到结果.
            Uri uri = data.getData();

            if (uri != null) {
                if (sourceType == SourceType.addPhoto || sourceType == SourceType.album) {
                    uCropImage(uri, 1, 1, 500, 500);
                    // Returning here keeps the dialog open so it can receive the crop result.
                    return;
                } else {
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);

                    if (onSelectListener != null) {
                        onSelectListener.onResourceSelect(uris);
                    }
                }
            }

            // Also reached when the picker returned no Uri, which closes the dialog without a
            // callback.
            super.dismissAllowingStateLoss();
        } else if (requestCode == TOKE_A_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            //拍照选择获取到结果.
            if (sourceType == SourceType.addPhoto || sourceType == SourceType.album) {
                // Crops the file the camera wrote, found through the imageUri stored before
                // launch.
                uCropImage(imageUri, 1, 1, 500, 500);
                return;
            } else {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(imageUri);

                if (onSelectListener != null) {
                    onSelectListener.onResourceSelect(uris);
                }

                super.dismissAllowingStateLoss();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            //裁剪完成后回调.
            ArrayList<Uri> uris =  new ArrayList<>();

            // Without a result intent, nothing is delivered, but the dialog still dismisses.
            if (data != null) {
                // Reads back the destination that getOutPutUri chose for this crop.
                Uri uri = UCrop.getOutput(data);

                uris.add(uri);

                if (onSelectListener != null) {
                    onSelectListener.onResourceSelect(uris);
                }
            }

            super.dismissAllowingStateLoss();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Earlier branches all need RESULT_OK, so this one catches RESULT_ERROR for any
            // request code, shows the error message in a toast and closes.
            UIHelper.showToast(UCrop.getError(data).getMessage());
            super.dismissAllowingStateLoss();
        } else if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
            //权限有没有同意进行拍照.
            String[] perms = {Manifest.permission.CAMERA};

            // Reached on return from the settings screen opened by onPermissionsDenied; if the
            // permission is still missing the dialog closes, otherwise it stays open for another
            // tap.
            if (!UIHelper.isHasPermission(App.mContext, perms)) {
                UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(R.string.lab_camera)));
                super.dismissAllowingStateLoss();
            }
        }

        // The branches that start cropping return before this point, so super is not called for
        // them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片.
     * @param uri           原始图片.
     * @param format_x      格式x.
     * @param format_y      格式y.
     * @param max_width     最大宽度.
     * @param max_height    最大高度.
     */
    private void uCropImage(Uri uri, int format_x, int format_y, int max_width, int max_height) {
        // Example: with 1, 1, 500, 500 the crop selection is locked to a square and the saved
        // result is at most 500 by 500 pixels; the result returns here with UCrop.REQUEST_CROP.
        UCrop.of(uri, getOutPutUri()).withAspectRatio(format_x, format_y).withMaxResultSize(max_width, max_height).start(App.mContext, this, UCrop.REQUEST_CROP);
    }

    /**
     * 获取图片最终输出Uri.
     */
    private Uri getOutPutUri() {
        File baseFile;

        // From API 30 the crop output goes under the public Pictures directory, and below that
        // under the cache path; both use a bloomer/img subfolder created on demand.
        if (Build.VERSION.SDK_INT >= 30) {
            baseFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);//Android 11
        } else {
            baseFile = new File(SDCard.getCachePath());
        }

        File outFile = new File(baseFile, "/bloomer/img/");

        if (!outFile.exists()) {
            outFile.mkdirs();
        }

        File file = new File(outFile, SDCard.getImageName());

        // A plain file Uri is enough because uCrop's own activity, within this app, writes to it.
        return Uri.fromFile(file);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Capture starts only when the camera permission is granted for the camera request code;
        // other grants are ignored.
        if (perms.contains(Manifest.permission.CAMERA)) {
            if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
                goToTaskAPhoto();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A "never ask again" denial cannot be requested again, so the user is sent to the app
        // settings screen.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String permissionText = null;

            if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
                permissionText = UIHelper.getString(R.string.lab_camera);
            }

            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, permissionText))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();
        } else {
            if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
                // An ordinary denial asks again with the same rationale, which repeats until the
                // user grants, denies permanently or cancels the rationale.
                requestPermission(requestCode, R.string.lab_permission_camera, perms.toArray(new String[]{}));
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Accepting the rationale only logs; the grant itself still arrives through
        // onPermissionsGranted or onPermissionsDenied.
        if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
            String[] perms = {Manifest.permission.CAMERA};

            if (UIHelper.isHasPermission(App.mContext, perms)) {
                UIHelper.log("相机权限获取成功.");
            } else {
                UIHelper.log("再次请求相机权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Cancelling the rationale abandons the camera path and closes the dialog.
        if(requestCode == PERMISSION_REQUEST_CAMERA_PHOTO_CODE) {
            UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(R.string.lab_camera)));
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the system result to EasyPermissions, which turns it into the granted and denied
        // callbacks above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The empty area and the cancel view close the dialog, the photo view starts the camera path,
     * and the lib view opens the gallery picker.
     */
    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {

            if (v.getId() == R.id.dialog_resource_select_empty_view || v.getId() ==R.id.dialog_resource_select_cancel_view) {
                dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_resource_select_photo_view) {
                taskToPhoto();
            } else if (v.getId() == R.id.dialog_resource_select_lib_view) {
                goToGallery();
            }
        }
    }

    /**
     * 资源选择回调.
     */
    public interface OnResourceSelectListener {
        /**
         * 资源选择回调方法.
         * @param uris      图片地址列表.
         */
        void onResourceSelect(ArrayList<Uri> uris);
    }
}
