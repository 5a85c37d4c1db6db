/*
 * Drives the app's screens from a test the way the device would. launch starts LauncherActivity,
 * and follow then takes the next intent the app started from TestHost.nextStarted, loads its
 * component class by reflection and starts it, so each screen is reached only after the one before
 * asks for it. Typing, clicks, toasts, the captcha drag and the avatar pick go through Robolectric
 * shadows and through reflection on private fields of views, the captcha and UIHelper. The only
 * state is lastClicks, a static map that outlives each call, so that repeated taps on one listener
 * stay spaced past the app's guard.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.R;
import com.s.video.captcha.Captcha;
import com.s.video.library.utils.UIHelper;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Steps the start and sign-in job tests share: following the screens the app opens, typing, the captcha. */
final class StartSteps {
    private StartSteps() {
    }

    /**
     * Reads userInfo.userId from a user object as the backend returns it; Gson gives null for a
     * missing key, so a user without userInfo ends in a NullPointerException here.
     */
    static String userId(com.google.gson.JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    static Intent launcherIntent() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is what a home screen sends, so LauncherActivity gets
        // the same intent as on a real launch.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts the launcher and returns the screen it opens next, started as the host would. */
    static Activity launch() {
        return launch(launcherIntent());
    }

    static Activity launch(Intent launcher) {
        // The launcher activity is started and then dropped; only the activity it asks for within
        // 10 s is returned, and its class is not checked because expected is null.
        TestHost.start(LauncherActivity.class, launcher);
        return follow(null, 10000);
    }

    /** Waits for the next activity the app starts, checks its class and starts it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Class<T> expected, long millis) {
        // nextStarted runs the main looper while it polls, so an activity started from a delayed
        // task is still caught; null after millis fails the assertion below.
        Intent next = TestHost.nextStarted(millis);
        assertNotNull("the app opened nothing", next);
        assertNotNull("no component: " + next, next.getComponent());
        Class<T> type;
        try {
            // The cast is unchecked, so the caller's T is only compared with the real class when
            // expected is given.
            type = (Class<T>) Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (expected != null) {
            assertEquals(expected, type);
        }
        // The app's own intent is used, so extras that the previous screen put in reach the new
        // one.
        return TestHost.start(type, next);
    }

    /** The class of the next activity the app starts, or null. */
    static String nextStartedClass(long millis) {
        Intent next = TestHost.nextStarted(millis);
        // Taking the intent removes it from the queue, so a later follow or nextStarted will not
        // see the same start again.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Opens an ACTION_VIEW intent the way the host does: the activity whose intent-filter takes it. */
    static Activity openView(Intent view) {
        assertNotNull("nothing opened", view);
        // Resolution goes through the package manager Robolectric builds from the manifest, so the
        // test fails when no intent-filter matches the intent's data.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity takes " + view.getData(), info);
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(info.activityInfo.name);
            // The copy keeps the action and data and only pins the resolved class, so the started
            // activity reads the same URI.
            return TestHost.start(type, new Intent(view).setClassName(info.activityInfo.packageName, info.activityInfo.name));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** When each click listener was last used (wall-clock time, as the app's double-click guard counts). */
    private static final Map<Object, Long> lastClicks = new IdentityHashMap<>();

    /**
     * Clicks a view as a user would: a second tap on the same listener comes after the app's
     * one-second double-click guard. Then runs the main looper.
     */
    static void click(View view) {
        assertNotNull(view);
        // The listener lives in the view's hidden ListenerInfo; keying the wait on it means two
        // views sharing one listener also share one guard, and IdentityHashMap ignores the
        // listener's own equals.
        Object listener = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(view, "getListenerInfo"), "mOnClickListener");
        Long last = lastClicks.get(listener);
        // Worked example: last click at 10000 ms and now 10400 ms gives a wait of 650 ms, a 50 ms
        // margin over a 1000 ms guard; at 11100 ms the wait is negative and no sleep happens.
        long wait = last == null ? 0 : last + 1050 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can see it; the click still goes
                // ahead, possibly early.
                Thread.currentThread().interrupt();
            }
        }
        view.performClick();
        // A view with no listener is still clicked, but null never enters the map.
        if (listener != null) {
            lastClicks.put(listener, System.currentTimeMillis());
        }
        // Advances the main looper's clock by 300 ms and runs what falls due, so the click's UI
        // effects are visible when this returns.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * UIHelper lets one toast through every 2 s of app time and keeps the time of the last one in a
     * static field, which outlives a test under Robolectric while the app's clock starts again: it
     * is forgotten so that the toast this test waits for shows.
     */
    static void forgetLastToast() {
        // ShadowToast.reset also drops toasts from earlier steps, so toast() waits for a new one
        // instead of returning an old text.
        ReflectionHelpers.setStaticField(UIHelper.class, "lastToastTime", 0L);
        ShadowToast.reset();
    }

    /** Waits for a toast and returns its text. */
    static String toast(long millis) {
        // The result of waitFor is ignored: if no toast appears within millis this returns null
        // text rather than failing.
        TestHost.waitFor(() -> ShadowToast.getLatestToast() != null, millis);
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, int containerId) {
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentById(containerId);
        return fragment;
    }

    /** The captcha dialog a register page shows, once the main looper has run. */
    static DialogFragment captchaOf(Fragment page) {
        // DialogFragment.show adds the dialog through a fragment transaction that runs on the main
        // looper, so the looper must run before the tag lookup can find it.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("captchaDialog");
        assertNotNull("no captcha shown", dialog);
        return dialog;
    }

    /** Drags the captcha's piece by the given distance from the left edge and lets go. */
    static void slide(DialogFragment captchaDialog, boolean toTheGap) {
        Captcha captcha = captchaDialog.getDialog().findViewById(R.id.dialog_captcha_view);
        // An unlaid view has zero width under Robolectric; measuring and laying it out at 600 by
        // 400 gives it a size before its private fields are read.
        if (captcha.getWidth() == 0) {
            captcha.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            captcha.layout(0, 0, 600, 400);
        }
        int gapLeft = ReflectionHelpers.getField(captcha, "gapLeft");
        int blockSize = ReflectionHelpers.getField(captcha, "blockSize");
        int trackTop = ReflectionHelpers.getField(captcha, "trackTop");
        int trackHeight = ReflectionHelpers.getField(captcha, "trackHeight");
        // A wrong drag always misses by one block: with gapLeft 300 and blockSize 80, 300 > 160 so
        // the distance is 220; with gapLeft 120 it is 200.
        float distance = toTheGap ? gapLeft : gapLeft > 2 * blockSize ? gapLeft - blockSize : gapLeft + blockSize;
        // The drag starts at the middle of the first block, on the vertical centre of the track.
        float y = trackTop + trackHeight / 2f;
        float x = blockSize / 2f;
        // All four events share one down time so they read as one gesture; the move comes in two
        // steps with a half-way point.
        long down = SystemClock.uptimeMillis();
        touch(captcha, down, MotionEvent.ACTION_DOWN, x, y);
        touch(captcha, down, MotionEvent.ACTION_MOVE, x + distance / 2, y);
        touch(captcha, down, MotionEvent.ACTION_MOVE, x + distance, y);
        touch(captcha, down, MotionEvent.ACTION_UP, x + distance, y);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // The event is recycled after dispatch and not touched again.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * On the avatar page: taps the avatar, answers the picker with a new photo and lets the crop
     * screen crop it, as the host's gallery and the crop screen would. Returns the cropped file.
     */
    static File pickAvatar(FragmentActivity register) throws IOException {
        // click also runs the main looper for 300 ms, so the picker request is usually already
        // queued when nextStarted polls.
        click(register, R.id.fragment_register_avatar_view);
        Intent pick = TestHost.nextStarted(2000);
        assertNotNull("no picker opened", pick);
        File photo = new File(register.getCacheDir(), "me.png");
        // A solid blue PNG is written to the activity's cache directory so the picker result can
        // carry a plain file URI.
        Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's request is answered with RESULT_OK and the photo's URI, as a gallery app
        // would answer it.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = TestHost.nextStarted(2000);
        // Only create() is run on the crop screen; whatever result code and intent it has set by
        // then are handed back to the register activity.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadowOf(register).receiveResult(crop, shadowOf(cropper).getResultCode(), cropped);
        ShadowLooper.idleMainLooper();
        // UCrop.getOutput reads the output URI from the result intent; its path is the cropped
        // file.
        return new File(UCrop.getOutput(cropped).getPath());
    }
}
