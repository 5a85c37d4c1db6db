/*
 * Turns a permission request into one of two follow-ups: a granted location request calls
 * requestLocationData, and a granted storage request replays showResourceSelectDialog with the
 * kept tag. Requests go out through requestPermission, and the system result comes back through
 * onRequestPermissionsResult to EasyPermissions, which calls onPermissionsGranted or
 * onPermissionsDenied. A return from the app settings screen arrives through onActivityResult
 * instead and is checked there. A plain denial loops back into requestPermission until the user
 * grants or picks never ask again.
 */
package com.s.video.library.activity;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.s.video.library.R;
import com.s.video.library.application.App;
import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The activity twin of BasePermissionFragment: asks for storage or location permission through
 * EasyPermissions and sends results to requestLocationData or showResourceSelectDialog, which
 * subclasses override. The tag last passed to showResourceSelectDialog is kept and passed again
 * once storage is granted, so subclasses call super first. Only the two request codes below are
 * handled.
 */
public abstract class BasePermissionMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpActivity<V, T>
        implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Also the request code of the settings dialog, so onActivityResult can tell which permission
     * to check again.
     */
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10020;
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10030;

    private static final String[] PERMISSION_WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Fine and coarse location are asked for together and checked together through
     * isHasPermission.
     */
    private static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The last tag passed to showResourceSelectDialog, or null before the first call.
     */
    private Object resourceTag;

    /**
     * Any code other than the location code asks for the storage permission.
     */
    protected void requestPermission(int requestCode) {
        // The rationale text takes the app name through the string's placeholder.
        String appName = UIHelper.getString(R.string.app_name);
        // An unknown code asks for storage, but its result matches neither branch of
        // onPermissionsGranted, so nothing follows a grant.
        String[] permissions = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? PERMISSION_LOCATION : PERMISSION_WRITE;
        int tr = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_permission_location : R.string.lab_permission_lib;
        // EasyPermissions shows the rationale first when the system says one is due, and a grant
        // already held goes straight to onPermissionsGranted.
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestCode, permissions)
                .setRationale(UIHelper.getString(tr, appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first so the activity's own dispatch still happens; EasyPermissions then
        // splits the grants and denials into the callbacks below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            // Checked again because onPermissionsGranted also fires when only part of the group,
            // say coarse without fine, was granted.
            if (UIHelper.isHasPermission(App.mContext, PERMISSION_LOCATION)) {
                requestLocationData();
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            // Storage is not checked again here; the tag is whatever was last passed to
            // showResourceSelectDialog, or null if it was never called.
            showResourceSelectDialog(resourceTag);
        }
    }

    /**
     * After "never ask again" the app settings screen is offered; otherwise the request is shown
     * again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // True when the user chose never ask again for at least one of perms.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Names the permission so the settings rationale says whether location or storage is
            // needed.
            String hint = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? UIHelper.getString(R.string.lab_location) : UIHelper.getString(R.string.lab_storage);
            // The request code goes with the dialog, so the return from app settings reaches
            // onActivityResult with the same code.
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, hint))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        } else {
            // The request is asked again at once, and this repeats until the user grants or picks
            // never ask again.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Only logs; the system prompt follows from EasyPermissions.
        UIHelper.log("permission rationale accepted:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Any code other than location names storage in the toast.
        int tr = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage;
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(tr)));
    }

    /**
     * Back from the settings screen (app settings or location settings) the grant is checked
     * again, because the result code says nothing about it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            if (UIHelper.isHasPermission(App.mContext, PERMISSION_LOCATION)) {
                requestLocationData();
            } else {
                // Still missing after settings, the user gets the same toast as for a refused
                // rationale.
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            if (UIHelper.isHasPermission(App.mContext, PERMISSION_WRITE)) {
                showResourceSelectDialog(resourceTag);
            } else {
                onRationaleDenied(requestCode);
            }
        }
        // super runs last, so other request codes still reach the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hooks for subclasses.
     */
    public void requestLocationData() {
    }

    /**
     * An override is entered both by its own caller and again from the grant path with the kept
     * tag.
     */
    public void showResourceSelectDialog(Object tag) {
        this.resourceTag = tag;
    }
}
