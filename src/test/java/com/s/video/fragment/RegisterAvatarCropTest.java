/*
 * Walks the registration activity through its gender page to the avatar fragment, then plays both
 * outside screens by hand. The picker's answer is a real PNG file in the cache folder, and the
 * real UCropActivity is built from the intent the fragment sent and finishes during create with
 * its result. Both results go back to the activity with receiveResult, and the written crop is
 * measured and compared with the avatar view's tag.
 */
package com.s.video.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;

import com.s.video.bloomer.R;
import com.s.video.bloomer.RegisterActivity;
import com.s.video.library.entity.DistBasicInfo;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The avatar step of registration: tapping the avatar opens the picker, the picked photo goes to
 * the crop screen as a 1:1 crop capped at 500x500, and the cropped file becomes the avatar, which
 * lets the step pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterAvatarCropTest {

    @Test
    public void pickedPhotoIsCroppedSquareAndBecomesTheAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permission is granted before the activity is built, so it is already held
        // when the avatar is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(app, RegisterActivity.class)
                .putExtra("basicInfo", new DistBasicInfo(1, "open-id", "Tester"));
        // setup runs the activity through create, start and resume, so its first page is on
        // screen.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);

        // Gender page first: choose one and go on, as its confirm dialog does.
        RadioGroup genders = activity.findViewById(R.id.fragment_register_param_rg);
        genders.getChildAt(0).performClick();
        activity.submitData();
        // Idling the main looper lets the fragment transaction to the avatar page commit before
        // the fragment is looked up.
        ShadowLooper.idleMainLooper();
        RegisterAvatarFragment fragment = (RegisterAvatarFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_register_content_frame);
        // A non-null message here means the step cannot pass yet, which the final checks reverse.
        assertNotNull(fragment.getMessage());

        // Pick: tapping the avatar opens the picker, which answers with a 1200x800 photo.
        activity.findViewById(R.id.fragment_register_avatar_view).performClick();
        Intent pick = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 1200x800 photo is not square, so a 1:1 crop must cut it.
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality value has no effect on the file.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // receiveResult delivers the picked file's Uri to the activity's result handling as if the
        // picker had answered.
        shadowActivity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Crop: the fragment opens the crop screen, which writes the crop and answers with it.
        Intent crop = shadowActivity.getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // Only create is run, since the crop screen finishes during create under this setup, which
        // the next assertions check.
        UCropActivity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        ShadowActivity shadowCrop = shadowOf(cropActivity);
        assertTrue(cropActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowCrop.getResultCode());
        // The output Uri is read before the result is forwarded, so the crop file can be checked
        // afterwards.
        Uri output = UCrop.getOutput(shadowCrop.getResultIntent());
        shadowActivity.receiveResult(crop, shadowCrop.getResultCode(), shadowCrop.getResultIntent());
        // Idling lets the fragment's work on the crop result finish before the avatar is checked.
        ShadowLooper.idleMainLooper();

        // Result: the square crop is the avatar and the step passes.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(output.getPath())) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // A 1:1 crop of 1200x800 is at most 800x800, and the 500x500 cap brings it down to exactly
        // 500.
        assertEquals(500, bounds.outWidth);
        assertEquals(500, bounds.outHeight);
        // The avatar view's tag holds the path of the cropped file, so it must equal the crop
        // output's path.
        assertEquals(output.getPath(), activity.findViewById(R.id.fragment_register_avatar_view).getTag());
        assertNull(fragment.getMessage());
        // The continue view is visible only once the step passes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_register_continue_view).getVisibility());
    }
}
