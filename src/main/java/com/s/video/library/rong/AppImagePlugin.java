/*
 * Image plugin for the chat input bar that opens a single-item media picker once storage read and
 * write permissions are held. onClick records the conversation, a request code and a weak
 * reference to the extension, then either opens the picker at once or asks the extension for
 * permissions. onRequestPermissionResult rechecks them and either opens the picker or shows the
 * not-granted alert. Both paths start the picker with mRequestCode, so onClick must run first to
 * set it.
 */
package com.s.video.library.rong;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.s.video.library.R;
import com.s.video.library.utils.UIHelper;

import io.rong.imkit.RongExtension;
import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;

public class AppImagePlugin extends ImagePlugin {

    /**
     * Holds -1 until onClick assigns the code the extension returns for this plugin.
     */
    private int mRequestCode = -1;

    /**
     * Weak so that this plugin does not keep the extension reachable after the extension itself is
     * released.
     */
    WeakReference<RongExtension> mExtension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_image_selector);
    }

    @Override
    public String obtainTitle(Context context) {
        return UIHelper.getString(R.string.rc_plugin_image);
    }

    /**
     * Conversation type and target id of the most recent click; each onClick overwrites them.
     */
    Conversation.ConversationType conversationType;
    String targetId;

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        // The extension derives a request code tied to this plugin from the base value 188, and
        // the picker is later started under that code.
        mRequestCode = extension.getPluginRequestCode(188, this);
        mExtension = new WeakReference<>(extension);

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both storage permissions must already be held; otherwise the request goes through the
        // extension so that the outcome comes back to onRequestPermissionResult.
        if(PermissionCheckUtil.checkPermissions(currentFragment.getContext(), permissions)) {
            openPictureSelector(currentFragment);
        } else {
            extension.requestPermissionForPluginResult(permissions, 255, this);
        }
    }

    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension extension, int requestCode, String[] permissions, int[] grantResults) {
        // The permissions are rechecked against the activity instead of reading grantResults
        // directly.
        if (PermissionCheckUtil.checkPermissions(fragment.getActivity(), permissions)) {
            openPictureSelector(fragment);
        } else {
            // The alert is shown only while the fragment still has an activity, because the
            // message text is built from it.
            if(fragment.getActivity() != null)
                extension.showRequestPermissionFailedAlter(PermissionCheckUtil.getNotGrantedPermissionMsg(fragment.getActivity(), permissions, grantResults));
        }
        // Always reports the result as handled, whichever branch ran.
        return true;
    }

    private void openPictureSelector(Fragment fragment) {
        // Does nothing when the fragment is null or no longer attached to a context.
        if(fragment != null && fragment.getContext() != null) {
            // A boolean resource decides whether videos are offered beside images.
            boolean isContainVideo = fragment.getContext().getResources().getBoolean(R.bool.rc_media_selector_contain_video);

            // The picker is portrait with a three-column grid, allows GIFs, caps videos at the IM
            // client's limit and lets exactly one item be chosen; the choice comes back under
            // mRequestCode.
            PictureSelector.create(fragment)
                    .openGallery(isContainVideo ? PictureMimeType.ofAll() : PictureMimeType.ofImage())
                    .loadImageEngine(GlideKitImageEngine.getInstance())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .videoDurationLimit(RongIMClient.getInstance().getVideoLimitTime())
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(true)
                    .forResult(mRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
