/*
 * Base fragment that obtains camera, microphone and storage permissions through EasyPermissions
 * before a video call. A subclass override of requestCallPermission(Object) calls super to store
 * its target and, when permissions are missing, calls requestPermission. Once all three are held,
 * the stored target is passed back into requestCallPermission, either from onPermissionsGranted or
 * from onActivityResult after the settings screen. The denial paths build a list of localized
 * permission names joined with "、" for a settings dialog or a toast.
 */
package com.s.video.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.fragment.NormalBaseFragment;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public abstract class BaseCallPermissionFragment extends NormalBaseFragment implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks{

    /**
     * The same code is used for the runtime request, the settings dialog and the onActivityResult
     * check, so all three paths recognise the call flow.
     */
    protected static final int PERMISSION_REQUEST_CALL_CODE = 10041;//视频权限请求

    /**
     * Collects only the permissions still missing. Request codes other than the call code leave
     * both lists empty and go straight to the retry below.
     */
    protected void requestPermission(int requestCode){
        List<String> contentList = new ArrayList<>();
        List<String> permissionList = new ArrayList<>();
        if(requestCode == PERMISSION_REQUEST_CALL_CODE){
            if(!UIHelper.isHasPermission(App.mContext,Manifest.permission.CAMERA)){
                contentList.add(UIHelper.getString(R.string.lab_camera));
                permissionList.add(Manifest.permission.CAMERA);
            }
            if(!UIHelper.isHasPermission(App.mContext,Manifest.permission.RECORD_AUDIO)){
                contentList.add(UIHelper.getString(R.string.lab_audio));
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if(!UIHelper.isHasPermission(App.mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                contentList.add(UIHelper.getString(R.string.lab_storage));
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // With camera and audio missing, the rationale shows "<camera>、<audio>" and the request
        // asks for just those two.
        if(contentList.size() > 0 && permissionList.size() > 0){
            String permissionContent = contentList.get(0);
            for(int i=1;i < contentList.size();i++){
                permissionContent += "、"+contentList.get(i);
            }
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this,requestCode, permissionList.toArray(new String[0]))
                            .setRationale(UIHelper.getString(R.string.lab_permission_call,permissionContent))
                            .setPositiveButtonText(R.string.lab_confirm)
                            .setNegativeButtonText(R.string.lab_cancel)
                            .build());
        } else {
            // Nothing is missing, so the stored target is retried at once. In subclasses this
            // re-runs the check, which now passes and starts the call.
            requestCallPermission(object);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if(requestCode == PERMISSION_REQUEST_CALL_CODE){
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // perms may list only part of what was asked, so the retry waits until all three are
            // held.
            if(UIHelper.isHasPermission(App.mContext,permissions)){
                requestCallPermission(object);//获取权限后再次请求视频通话
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            StringBuffer stringBuffer = new StringBuffer();
            // Each permission is checked on its own, so the text names only the permanently denied
            // ones. If perms holds camera and audio but only audio is permanent, the text is just
            // the audio label.
            for(String perm : perms){
                List<String> subPerms = new ArrayList<>();
                subPerms.add(perm);
                if (EasyPermissions.somePermissionPermanentlyDenied(this, subPerms)) {
                    if(Manifest.permission.CAMERA.equals(perm)){
                        String content = UIHelper.getString(R.string.lab_camera);
                        if(!StringUtils.isEmpty(stringBuffer.toString())){
                            content = "、"+content;
                        }
                        stringBuffer.append(content);
                    }else if(Manifest.permission.RECORD_AUDIO.equals(perm)){
                        String content = UIHelper.getString(R.string.lab_audio);
                        if(!StringUtils.isEmpty(stringBuffer.toString())){
                            content = "、"+content;
                        }
                        stringBuffer.append(content);
                    }else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm)){
                        String content = UIHelper.getString(R.string.lab_storage);
                        if(!StringUtils.isEmpty(stringBuffer.toString())){
                            content = "、"+content;
                        }
                        stringBuffer.append(content);
                    }
                }
            }

            String permissionContent = stringBuffer.toString();
            // The dialog carries the request code, so returning from system settings reaches
            // onActivityResult with the call code.
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting,permissionContent))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        }else{
            // Denials that are not permanent trigger a new request, with the rationale shown
            // again.
            requestPermission(requestCode);
        }
    }


    @Override
    public void onRationaleAccepted(int i) {
        if(i == PERMISSION_REQUEST_CALL_CODE){
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(UIHelper.isHasPermission(App.mContext,permissions)){
                UIHelper.log("视频通话所需权限获取成功.");
            }else{
                UIHelper.log("再次请求视频通话所需权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int i) {
        if(i == PERMISSION_REQUEST_CALL_CODE){
            StringBuffer stringBuffer = new StringBuffer();
            if(!UIHelper.isHasPermission(App.mContext,Manifest.permission.CAMERA)){
                String content = UIHelper.getString(R.string.lab_camera);
                if(!StringUtils.isEmpty(stringBuffer.toString())){
                    content = "、"+content;
                }
                stringBuffer.append(content);
            }
            if(!UIHelper.isHasPermission(App.mContext,Manifest.permission.RECORD_AUDIO)){
                String content = UIHelper.getString(R.string.lab_audio);
                if(!StringUtils.isEmpty(stringBuffer.toString())){
                    content = "、"+content;
                }
                stringBuffer.append(content);
            }
            if(!UIHelper.isHasPermission(App.mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                String content = UIHelper.getString(R.string.lab_storage);
                if(!StringUtils.isEmpty(stringBuffer.toString())){
                    content = "、"+content;
                }
                stringBuffer.append(content);
            }
            // Lists every permission still missing when the user rejects the rationale.
            UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title,stringBuffer.toString()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Make sure that the result that comes back is from going into the app settings
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The call is retried only if all three permissions were granted in settings.
            if(UIHelper.isHasPermission(App.mContext,permissions)){
                requestCallPermission(object);//获取权限后再次请求视频通话
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The last target passed to requestCallPermission, or null until the first call. The retries
     * above pass it back unchanged.
     */
    private Object object;

    /**
     * Only stores the target. Subclasses override this, call super first, then do the permission
     * check and launch.
     */
    public void requestCallPermission(Object object){
        this.object = object;
    }

}
