/*
 * Drives runtime permission requests through EasyPermissions for two cases, storage writing and
 * location, chosen by request code. requestPermission picks the permission set and the rationale
 * text, the system result is routed back into EasyPermissions, and its callbacks either run the
 * subclass hooks requestLocationData or showResourceSelectDialog, repeat the request, or open the
 * app settings dialog. When the user returns from settings, onActivityResult rechecks the
 * permissions under the same request code and either runs the hook or shows a denial toast.
 */
package com.s.video.library.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.s.video.library.R;
import com.s.video.library.application.App;
import com.s.video.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public abstract class BasePermissionFragment extends NormalBaseFragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks{

    /**
     * The request codes also act as the switch for which permissions and texts are used; in
     * requestPermission any code other than the location one falls back to the storage permission.
     */
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10021;
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;

    protected void requestPermission(final int requestCode) {
        
        String appName = UIHelper.getString(R.string.app_name);
        
        String[] permissionWrite = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    
        String[] permissionLocation = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    
        String[] permissions = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? permissionLocation : permissionWrite;

        // The rationale text id follows the same choice of code, and the app name is filled into
        // it.
        int tr =  requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_permission_location : R.string.lab_permission_lib;
    
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestCode, permissions)
                .setRationale(UIHelper.getString(tr,appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build());
    }

    @Override
    public void onRequestPermissionsResult
            (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions sort the results and call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Codes other than the two constants are ignored here.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            //获取位置信息
            requestLocationData();
        }else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            //读取SD卡数据
            showResourceSelectDialog();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
    
            String hint = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? UIHelper.getString(R.string.lab_location) : UIHelper.getString(R.string.lab_storage);
        
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting,hint))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        }else{
            // Otherwise the same request is made again, with its rationale.
            requestPermission
                    (requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        
        // Only logs whether the permissions are already held; it starts no further action.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE){
    
            String[] permissionLocation = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext,permissionLocation)){
                UIHelper.log("位置权限获取成功.");
            }else{
                UIHelper.log("再次请求位置权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE){
    
            String[] permissionWrite = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext,permissionWrite)){
                UIHelper.log("读取权限获取成功.");
            }else{
                UIHelper.log("再次请求读取权限.");
            }
        }

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Any code other than location maps to the storage label; for example
        // PERMISSION_REQUEST_WRITE_CODE gives lab_storage.
        int tr =  requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage;
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title,UIHelper.getString(tr)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Reached after the settings dialog closes; the grant is rechecked directly because the
        // settings screen delivers no permission result.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] permissionLocation = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext,permissionLocation)){
                //获取位置信息
                requestLocationData();
            }else{
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE){
        
            String[] permissionWrite = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext,permissionWrite)){
                
                showResourceSelectDialog();
            }else{
                onRationaleDenied(requestCode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Empty hooks for subclasses to override, called once location or storage permission is
     * confirmed.
     */
    public void requestLocationData(){
    
    }
    
    public void showResourceSelectDialog(){
    
    }
}
