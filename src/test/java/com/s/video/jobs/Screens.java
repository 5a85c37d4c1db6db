/*
 * Helpers that read what a screen shows: they gather its visible text, find a TextView by exact
 * text and look up a dialog fragment by tag. They also reset the app's toast timer and wait past
 * its double-tap guard. text and withText walk the view tree depth-first and skip any view that is
 * not VISIBLE, together with everything under it.
 */
package com.s.video.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test host: reading what a screen shows. */
final class Screens {
    /**
     * Only static helpers; no instances.
     */
    private Screens() {
    }

    /** Forgets the app's last toast time (static, kept between tests), so the next toast shows. */
    static void resetToasts() {
        // Sets the static field to 0 by reflection, so the time since the last toast reads as
        // large.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.s.video.library.utils.UIHelper.class, "lastToastTime", 0L);
    }

    /** Lets the app's double-tap guard (1 s) pass before the same control is tapped again. */
    static void pause() {
        // The condition is never true, so this always waits the full 1100 ms, 100 ms past the 1 s
        // guard.
        TestHost.waitFor(() -> false, 1100);
    }

    /** Every shown text under a view, joined by newlines. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The first shown view whose text is this text, or null. */
    static TextView withText(View view, String text) {
        // A view that is GONE or INVISIBLE hides its children too, so a match under it is not
        // returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters with the CharSequence, so styled text matches when its
        // characters are the same.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A dialog fragment the activity shows under this tag, or null. */
    static androidx.fragment.app.DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        // Null when no fragment carries the tag.
        return (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and EditTexts are TextViews too, so their text is included. An empty
            // TextView still adds a blank line.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
