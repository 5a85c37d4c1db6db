/*
 * Static helpers shared across the app's screens, most of them reaching the application through
 * App.mContext: throttled toasts, permission and location-setting checks, location label building,
 * delayed soft keyboard show and hide, file-to-Base64 encoding, resource lookups and push
 * notification handling. notifyClick reads push_key and push_url from a notification intent, maps
 * the key through PushEventEnum, records a statistics event through Tools and may open the URL
 * with an ACTION_VIEW intent. Both single-argument showToast overloads share lastToastTime, so a
 * toast from either one suppresses the other for two seconds. uploadAppStateMonitor starts
 * AppStateMonitorService, as a foreground service when the app is in the background on Android O
 * or later.
 */
package com.s.video.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.s.video.library.application.App;
import com.s.video.library.entity.PushEventEnum;
import com.s.video.library.entity.Result;
import com.s.video.library.service.AppStateMonitorService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Description: app界面集中管理类
 */
public class UIHelper {

    /**
     * Time in milliseconds of the last toast actually shown, shared by showToast(String) and
     * showToast(int); it starts at 0, so the first call always shows.
     */
    private static long lastToastTime = 0;

    private static long lastBellTime = 0;

    /**
     * 分用户提示错误信息
     */
    public static void showToast(Result result, String defaultMessage) {
        // With a null result the text comes from StringUtils.emptyFormat(); whenever the resulting
        // text is empty by StringUtils.isEmpty, defaultMessage is shown instead.
        String res = result != null ? result.getMessage(): StringUtils.emptyFormat();
        res = !StringUtils.isEmpty(res) ? res : defaultMessage;
        showToast(res);
    }

    /**
     * 提示错误信息，无信息时显示默认资源文字
     * @param entity
     * @param defaultMessageId
     */
    public static void showToast(Result entity, int defaultMessageId) {
        // Same fallback as the overload above, but the default is a string resource id, handed to
        // the int overload so Android resolves it.
        String res = entity != null ? entity.getMessage() : StringUtils.emptyFormat();
        if (!StringUtils.isEmpty(res)) {
            showToast(res);
        } else {
            showToast(defaultMessageId);
        }
    }

    /**
     * 显示Toast
     * @param res
     */
    public static void showToast(String res) {
        // A toast within 2000 ms of the last shown one is dropped, not queued; e.g. shown at
        // t=10000, a call at t=11500 is ignored and one at t=12001 shows. The timestamp is updated
        // only when a toast shows.
        if(System.currentTimeMillis() - lastToastTime > 2 * 1000){//两次弹Toast间隔至少2秒
            Toast.makeText(App.mContext, res, Toast.LENGTH_LONG).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    /**
     * 显示Toast
     * @param resId
     */
    public static void showToast(int resId) {
        // Uses the same throttle window as showToast(String), so the two overloads block each
        // other.
        if(System.currentTimeMillis() - lastToastTime > 2 * 1000){//两次弹Toast间隔至少2秒
            Toast.makeText(App.mContext, resId, Toast.LENGTH_LONG).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    /**
     * 判断会否有权限
     * @param context
     * @param perms
     * @return
     */
    public static boolean isHasPermission(Context context, String... perms) {
        // Returns true only if every listed permission is granted, checked against the application
        // context.
        return EasyPermissions.hasPermissions(context.getApplicationContext(), perms);
    }

    /**
     * 是否开启了手机位置定位
     * @param context
     * @return
     */
    public static boolean isLocationEnabled(Context context) {
        context = context.getApplicationContext();
        // From KitKat on, any LOCATION_MODE other than off counts as enabled, and a missing
        // setting counts as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Before KitKat, location counts as on when the allowed-providers list is non-empty.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !StringUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 返回定位的并行显示名称
     * @param country  国家名称
     * @param province 省份名称
     * @param city    城市名称
     * @return
     */
    public static String getLocationParallelStr(String country, String province, String city) {
        // Builds the label from finest to coarsest, skipping empty parts and adding ", " only
        // after something is already appended; e.g. ("China", "", "Beijing") gives "Beijing,
        // China".
        StringBuffer sb = new StringBuffer();
        if (!StringUtils.isEmpty(city)) {
            sb.append(!StringUtils.isEmpty(sb.toString())? ", " + city:city);
        }
        if (!StringUtils.isEmpty(province)) {
            sb.append(!StringUtils.isEmpty(sb.toString())? ", " + province:province);
        }
        if (!StringUtils.isEmpty(country)) {
            sb.append(!StringUtils.isEmpty(sb.toString())? ", " + country:country);
        }
        return sb.toString();
    }

    /**
     * 返回定位的串行显示名称(只显示第一个非空的那一层)
     * @param country  国家名称
     * @param province 省份名称
     * @param city    城市名称
     * @return
     */
    public static String getLocationSerialStr(String country, String province, String city) {
        StringBuffer sb = new StringBuffer();
        // The branches are exclusive, so sb is always empty when appending and no separator is
        // ever added; the result is the coarsest non-empty level, e.g. ("", "Guangdong",
        // "Shenzhen") gives "Guangdong", and all-empty input gives an empty string.
        if (!StringUtils.isEmpty(country)) {
            sb.append(!StringUtils.isEmpty(sb.toString())? ", " + country:country);
        }else if (!StringUtils.isEmpty(province)) {
            sb.append(!StringUtils.isEmpty(sb.toString())? ", " + province:province);
        }else if (!StringUtils.isEmpty(city)) {
            sb.append(!StringUtils.isEmpty(sb.toString())? ", " + city:city);
        }
        return sb.toString();
    }

    /**
     * 打开软件盘
     */
    public static void showKeyBoard(final View view) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread; the InputMethodManager call runs 300 ms later, posted
        // again through the view's own queue.
        view.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(view, 0);
                    }
                });
            }
        }, 300);
    }

    /**
     * 关闭软件盘
     */
    public static void hideKeyBoard(final View view) {
        // Same 300 ms delay and view post as showKeyBoard; hiding uses the view's window token,
        // which exists only while the view is attached to a window.
        view.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            }
        }, 300);
    }

    /**
     * file to base64
     * @param path 文件地址
     * @return
     */
    public static String fileToBase64(String path) {
        // Stays null on any failure, such as a missing file, so callers get null rather than an
        // exception.
        String base64 = null;
        InputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            // The buffer is sized by available() and read once; only the length bytes actually
            // read are encoded, and Base64.DEFAULT inserts line breaks in long output.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (Exception e) {
            log("File to base64 error:" + e.getMessage());
        } finally {
            // in is null only when opening the file failed; otherwise the stream is closed whether
            // or not the read succeeded.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log("Close input stream error:" + e.getMessage());
                }
            }
        }
        return base64;
    }

    /**
     * These resource lookups go through App.mContext, so they need no Activity but do need the
     * application context to be set.
     */
    public static String getString(int resId, Object... format) {
        return App.mContext.getString(resId, format);
    }

    public static String getString(int resId) {
        return App.mContext.getString(resId);
    }

    public static int getInteger(int resId) {
        return App.mContext.getResources().getInteger(resId);
    }

    public static String[] getStringArray(int resId) {
        return App.mContext.getResources().getStringArray(resId);
    }

    public static int getDimensionPixelOffset(int id) {
        return App.mContext.getResources().getDimensionPixelOffset(id);
    }

    /**
     * 推送通知点击事件
     *
     * @param data
     */
    public static void clickPushEventForUri(String data) {
        try {
            // Expects a URI whose callPath query parameter is an integer, e.g. "...?callPath=3"
            // gives entrance Tools.getEntrance(3); any failure, including a null data string or a
            // missing or non-numeric callPath, skips the event silently.
            Uri uri = Uri.parse(data);
            String callPath = uri.getQueryParameter("callPath");
            int path = Integer.parseInt(callPath);

            Map<String, Object> map = new HashMap<>();
            map.put("entrance", Tools.getEntrance(path));
            map.put("callPath", callPath);
            Tools.statisticsEvent("Click_Push", map);
        }catch (Exception e){
        }
    }

    /**
     * 推送通知点击事件
     *
     * @param pushKey
     */
    public static void clickPushEvent(String pushKey, String groupName) {
        // Records Click_Push with the raw push key as entrance; groupName is added only when
        // non-empty.
        Map<String, Object> map = new HashMap<>();
        map.put("entrance", pushKey);
        if(!StringUtils.isEmpty(groupName)) {
            map.put("groupName", groupName);
        }
        Tools.statisticsEvent("Click_Push", map);
    }

    /**
     * 闺蜜H5页面点击事件
     *
     */
    private static void clickBloomerH5PageEvent(String groupName) {
        // Records Bloomer_h5_page with a fixed click_link entrance; activity_name is put even when
        // groupName is null.
        Map<String, Object> map = new HashMap<>();
        map.put("entrance", "click_link");
        map.put("activity_name", groupName);
        Tools.statisticsEvent("Bloomer_h5_page", map);
    }

    /**
     * 消息推送，点击跳转
     *
     * @param intent
     * @param activity
     */
    public static void notifyClick(Intent intent, Activity activity) {
        // Returns at once for a null intent; empty push keys and keys that PushEventEnum.keyOf
        // maps to null are ignored.
        if (intent == null) {
            return;
        }
        try {
            String pushKey = intent.getStringExtra("push_key");
            String pushUrl = intent.getStringExtra("push_url");
            if (!StringUtils.isEmpty(pushKey)) {
                PushEventEnum event = PushEventEnum.keyOf(pushKey);
                if(event != null){
                    String groupName = null;
                    switch (event) {
                        // Web-page pushes need a push_url; they record the H5 page event with the
                        // intent's groupName, then open the URL in whatever app handles
                        // ACTION_VIEW.
                        case You_Like_Anchor:
                        case Back_Recommend:
                        case Consume_With_Anchor:
                        case Big_R_To_Anchor:
                        case Big_R_Online:
                        case LIKE:
                        case Web:
                            if (StringUtils.isEmpty(pushUrl)) {
                                return;
                            }
                            groupName = intent.getStringExtra("groupName");
                            Intent uIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl));
                            UIHelper.clickBloomerH5PageEvent(groupName);
                            activity.startActivity(uIntent);
                            break;
                        // Call-style pushes carry callPath in the URL, which clickPushEventForUri
                        // parses for the statistics event before the URL is opened; a missing URL
                        // ends handling without any event.
                        case VEST_CALL:
                        case Live_Video_Push_Call:
                        case Charge_Then_Push:
                        case Anchor_Fake_Push:
                        case Auto_Call:
                        case Quality_Fake_Call:
                        case Sufficient_balance:
                            if (StringUtils.isEmpty(pushUrl)) {
                                return;
                            }
                            Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl));
                            clickPushEventForUri(pushUrl);
                            activity.startActivity(callIntent);
                            break;
                        // Custom pushes open nothing and are recorded only when they carry a
                        // groupName.
                        case Custom_PUSH:
                            groupName = intent.getStringExtra("groupName");
                            if(!StringUtils.isEmpty(groupName)) {
                                clickPushEvent(pushKey, groupName);
                            }
                            break;
                        // All other keys are only recorded; groupName is still null here, so
                        // clickPushEvent omits it.
                        default:
                            clickPushEvent(pushKey, groupName);
                    }
                }
            }
        } catch (Exception e) {
            // Failures such as ActivityNotFoundException from startActivity end up here and are
            // passed to log.
            log("推送通知事件失败了:" + e.getMessage());
        }
    }

    public static void uploadAppStateMonitor(boolean foregroundFlag) {
        Intent service = new Intent(App.mContext, AppStateMonitorService.class);
        service.putExtra("foregroundFlag", foregroundFlag);
        service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // startService is used when the app is in the foreground or below Android O; otherwise
        // startForegroundService is required, because background apps on O and later cannot start
        // services directly.
        if (Tools.isAppOnForeground(App.mContext) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            App.mContext.startService(service);
        } else {
            App.mContext.startForegroundService(service);
        }
    }

    public static void log(String msg) {
    }
}
