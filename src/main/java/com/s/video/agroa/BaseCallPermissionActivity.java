/*
 * Gates calls behind camera, microphone and storage permissions using EasyPermissions.
 * requestPermission asks only for what is still missing, with a rationale naming those
 * permissions. Once all three are held, requestCallPermission is invoked with the stored object.
 * That can happen right away, through onPermissionsGranted, or on return from the settings screen.
 * Denials re-prompt, open the app settings dialog for permanent denials, or toast the missing
 * permissions.
 */
package com.s.video.agroa;

import android.Manifest;
import android.content.Intent;

import com.s.video.bloomer.R;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.application.App;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public abstract class BaseCallPermissionActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    protected static final int PERMISSION_REQUEST_CALL_CODE = 10040;
    /**
     * The argument replayed to requestCallPermission whenever permissions turn out to be granted.
     * It is assigned only inside requestCallPermission, so it is null until that method has been
     * called once.
     */
    private Object object;

    /**
     * Builds parallel lists of labels and permission names for what is still missing. Any other
     * request code leaves both lists empty and goes straight to requestCallPermission.
     */
    protected void requestPermission(int requestCode) {
        List<String> tips = new ArrayList<>();
        List<String> permission = new ArrayList<>();
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.CAMERA)) {
                tips.add(UIHelper.getString(R.string.lab_camera));
                permission.add(Manifest.permission.CAMERA);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.RECORD_AUDIO)) {
                tips.add(UIHelper.getString(R.string.lab_audio));
                permission.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                tips.add(UIHelper.getString(R.string.lab_storage));
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // Labels are joined with the ideographic comma. For example, missing camera and storage
        // gives the camera label, then 、, then the storage label, inside the lab_permission_call
        // rationale.
        if (tips.size() > 0 && permission.size() > 0) {
            String tip = tips.get(0);
            for (int i = 1; i < tips.size(); i++) {
                tip += "、" + tips.get(i);
            }
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, requestCode, permission.toArray(new String[0]))
                            .setRationale(UIHelper.getString(R.string.lab_permission_call, tip))
                            .setPositiveButtonText(R.string.lab_confirm)
                            .setNegativeButtonText(R.string.lab_cancel)
                            .build());
        } else {
            // Nothing is missing, so the call proceeds with the last stored object and no dialog
            // is shown.
            requestCallPermission(object);
        }
    }

    /**
     * The system result is handed to EasyPermissions, which then calls back onPermissionsGranted
     * or onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            // perms may cover only part of the request, so all three are rechecked. A partial
            // grant does nothing here and is left to the denial path.
            String[] permission = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permission)) {
                requestCallPermission(object);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial can only be undone in the settings screen. Otherwise the request is
        // repeated, which shows the rationale again for whatever is still missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            StringBuffer text = new StringBuffer();
            // Each permission is checked on its own, so the settings message names only the
            // permanently denied ones. For example, camera denied permanently and audio denied
            // once lists just the camera label.
            for (String permission : perms) {
                List<String> permissions = new ArrayList<>();
                permissions.add(permission);
                if (EasyPermissions.somePermissionPermanentlyDenied(this, permissions)) {
                    if (android.Manifest.permission.CAMERA.equals(permission)) {
                        String global = UIHelper.getString(R.string.lab_camera);
                        global = StringUtils.isEmpty(text.toString()) ? global : "、" + global;
                        text.append(global);
                    } else if (android.Manifest.permission.RECORD_AUDIO.equals(permission)) {
                        String global = UIHelper.getString(R.string.lab_audio);
                        global = StringUtils.isEmpty(text.toString()) ? global : "、" + global;
                        text.append(global);
                    } else if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        String global = UIHelper.getString(R.string.lab_storage);
                        global = StringUtils.isEmpty(text.toString()) ? global : "、" + global;
                        text.append(global);
                    }
                }
            }
            String global = text.toString();
            // The dialog carries the same request code, so returning from settings lands in
            // onActivityResult.
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, global))    // 提示语句
                    .setPositiveButton(R.string.lab_allow)    // "允许"按钮
                    .setNegativeButton(R.string.lab_deny)        // "拒绝"按钮
                    .setRequestCode(requestCode)      // onActivityResult() 方法根据请求码进行回调处理
                    .build()
                    .show();
        } else {
            requestPermission(requestCode);
        }
    }

    /**
     * Only logs. Accepting the rationale lets EasyPermissions show the system prompt, whose
     * outcome comes back through onRequestPermissionsResult.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            String[] permission = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permission)) {
                UIHelper.log("视频录制权限获取成功.");
            } else {
                UIHelper.log("再次请求视频录制权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Also reached from onActivityResult when permissions are still missing after the settings
        // screen. Toasts the labels of every permission not yet held.
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            StringBuffer text = new StringBuffer();
            if (!UIHelper.isHasPermission(App.mContext, android.Manifest.permission.CAMERA)) {
                String global = UIHelper.getString(R.string.lab_camera);
                global = StringUtils.isEmpty(text.toString()) ? global : "、" + global;
                text.append(global);
            }
            if (!UIHelper.isHasPermission(App.mContext, android.Manifest.permission.RECORD_AUDIO)) {
                String global = UIHelper.getString(R.string.lab_audio);
                global = StringUtils.isEmpty(text.toString()) ? global : "、" + global;
                text.append(global);
            }
            if (!UIHelper.isHasPermission(App.mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String global = UIHelper.getString(R.string.lab_storage);
                global = StringUtils.isEmpty(text.toString()) ? global : "、" + global;
                text.append(global);
            }
            String global = text.toString();
            UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, global));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grant is rechecked because the user may have left the settings screen without
        // changing anything.
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            String[] permission = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permission)) {
                requestCallPermission(object);
            } else {
                onRationaleDenied(requestCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The flow replays the stored object through this method, so after every successful grant the
     * same argument arrives here again.
     */
    public void requestCallPermission(Object object) {
        this.object = object;
    }
}
