package com.s.video.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.s.video.library.manager.AppUserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;

/** Steps the discovery, profile and safety job tests share: users of a kind, started screens, views by text. */
final class JobViews {
    private JobViews() {
    }

    static String id(JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    /** A backend user of a kind (state 4 anchor …) and VIP state, as the backend holds it. */
    static JsonObject user(BackendStandIn backend, String name, int gender, int state, int vipState) {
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
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(user.toString()));
        return user;
    }

    /** The next activity the app starts that is of the type (others started meanwhile are passed over). */
    static Intent started(Class<?> type) {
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
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? String.valueOf(intent.getData()) : info.activityInfo.name;
    }

    /** Starts the activity a deep link opens, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return TestHost.start((Class<T>) Class.forName(target(intent)), intent);
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        TestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000);
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for a shown TextView with the text under the root. */
    static TextView waitText(View root, String text) {
        TextView[] found = new TextView[1];
        TestHost.waitFor(() -> (found[0] = findText(root, text)) != null, 5000);
        if (found[0] == null) {
            throw new AssertionError("not shown: " + text);
        }
        return found[0];
    }

    static TextView findText(View view, String text) {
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
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Waits past the click guard (NoDoubleClickListener: 1 s). */
    static void pause() {
        TestHost.waitFor(() -> false, 1100);
    }
}
