/*
 * Asks for storage or location permission through EasyPermissions and routes the outcome back
 * through the callbacks below, using a rationale dialog worded for the chosen group. A grant calls
 * requestLocationData or showResourceSelectDialog, which here are an empty hook and a state-only
 * hook for subclasses to override. When a permission is permanently denied, an app-settings dialog
 * opens with the same request code. The return from settings then lands in onActivityResult, which
 * re-checks and either calls the same hook or shows a denial toast. The object handed to
 * showResourceSelectDialog is kept in mObject so it can be passed back after a storage grant.
 */
package com.s.video.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.s.video.library.application.App;
import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;

import io.agora.rtc.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public abstract class BaseRegisterPermissionFragment<V extends IBaseView, T extends BasePresenter<V>>
        extends BaseRegisterFragment<V, T>
        implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Each request code selects the permission group, the rationale text and the grant hook. The
     * codes are reused for the settings dialog so onActivityResult can tell them apart.
     */
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10021;
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;
    /**
     * Last argument given to showResourceSelectDialog. It is passed back once storage access is
     * granted, whether directly or after returning from settings.
     */
    private Object mObject;

    protected void requestPermission(int code) {
        String appName = UIHelper.getString(R.string.app_name);
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] locationPermission = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // Only the location code selects the location pair; every other code, including unknown
        // ones, asks for write storage. For example, 10021 requests WRITE_EXTERNAL_STORAGE with
        // the lab_permission_lib rationale.
        String[] mPermissions = code == PERMISSION_REQUEST_LOCATION_CODE ? locationPermission : permission;
        int strRes = code == PERMISSION_REQUEST_LOCATION_CODE ? com.s.video.bloomer.R.string.lab_permission_location
                : com.s.video.bloomer.R.string.lab_permission_lib;
        // The rationale string is formatted with the app name. Confirm and cancel on the rationale
        // dialog reach onRationaleAccepted and onRationaleDenied.
        PermissionRequest request = new PermissionRequest.Builder(this, code, mPermissions)
                .setRationale(UIHelper.getString(strRes, appName))
                .setPositiveButtonText(com.s.video.bloomer.R.string.lab_confirm)
                .setNegativeButtonText(com.s.video.bloomer.R.string.lab_cancel)
                .build();
        EasyPermissions.requestPermissions(request);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding EasyPermissions never learns the outcome, and none of the grant
        // or deny callbacks below would run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            requestLocationData();
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            // Calls the hook again with the stored object. In this class that only writes mObject
            // back to itself, so any visible effect has to come from an override.
            showResourceSelectDialog(mObject);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // After a permanent denial the system prompt no longer appears, so the user is sent to the
        // app's settings page instead. The settings dialog carries the original request code for
        // onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String string = UIHelper.getString(requestCode == PERMISSION_REQUEST_LOCATION_CODE
                    ? com.s.video.bloomer.R.string.lab_location : com.s.video.bloomer.R.string.lab_storage);
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(com.s.video.bloomer.R.string.lab_permission_setting, string))
                    .setPositiveButton(com.s.video.bloomer.R.string.lab_allow)
                    .setNegativeButton(com.s.video.bloomer.R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();
        } else {
            // Otherwise the same request is issued again, rationale included.
            requestPermission(requestCode);
        }
    }

    /**
     * Hook run after location access is granted; it does nothing in this class.
     */
    public void requestLocationData() {
    }

    /**
     * Stores its argument so onPermissionsGranted and onActivityResult can pass it back after a
     * storage grant.
     */
    public void showResourceSelectDialog(Object mObject) {
        this.mObject = mObject;
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] mPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            // Only logs whether the permissions are already held; nothing in this callback
            // requests them.
            if (UIHelper.isHasPermission(App.mContext, mPermissions)) {
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permission)) {
                UIHelper.log("读取权限获取成功.");
            } else {
                UIHelper.log("再次请求读取权限.");
            }
        }
    }

    /**
     * Runs both when the rationale is cancelled and, via onActivityResult, when the user returns
     * from settings without the permission. The toast names the location or storage group.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        UIHelper.showToast(UIHelper.getString(com.s.video.bloomer.R.string.lab_permission_not_title,
                UIHelper.getString(requestCode == PERMISSION_REQUEST_LOCATION_CODE
                        ? com.s.video.bloomer.R.string.lab_location : com.s.video.bloomer.R.string.lab_storage)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen reports no grant result, so the permissions are checked afresh on
        // return and the matching hook or denial toast follows.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] mPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (UIHelper.isHasPermission(App.mContext, mPermissions)) {
                requestLocationData();
            } else {
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permission)) {
                showResourceSelectDialog(mObject);
            } else {
                onRationaleDenied(requestCode);
            }
        }
        // The superclass still receives every result, including codes this class already handled
        // and any it does not recognise.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
