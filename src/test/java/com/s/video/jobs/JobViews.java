/*
 * Static helpers shared by the job tests. They create and sign in users on the backend, follow the
 * intents the app starts, find views by text or near another view, and feed picture picks and
 * crops back to a screen. Most of them wait through TestHost.waitFor and then return what they
 * found or throw AssertionError, so a test fails at the step that did not happen. freshToasts
 * resets a static UIHelper field by reflection.
 */
package com.s.video.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.utils.UIHelper;

import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendStandIn;

/** Steps the discovery, profile and safety job tests share: users of a kind, started screens, views by text. */
final class JobViews {
    private JobViews() {
    }

    static String id(JsonObject user) {
        // Expects the backend's user shape, with userId inside the userInfo object.
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    /** A backend user of a kind (state 4 anchor …) and VIP state, as the backend holds it. */
    static JsonObject user(BackendStandIn backend, String name, int gender, int state, int vipState) {
        // The id is "id-" plus the name, so two calls with the same name ask the backend for the
        // same id.
        JsonObject user = backend.createUser("id-" + name, 6, name, gender);
        user.getAsJsonObject("userInfo").addProperty("state", state);
        user.getAsJsonObject("userInfo").addProperty("vipState", vipState);
        return user;
    }

    /** Such a user, stored as the app's signed-in user, as after sign-in. */
    static JsonObject signedIn(BackendStandIn backend, String name, int gender, int state, int vipState) {
        return store(user(backend, name, gender, state, vipState));
    }

    /** Stores a backend user as the app's signed-in user (another user taking the phone). */
    static JsonObject store(JsonObject user) {
        // The JSON goes in as a string and is parsed by AppUserManager, so later edits to the
        // JsonObject reach the app only when store is called again.
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(user.toString()));
        return user;
    }

    /** The next activity the app starts that is of the type (others started meanwhile are passed over). */
    static Intent started(Class<?> type) {
        // Polls in 500 ms slices for up to 10 s; intents of other types are taken off the queue
        // and are no longer there for later calls.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent next = TestHost.nextStarted(500);
            if (next != null && type.getName().equals(target(next))) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The activity an intent opens: its component, or for a deep link the manifest's intent-filter. */
    static String target(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        // An implicit intent is resolved through the package manager. If nothing matches, the data
        // URI string is returned, which lets callers check deep links by their content.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? String.valueOf(intent.getData()) : info.activityInfo.name;
    }

    /** Starts the activity a deep link opens, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // When target falls back to a URI string, Class.forName throws ClassNotFoundException.
        return TestHost.start((Class<T>) Class.forName(target(intent)), intent);
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Waits up to 3 s without failing, then idles the main looper so a newly added dialog has
        // its view; returns null if the tag never appears.
        TestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000);
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static androidx.fragment.app.Fragment childDialog(androidx.fragment.app.Fragment parent, String tag) {
        // Same as dialog, but looks in the parent fragment's child fragment manager and returns a
        // plain Fragment.
        TestHost.waitFor(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null, 3000);
        ShadowLooper.idleMainLooper();
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for a shown TextView with the text under the root. */
    static TextView waitText(View root, String text) {
        // The one-element array lets the lambda hand the found view back out.
        TextView[] found = new TextView[1];
        TestHost.waitFor(() -> (found[0] = findText(root, text)) != null, 5000);
        if (found[0] == null) {
            throw new AssertionError("not shown: " + text);
        }
        return found[0];
    }

    static TextView findText(View view, String text) {
        // A depth-first search where the first match wins; only shown views count, so hidden rows
        // or tabs with the same text are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the id in the nearest enclosing item of a view (its list row or cell). */
    static View near(View view, int id) {
        // Walks up from the view and searches each ancestor's subtree, so the first hit lies in
        // the smallest enclosing group; it stops when a parent is not a View.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view near " + view);
    }

    /** Taps the view, or the nearest enclosing view that handles taps (a list cell). */
    static void tap(View view) {
        View v = view;
        // Climbs until a view has a click listener; if none does, the topmost View ancestor is
        // clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * The user picks a picture: the system gallery answers the screen's request with a new image
     * file, and where the app asks for a crop, the crop screen (the uCrop stand-in) runs on it.
     */
    static void pickPicture(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = requested(shadow, 3000);
        // nanoTime keeps each picked file name distinct across calls.
        File picture = new File(activity.getCacheDir(), "picked-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 600 by 400 PNG is written, so the screen gets an image it can decode.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop request is given only 500 ms and is optional; when no crop is asked for, the
        // gallery result alone completes the pick.
        ShadowActivity.IntentForResult crop = requested(shadow, 500);
        if (crop != null) {
            UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
            // The crop screen is only created, and the result code and intent it set are handed
            // back to the requesting screen.
            shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        }
    }

    private static ShadowActivity.IntentForResult requested(ShadowActivity shadow, long millis) {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        TestHost.waitFor(() -> (request[0] = shadow.getNextStartedActivityForResult()) != null, millis);
        // Only waits longer than 1 s fail, so the gallery request is required while the short crop
        // wait may return null.
        if (request[0] == null && millis > 1000) {
            throw new AssertionError("the screen asked for no picture");
        }
        return request[0];
    }

    /** Lets the next toast show: UIHelper drops a toast within 2 s of the last one, a time kept across tests. */
    static void freshToasts() {
        try {
            java.lang.reflect.Field last = UIHelper.class.getDeclaredField("lastToastTime");
            last.setAccessible(true);
            // lastToastTime is static, so the field is set with a null target.
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits past the click guard (NoDoubleClickListener: 1 s). */
    static void pause() {
        // Waits 1100 ms with a condition that never holds, just over the 1 s guard.
        TestHost.waitFor(() -> false, 1100);
    }
}
