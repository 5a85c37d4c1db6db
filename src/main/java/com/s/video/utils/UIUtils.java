/*
 * Gives app-wide access to resources, locale, dp/px conversion, main-thread dispatch and a flexbox
 * setup for RecyclerView through one shared instance. The instance is created when UIUtils
 * initializes INSTANCE from the Inner holder. Its constructor reads App.mContext, so that context
 * must be set before first use. The constructor caches the resources, the package name, a Handler
 * on the main looper and that looper's thread id. post uses the thread id to decide between
 * running a task inline and queuing it.
 */
package com.s.video.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxItemDecoration;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;

import java.util.Locale;

@SuppressWarnings("all")
public class UIUtils {
    static class Inner{
        static UIUtils instance = new UIUtils();
    }
    public static UIUtils INSTANCE = Inner.instance;

    Handler mainHandler;
    Long mainThreadId;
    private Context context;
    Resources resources;
    String packageName;

    private UIUtils() {
        context = App.mContext;
        resources = context.getResources();
        packageName = context.getPackageName();
        mainHandler = new Handler(Looper.getMainLooper());
        // Stored as a boxed Long; the comparison in post unboxes it, so it compares numbers rather
        // than object identity.
        mainThreadId = mainHandler.getLooper().getThread().getId();
    }

    public String getString(@StringRes int id) {
        return resources.getString(id);
    }

    public String[] getStringArray(@ArrayRes int id) {
        return resources.getStringArray(id);
    }

    public String getString(@StringRes int id, Object... formatArgs) {
        return resources.getString(id, formatArgs);
    }

    @ColorInt
    public int getCompatColor(@ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    public Drawable getCompatDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public Locale getCurrentLanguage() {
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later this takes the first entry of the user's locale preference list.
            currentLocale = LocaleList.getDefault().get(0);
        } else {
            currentLocale = Locale.getDefault();
        }
        return currentLocale;

    }

    /**
     * Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28 px, and px2dip maps 28 px to 10.18 + 0.5, truncated to 10.
     */
    public int dip2px(int dp) {
        float scale = resources.getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public int px2dip(int px) {
        float scale = resources.getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public void post(Runnable runnable) {

        // On the main thread the task runs at once, before post returns; from any other thread it
        // is queued on the main looper.
        if (Thread.currentThread().getId() == mainThreadId) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }


    public void postDelayed(Runnable runnable, long delayMillis) {
        // Always queued, even when called on the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }


    public void bindFlexLayout(RecyclerView recyclerView, RecyclerView.Adapter adapter,
                               int justifyContent){
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(recyclerView.getContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(justifyContent);
        recyclerView.setLayoutManager(layoutManager);

        FlexboxItemDecoration decor = new FlexboxItemDecoration(recyclerView.getContext());
        decor.setDrawable(recyclerView.getContext().getDrawable(R.drawable.bg_flex_divider));
        recyclerView.addItemDecoration(decor);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is off, so the list scrolls together with its scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }
}
