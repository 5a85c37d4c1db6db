/*
 * Runs several app phones in one Robolectric process by tracking, per Device, its user detail, its
 * AgoraEngineManager and the activities opened for it. Using a device swaps these into the
 * process-wide user, the static AgoraEngineManager instance and the EventBus registrations.
 * install() must come first: it clears the device list and routes every RTM and RTC event through
 * runAs, which finds the device owning the client or engine by identity and makes it current while
 * the event runs. start() launches the app for a user as a new device, open() and openResolved()
 * add screens to the current device, and uninstall() releases every engine and restores direct
 * dispatch. The remaining helpers wait for started activities, read backend calls, and find texts,
 * rows and dialogs on screens.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.manager.AgoraEngineManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmClient;

/**
 * Several phones in one test process: each Device is one app user with what the app keeps once per
 * process (the signed-in user, AgoraEngineManager with its RTM client and RTC engine, the screens
 * on the EventBus). The Agora stand-ins run every event of a client or engine with its device made
 * current, so the app code of each phone only ever sees its own user.
 */
final class Devices {
    private Devices() {
    }

    static final class Device {
        final JsonObject user;
        /**
         * Set from the saved JSON before launch, then replaced by the app's own user detail once
         * MainActivity has started.
         */
        UserDetailInfo detail;
        /**
         * Null until start() has seen MainActivity start; the dispatchers never match a device
         * whose agora is still null.
         */
        AgoraEngineManager agora;
        /**
         * Activities opened for this device; use() registers them on the EventBus only while the
         * device is current.
         */
        final List<Activity> screens = new ArrayList<>();

        Device(JsonObject user) {
            this.user = user;
        }

        /**
         * Read from the JSON on each call; throws if userInfo.userId is missing.
         */
        String userId() {
            return user.getAsJsonObject("userInfo").get("userId").getAsString();
        }
    }

    /**
     * Devices in start order; the dispatchers take the first whose client or engine is the
     * event's.
     */
    private static final List<Device> DEVICES = new ArrayList<>();
    private static Device current;

    static void install() {
        animationsOff();
        DEVICES.clear();
        current = null;
        // Clients and engines are matched by identity; an event whose owner is not found runs on
        // whichever device is current.
        RtmClient.dispatcher = (client, event) -> runAs(find(d -> d.agora != null && d.agora.getmRtmClient() == client), event);
        RtcEngine.dispatcher = (engine, event) -> runAs(find(d -> d.agora != null && d.agora.getmRtcEngine() == engine), event);
    }

    /** The phones' "animator duration scale" developer setting at off: animations jump to their end. */
    private static void animationsOff() {
        try {
            // Called by reflection with a scale of 0; the scale is process-wide, so it holds for
            // every device.
            android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void uninstall() {
        // Direct dispatch is restored before engines are released, so events fired during release
        // run without switching devices.
        RtmClient.dispatcher = (client, event) -> event.run();
        RtcEngine.dispatcher = (engine, event) -> event.run();
        for (Device device : DEVICES) {
            if (device.agora != null) {
                device.agora.release();
            }
        }
        // Clears the static instance so the next start() does not find this test's manager there.
        setAgora(null);
        DEVICES.clear();
        current = null;
    }

    private static Device find(java.util.function.Predicate<Device> test) {
        for (Device device : DEVICES) {
            if (test.test(device)) {
                return device;
            }
        }
        return null;
    }

    private static void runAs(Device device, Runnable event) {
        Device before = current;
        // No owner, or the owner is already current: the event runs as is, and nested events stay
        // on the same device.
        if (device == null || device == before) {
            event.run();
            return;
        }
        use(device);
        try {
            event.run();
        } finally {
            // Restored even when the event throws, so the test keeps acting for the device it was
            // on.
            use(before);
        }
    }

    /** Makes the device's phone the one the app code runs on. */
    static void use(Device device) {
        current = device;
        // Every device shares the one AppUserManager, so its user is switched here.
        AppUserManager.Instance().setUserDetailInfo(device.detail);
        setAgora(device.agora);
        // Other devices' screens are unregistered first, so posts made while this device is
        // current reach only its own screens.
        for (Device other : DEVICES) {
            if (other != device) {
                for (Activity screen : other.screens) {
                    EventBusManager.Instance().unregister(screen);
                }
            }
        }
        for (Activity screen : device.screens) {
            // Destroyed screens stay in the list but are never registered again.
            if (!screen.isDestroyed()) {
                EventBusManager.Instance().register(screen);
            }
        }
    }

    private static void setAgora(AgoraEngineManager agora) {
        try {
            Field field = AgoraEngineManager.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, agora);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A phone of the user, started as the app starts with a saved session: LauncherActivity signs the
     * user in with the backend, connects IM and logs in to RTM, then opens MainActivity.
     */
    static Device start(BackendStandIn backend, JsonObject user) {
        Device device = new Device(user);
        // The previous device's screens stop receiving events, so the new phone's launch cannot
        // update them.
        if (current != null) {
            for (Activity screen : current.screens) {
                EventBusManager.Instance().unregister(screen);
            }
        }
        DEVICES.add(device);
        current = device;
        // Emptied so the manager read after launch belongs to this device rather than the previous
        // one.
        setAgora(null);
        device.detail = AppUserManager.Instance().getUserDetailInfo(user.toString());
        // The saved session the launcher reads to sign in as this user.
        AppUserManager.Instance().setUserDetailInfo(device.detail);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TestHost.start(LauncherActivity.class, launch);
        // Up to 10 s for MainActivity's start intent; other activities started meanwhile are
        // discarded.
        assertNotNull(started(MainActivity.class, 10000));
        device.agora = AgoraEngineManager.Instance();
        // Re-read because signing in may have replaced the user detail.
        device.detail = AppUserManager.Instance().getUserDetailInfo();
        // Passes only if, within 5 s, the last token request came from this device's user.
        assertTrue(TestHost.waitFor(() -> called(backend, "api/communication/real_time_message/token/get", device), 5000));
        settle();
        return device;
    }

    /** Starts a screen on the current device. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume to a visible state before
        // it is recorded on the current device.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        current.screens.add(screen);
        return screen;
    }

    /** Starts the activity that answers an intent the app sent (deep links through the manifest). */
    static Activity openResolved(Intent intent) {
        assertNotNull("nothing was started", intent);
        String name;
        // Explicit intents name their class; implicit ones such as deep links are resolved through
        // the manifest's intent filters.
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity answers " + intent.getData(), info);
            name = info.activityInfo.name;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            return open(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** True when the last call of the path came from the device's user. */
    static boolean called(BackendStandIn backend, String path, Device device) {
        BackendStandIn.Call call = backend.lastCall(path);
        // Only the last call of the path counts, so a later call by another device makes this
        // false; a call without a user is false too.
        return call != null && call.user != null && device.userId().equals(call.userId());
    }

    /** How many calls of the path were made so far. */
    static int count(BackendStandIn backend, String path) {
        int n = 0;
        // All recorded calls, not only recent ones; take a count before an action and compare it
        // after.
        for (String p : backend.calledPaths()) {
            if (p.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /** Taps a view again: its NoDoubleClickListener lets a tap through one second after the last one. */
    static void tapAgain(View view) {
        try {
            // Sleeps on the wall clock: 1100 ms clears the one-second window with 100 ms to spare.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
    }

    /** Lets answers and posted events run for a short while. */
    static void settle() {
        // The condition never holds, so this always waits the full 300 ms.
        TestHost.waitFor(() -> false, 300);
    }

    /** Advances the main looper's clock (timers). */
    static void idleFor(long amount, TimeUnit unit) {
        // Runs every main-looper task due within the amount, moving the looper clock forward by
        // it.
        ShadowLooper.idleMainLooper(amount, unit);
    }

    /** Every text shown under a view, list rows included. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are INVISIBLE or GONE are skipped together with their children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                // A RecyclerView binds rows only during layout, so it is measured and laid out at
                // 1080 by 4000 pixels; rows past 4000 pixels are not bound and their texts are
                // missed.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 4000);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The row (or view) under root that shows the text, for a tap. */
    static View viewWithText(View root, String text) {
        if (root instanceof RecyclerView) {
            // Called only to lay the list out so its rows exist; the texts are thrown away.
            texts(root);
        }
        // Exact, whole-text match; the search is depth-first and the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    // Inside a list, the row (the list's direct child) is returned instead of the
                    // matching text view, so the tap goes to the row.
                    return group instanceof RecyclerView ? group.getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /** The dialog fragment shown on the screen under the tag, or null. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(Activity screen, String tag) {
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment found by tag but not added counts as absent; the cast is unchecked, so asking
        // for the wrong type fails at the caller.
        return fragment != null && fragment.isAdded() ? (T) fragment : null;
    }

    /** Waits for the app to start an activity of the type (others started meanwhile are passed over). */
    static Intent started(Class<? extends Activity> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Polls in 200 ms slices; intents of other types, and implicit ones with no component,
            // are consumed and dropped.
            Intent next = TestHost.nextStarted(200);
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Null once millis have passed with no match.
        return null;
    }

    /** The next activity the app started, without starting it. */
    static Intent nextIntent() {
        // Takes the intent off Robolectric's list of started activities, so each call returns the
        // next one, and null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
