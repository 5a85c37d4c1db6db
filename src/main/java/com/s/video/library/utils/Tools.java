package com.s.video.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.View;

import com.google.gson.Gson;
import com.s.video.library.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.MediaInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.AppsFlyerStatisticsManager;
import com.s.video.library.manager.FirebaseStatisticsManager;
import com.s.video.library.manager.ThinkingStatisticsManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Tools {

    /**
     * Parses strTime with a pattern-only SimpleDateFormat, so the text is read in the device's
     * default zone and locale. Empty input and text that does not match the pattern both give null
     * rather than an exception.
     */
    public static Date getDate(String strTime, String format) {
        if (TextUtils.isEmpty(strTime)) {
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            return formatter.parse(strTime);
        } catch (ParseException e) {

        }
        return null;
    }

    /**
     * Treats oldStr as a Los Angeles wall-clock time and returns the same instant as device-local
     * wall-clock text in the same pattern. For example, with the device at UTC+8 and Los Angeles
     * at UTC-8, status is -16h and the time moves forward 16 hours, so 10:00:00 becomes 02:00:00
     * on the next day.
     */
    public static String transformTime(String oldStr, String format) {

        TimeZone localTz = TimeZone.getDefault();

        Date date = getDate(oldStr, format);
        TimeZone originTimeZone = TimeZone.getTimeZone("America/Los_Angeles");

        if (date != null) {
            // Both offsets are taken at the parsed instant, so daylight saving on either side is
            // applied for that moment and not for the current time.
            int status = originTimeZone.getOffset(date.getTime()) - localTz.getOffset(date.getTime());
            date = new Date(date.getTime() - status);
            return getDateStr(date, format);
        }
        // Gives null for empty input and for text that cannot be parsed.
        return null;
    }

    /**
     * Uses the same Los Angeles-to-local shift as transformTime(String, String) but returns epoch
     * millis. A value of 0 means the input was empty or could not be parsed, so callers cannot
     * tell that case apart from the epoch itself.
     */
    public static long transformLongTime(String oldStr, String format) {

        TimeZone localTz = TimeZone.getDefault();


        Date date = getDate(oldStr, format);
        TimeZone originTimeZone = TimeZone.getTimeZone("America/Los_Angeles");
        if (date != null) {
            int status = originTimeZone.getOffset(date.getTime()) - localTz.getOffset(date.getTime());
            date = new Date(date.getTime() - status);

            return date.getTime();

        }
        return 0;

    }

    /**
     * Formats the current moment as it reads on a Los Angeles wall clock. With the device at UTC+8
     * and 20:00 local, status is +16h, so the result shows 04:00.
     */
    public static String getDateZoneStr(String format) {
        TimeZone originTimeZone = TimeZone.getTimeZone("America/Los_Angeles");
        //获取当前时区对象
        TimeZone localTz = TimeZone.getDefault();

        Date date = new Date();
        // The subtraction runs in the opposite direction from transformTime, local minus Los
        // Angeles, because here the conversion goes from local to Los Angeles.
        int status = localTz.getOffset(date.getTime()) - originTimeZone.getOffset(date.getTime());
        date = new Date(date.getTime() - status);
        return getDateStr(date, format);
    }

    /**
     * Returns millis that, when formatted in the device zone, show the current Los Angeles
     * wall-clock time. The result is not the true current epoch unless both zones share an offset.
     */
    public static long getDateZoneStr() {
        //获取美国西部时间时区对象
        TimeZone originTimeZone = TimeZone.getTimeZone("America/Los_Angeles");
        //获取当前时区对象
        TimeZone localTz = TimeZone.getDefault();

        Date date = new Date();
        int status = localTz.getOffset(date.getTime()) - originTimeZone.getOffset(date.getTime());
        date = new Date(date.getTime() - status);
        return date.getTime();
    }

    /**
     * Shorthand for the Los Angeles-to-local conversion with the app's usual "MM-dd-yyyy HH:mm:ss"
     * pattern.
     */
    public static String transformTime(String strTime) {
        return transformTime(strTime, "MM-dd-yyyy HH:mm:ss");
    }

    /**
     * Formats epoch millis in the device zone without any zone shift.
     */
    public static String transformTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        return formatter.format(date);
    }

    public static String getDateStr(Date date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    public static String getDateStr(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date());
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For example,
     * 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(float dipValue) {
        return (int) (dipValue * App.mContext.getResources().getDisplayMetrics().density + 0.5f);

    }

    //获取当前进程名
    public static String getCurProcessName() {
        // Finds this process's name by matching its pid against ActivityManager's running process
        // list. It returns null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) App.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    //获取本地共享参数存储
    public static SharedPreferences getDataSp() {
        // Every preference helper below opens this single file. MODE_MULTI_PROCESS is added so
        // that other processes reading the same file get a reload of its contents.
        return App.mContext.getSharedPreferences("bloomer", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static boolean updateDataSp(String name, String value) {
        SharedPreferences sp = getDataSp();
        SharedPreferences.Editor editor = sp.edit();
        // commit() writes synchronously and returns whether the write succeeded, and that result
        // is passed straight back to the caller.
        return editor.putString(name, value).commit();
    }

    /**
     * Puts every map entry into one editor and commits once, so all the keys land in a single
     * write.
     */
    public static boolean updateDataSp(HashMap<String, String> params) {
        SharedPreferences sp = getDataSp();
        SharedPreferences.Editor editor = sp.edit();
        Set<String> keys = params.keySet();

        for (String key : keys) {
            editor.putString(key, params.get(key));
        }
        return editor.commit();
    }

    public static Map<String, ?> getDataParams() {
        SharedPreferences sp = getDataSp();
        return sp.getAll();
    }

    public static String getDataParam(String name) {
        SharedPreferences sp = getDataSp();
        // Returns null when the key is absent, because null is the default passed to getString.
        return sp.getString(name, null);
    }

    public static String getDataParam(String name, String defaultVal) {
        SharedPreferences sp = getDataSp();
        return sp.getString(name, defaultVal);
    }

    public static boolean clearDataSp() {
        SharedPreferences sp = getDataSp();
        SharedPreferences.Editor editor = sp.edit();
        return editor.clear().commit();
    }

    public static boolean removeDataSp(String name) {
        SharedPreferences sp = getDataSp();
        SharedPreferences.Editor editor = sp.edit();
        return editor.remove(name).commit();
    }

    /**
     * A missing or empty value reads as 0. A stored value that is not a valid long makes
     * Long.parseLong throw NumberFormatException.
     */
    public static long getLongData(String key) {
        String value = Tools.getDataParam(key);
        if (StringUtils.isEmpty(value)) {
            return 0;
        }
        return Long.parseLong(value);
    }

    /**
     * Works like getLongData but with Integer.parseInt, so a stored value outside the int range or
     * one that is not numeric throws.
     */
    public static int getIntData(String key) {
        String value = Tools.getDataParam(key);
        if (StringUtils.isEmpty(value)) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    public static boolean getBooleanData(String key) {
        // An absent key defaults to the string "false". Boolean.parseBoolean is true only for
        // "true" in any letter case, so any other stored text also reads as false.
        String value = Tools.getDataParam(key, Boolean.FALSE.toString());

        return Boolean.parseBoolean(value);
    }

    public static boolean getBooleanData(String key, boolean value) {
        String sValue = Tools.getDataParam(key, String.valueOf(value));

        return Boolean.parseBoolean(sValue);
    }

    /**
     * Hashes the platform-default-charset bytes of the input and returns lowercase hex. Null input
     * and a missing MD5 provider both give null.
     */
    public static String md5(String md5) {
        try {
            if (md5 != null) {
                java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
                md.update(md5.getBytes());
                md5 = new BigInteger(1, md.digest()).toString(16);
                // BigInteger.toString(16) drops leading zero digits, so one "0" is put in front
                // when the hex string is shorter than 32 characters.
                if (md5.length() < 32) {
                    return "0" + md5;
                }
                return md5;
            }
        } catch (NoSuchAlgorithmException e) {

        }
        return null;
    }

    // 将 FileProvider Uri 转换成路径
    private static String getFPUriToPath(Uri uri) {
        // Removes the first path segment, which is the FileProvider root name, then decodes the
        // rest and roots it at the file-system separator. For example, an encoded path of
        // "/root/dir/a.jpg" becomes "/dir/a.jpg".
        String path = uri.getEncodedPath();
        final String photoPath = Uri.decode(path.substring(path.indexOf('/', 1) + 1));
        File file = new File(File.separator, photoPath);
        return file.getAbsolutePath();
    }

    // 将uri转换成路径
    public static String getPathForUri(Uri uri) {
        // Tries three routes in order: a URI from this app's own FileProvider authority is decoded
        // from its path, other URIs go through a MediaStore DATA query, and FileUtils.getFilePath
        // is the fallback when that query returns nothing.
        String filePath;
        final String packageName = App.mContext.getPackageName();
        final String authority = packageName + ".FileProvider";
        // The authority must equal exactly the package name plus ".FileProvider", so a URI from
        // any other provider authority takes the query route.
        if (authority.equals(uri.getAuthority())) {
            filePath = getFPUriToPath(uri);
        } else {
            filePath = getPath(App.mContext.getContentResolver(), uri);
            if (TextUtils.isEmpty(filePath)) {
                MediaInfo mediaInfo = FileUtils.getFilePath(App.mContext, uri);
                if (mediaInfo != null) {
                    filePath = mediaInfo.getFilePath();
                }
            }
        }
        return filePath;
    }

    // contentResolver Uri 转换成路径
    public static String getPath(ContentResolver resolver, Uri uri) {
        String filePath = null;
        if (uri == null) {
            return null;
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            filePath = uri.getPath();
        }

        return filePath;
    }

    /**
     * Turns HTML into a Spanned and, for each link span, lays a custom ClickableSpan over the same
     * range. Empty input gives null.
     */
    public static CharSequence getClickableHtml(String html, boolean isClick) {
        if (StringUtils.isEmpty(html)) {
            return null;
        }

        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // Only URLSpan instances produced by Html.fromHtml are handled; other markup keeps its
        // styling untouched.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);

        for (final URLSpan span : urls) {
            int start = clickableHtmlBuilder.getSpanStart(span);
            int end = clickableHtmlBuilder.getSpanEnd(span);
            int flags = clickableHtmlBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // The page title comes from the lab_detail string resource, and the link
                    // target is the URL of the span that was clicked.
                    WebInfo info = new WebInfo(UIHelper.getString(R.string.lab_detail), span.getURL());

                    // The deep link uses the application's process name as the host, so it reaches
                    // the "TurntableWeb/params" route inside this app with the WebInfo passed as
                    // JSON in the webInfoJson query parameter.
                    Uri.Builder uriBuilder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                            .buildUpon().appendPath("TurntableWeb").appendPath("params".toLowerCase(Locale.US));

                    uriBuilder.appendQueryParameter("webInfoJson", new Gson().toJson(info));
                    Uri uri = uriBuilder.build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context and not from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }

            };

            // The ClickableSpan is laid over the URLSpan's range with the same flags, and the
            // URLSpan is removed when clicking is enabled. A click opens the in-app web page
            // through the deep link built above.
            if (isClick) {
                clickableHtmlBuilder.removeSpan(span);
            }
            clickableHtmlBuilder.setSpan(isClick ? clickable : null, start, end, flags);
        }

        return clickableHtmlBuilder;
    }

    /**
     * Checks whether the text after the last dot starts with "gif", ignoring case. A trailing
     * query also passes: "a.GIF?x=1" gives "gif?x=1", which is true. Empty text, or text with no
     * dot, gives false.
     */
    public static boolean isGif(String bgType) {
        if (!StringUtils.isEmpty(bgType)) {
            int index = bgType.lastIndexOf(".");//最后一个.
            if (index != -1) {
                String type = bgType.substring(index + 1).toLowerCase();
                if (type.startsWith("gif")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expects "MM-dd-yyyy". On API 26 and above it returns whole years from Period.between. If
     * parsing fails there, it logs and falls through to the Calendar path below.
     */
    public static int getAgeByBirth(String birthday) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocalDate date = LocalDate.from(DateTimeFormatter.ofPattern("MM-dd-yyyy").parse(birthday));
                Period period = Period.between(date, LocalDate.now());

                return period.getYears();
            }
        } catch (Exception e) {
            UIHelper.log("日期生日转换失败:" + e.getMessage());
        }

        // The Calendar path is used below API 26 or after a java.time parse failure. It returns 0
        // for a birthday after now or for unparseable text.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");

        try {

            Date nowDate = sdf.parse(birthday);
            Calendar currentTime = Calendar.getInstance();
            Date nowDate1 = new Date();
            currentTime.setTime(nowDate1);
            Calendar birthDay = Calendar.getInstance();
            birthDay.setTime(nowDate);

            if (birthDay.after(currentTime)) {
                return 0;
            }

            int yearNow = currentTime.get(Calendar.YEAR);
            int yearBirth = birthDay.get(Calendar.YEAR);

            // This path takes the difference of calendar years alone, so month and day do not
            // change the result here.
            return yearNow - yearBirth;

        } catch (Exception e) {

        }

        return 0;
    }

    public static boolean isNotFindUserDetail(String receiverId) {
        // Returns true when the id is listed in the system_user_ids array resource. The check is
        // an exact string match, and a null id is simply not found in the list.
        String[] ids = App.mContext.getResources().getStringArray(R.array.system_user_ids);
        return Arrays.asList(ids).contains(receiverId);
    }

    /**
     * Takes a duration in seconds. Once a day or more has passed, the days are folded into the
     * hour field instead of being shown on their own. Examples: 90061 gives days=1, hour=1, so
     * hour becomes 25 and the text is "25:01:01"; 3725 gives "01:02:05"; 65 gives "01:05"; 5 gives
     * "00:05".
     */
    public static String formatDateTime(long time) {

        long days = time / (3600 * 24);
        long hour = time % (3600 * 24) / 3600;
        long minute = time % 3600 / 60;
        long second = time % 60;

        // Each field is padded to two digits only below 10, so hour counts of 100 or more print
        // three digits.
        if (days > 0) {
            hour = days * 24 + hour;
            return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? ("0" + second) : second);
        }

        if (hour > 0) {
            return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? ("0" + second) : second);
        } else if (minute > 0) {
            return (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? ("0" + second) : second);
        } else {
            return "00:" + (second < 10 ? "0" + second : second);
        }
    }

    /**
     * Adds the signed-in user's id so that each account gets its own cache entry, for example
     * "gift" becomes "gift_<userId>". When no user detail is loaded, the bare key is returned.
     */
    public static String getCacheKey(String keyName) {
        UserDetailInfo mUserDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        if (mUserDetailInfo == null) {
            return keyName;
        } else {
            return keyName + "_" + mUserDetailInfo.getUserInfo().getUserId();
        }
    }

    /**
     * Reports a purchase under "af_purchase" to the AppsFlyer manager and "purchase" to the
     * Firebase manager, with the same value map for both.
     */
    public static void statisticsEvent(Map<String, Object> eventValue) {
        AppsFlyerStatisticsManager.Instance().statisticsEvent("af_purchase", eventValue);
        FirebaseStatisticsManager.Instance().statisticsEvent("purchase", eventValue);
    }

    /**
     * This overload sends the same event name and values to the AppsFlyer, Firebase and Thinking
     * managers.
     */
    public static void statisticsEvent(String eventName, Map<String, Object> eventValue) {
        AppsFlyerStatisticsManager.Instance().statisticsEvent(eventName, eventValue);
        FirebaseStatisticsManager.Instance().statisticsEvent(eventName, eventValue);
        ThinkingStatisticsManager.Instance().statisticsEvent(eventName, eventValue);
    }

    /**
     * Sends the name with an empty map to the AppsFlyer and Firebase managers.
     */
    public static void statisticsEvent(String eventName) {
        Map<String, Object> eventValue = new HashMap<>();
        AppsFlyerStatisticsManager.Instance().statisticsEvent(eventName, eventValue);
        FirebaseStatisticsManager.Instance().statisticsEvent(eventName, eventValue);
    }

    /**
     * getIdentifier returns 0 when no mipmap with that name exists in this package. The catch also
     * maps any exception to 0.
     */
    public static int getResourceMipmapIDByName(String imageName) {
        String packageName = App.mContext.getPackageName();
        try {
            return App.mContext.getResources().getIdentifier(imageName, "mipmap", packageName);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Looks up a drawable id by name in this package, returning 0 when there is no match.
     */
    public static int getResourceDrawableIDByName(String imageName) {
        String packageName = App.mContext.getPackageName();
        return App.mContext.getResources().getIdentifier(imageName, "drawable", packageName);
    }

    public static int getResourceIdIDByName(String imageName) {
        String packageName = App.mContext.getPackageName();
        try {
            return App.mContext.getResources().getIdentifier(imageName, "id", packageName);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getResourceColorIDByName(String imageName) {
        String packageName = App.mContext.getPackageName();
        return App.mContext.getResources().getIdentifier(imageName, "color", packageName);
    }

    /**
     * Gender code 1 maps to "woman", and every other value maps to "man". The avatar helpers below
     * build resource names from this prefix.
     */
    public static String getGenderAvatarName(int userGender) {
        String genderName = "man";
        if (userGender == 1) {
            genderName = "woman";
        }

        return genderName;
    }

    /**
     * Resolves "<gender>_avatar" in mipmap, for example "woman_avatar" for gender 1. An id of 0
     * means the resource is missing.
     */
    public static int getUserGenderAvatarBigImg(int userGender, int... checkGenders) {
        return Tools.getResourceMipmapIDByName(getGenderAvatarName(userGender) + "_avatar");
    }

    /**
     * Resolves "<gender>_circle_default" in mipmap.
     */
    public static int getUserGenderAvatarCircleImg(int userGender, int[] checkGenders) {
        return Tools.getResourceMipmapIDByName(getGenderAvatarName(userGender) + "_circle_default");
    }

    /**
     * Resolves "svg_<gender>_avatar_nor" among the drawables.
     */
    public static int getUserGenderAvatarSvgCircleImg(int userGender, int[] checkGenders) {
        return Tools.getResourceDrawableIDByName("svg_" + getGenderAvatarName(userGender) + "_avatar_nor");
    }

    /**
     * Resolves "svg_<gender>_transparent_avatar_nor" among the drawables.
     */
    public static int getUserGenderAvatarSvgTransparentCircleImg(int userGender, int[] checkGenders) {
        return Tools.getResourceDrawableIDByName("svg_" + getGenderAvatarName(userGender) + "_transparent_avatar_nor");
    }

    /**
     * Resolves the "select_<gender>_avatar_style" drawable.
     */
    public static int getUserGenderAvatarSvgCircleSelectStyle(int userGender, int[] checkGenders) {
        return Tools.getResourceDrawableIDByName("select_" + getGenderAvatarName(userGender) + "_avatar_style");
    }

    /**
     * Resolves "icon_<gender>" in mipmap.
     */
    public static int getUserGenderIcon(int userGender, int[] checkGenders) {
        return Tools.getResourceMipmapIDByName("icon_" + getGenderAvatarName(userGender));
    }

    /**
     * Resolves the "<gender>_bg_style" drawable.
     */
    public static int getUserGenderIconBg(int userGender, int[] checkGenders) {
        return Tools.getResourceDrawableIDByName(getGenderAvatarName(userGender) + "_bg_style");
    }

    /**
     * Builds a location string from the user's country, state and city names through UIHelper.
     * When no user detail is loaded, it keeps the default from StringUtils.stringFormat(null).
     */
    public static String getVestSerialAddress() {
        String vestSerialAddress = StringUtils.stringFormat(null);

        UserDetailInfo mUserDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        if (mUserDetailInfo != null) {
            BaseUserInfo baseUserInfo = mUserDetailInfo.getUserInfo();

            vestSerialAddress = UIHelper.getLocationSerialStr(baseUserInfo.getCountryName(),
                    baseUserInfo.getStateName(),
                    baseUserInfo.getCityName());
        }

        return vestSerialAddress;
    }

    public static String getCompleteUrl(String baseUrl) {
        // A "domainName" stored in preferences replaces the built-in base address. The stored
        // value is joined to baseUrl as it stands, so it must carry its own trailing slash.
        String domainName = getDataParam("domainName");
        if (StringUtils.isEmpty(domainName)) {
            return "http://www.video-server.example/bloomer/" + baseUrl;
        } else {
            return domainName + baseUrl;
        }
    }

    /**
     * Adds today's local date in yyyy-MM-dd to the key, so the key changes each calendar day and a
     * value stored under it reads as unset on the next day.
     */
    public static String getFlashKey(String baseKey) {
        return baseKey + "_" + getDateStr("yyyy-MM-dd");
    }

    /**
     * Converts the date to a month and day and picks the sign from fixed day cut-offs. For
     * example, month 4 and day 25 is past 20 and no more than 30, which gives index 3, "Taurus".
     */
    public static String getConstellation(Date date) {
        String constellation = null;
        SparseArray<String> sparseArray = fillConstellationList();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so 1 is added to line the value up with the case labels 1
        // to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        switch (month) {
            case 1://1月
                if (day <= 20 && day >= 1) {//摩羯座
                    constellation = sparseArray.get(11);
                } else if (day <= 31) {//水瓶座
                    constellation = sparseArray.get(0);
                }
                break;
            // February has no upper bound check, so any day after 19 gives "Pisces".
            case 2:
                if (day <= 19 && day >= 1) {//水瓶座
                    constellation = sparseArray.get(0);
                } else {//双鱼座
                    constellation = sparseArray.get(1);
                }
                break;
            case 3:
                if (day <= 20 && day >= 1) {//双鱼座
                    constellation = sparseArray.get(1);
                } else if (day <= 31) {//白羊座
                    constellation = sparseArray.get(2);
                }
                break;
            case 4:
                if (day <= 20 && day >= 1) {//白羊座
                    constellation = sparseArray.get(2);
                } else if (day <= 30) {//金牛座
                    constellation = sparseArray.get(3);
                }
                break;
            case 5:
                if (day <= 21 && day >= 1) {//金牛座
                    constellation = sparseArray.get(3);
                } else if (day <= 31) {//双子座
                    constellation = sparseArray.get(4);
                }
                break;
            case 6:
                if (day <= 21 && day >= 1) {//双子座
                    constellation = sparseArray.get(4);
                } else if (day <= 30) {//巨蟹座
                    constellation = sparseArray.get(5);
                }
                break;
            case 7:
                if (day <= 22 && day >= 1) {//巨蟹座
                    constellation = sparseArray.get(5);
                } else if (day <= 31) {//狮子座
                    constellation = sparseArray.get(6);
                }
                break;
            case 8:
                if (day <= 23 && day >= 1) {//狮子座
                    constellation = sparseArray.get(6);
                } else if (day <= 31) {//处女座
                    constellation = sparseArray.get(7);
                }
                break;
            case 9:
                if (day <= 23 && day >= 1) {//处女座
                    constellation = sparseArray.get(7);
                } else if (day <= 30) {//天秤座
                    constellation = sparseArray.get(8);
                }
                break;
            case 10:
                if (day <= 23 && day >= 1) {//天秤座
                    constellation = sparseArray.get(8);
                } else if (day <= 31) {//天蝎座
                    constellation = sparseArray.get(9);
                }
                break;
            case 11:
                if (day <= 22 && day >= 1) {//天蝎座
                    constellation = sparseArray.get(9);
                } else if (day <= 30) {//射手座
                    constellation = sparseArray.get(10);
                }
                break;
            case 12:
                if (day <= 21 && day >= 1) {//射手座
                    constellation = sparseArray.get(10);
                } else if (day <= 31) {//摩羯座
                    constellation = sparseArray.get(11);
                }
                break;
        }
        return constellation;
    }


    /**
     * Index 0 is Aquarius, and the signs follow in zodiac order up to 11, Capricorn;
     * getConstellation relies on these fixed indices. A new array is built on each call.
     */
    private static SparseArray<String> fillConstellationList() {

        SparseArray<String> sparseArray = new SparseArray<>();
        sparseArray.put(0, "Aquarius");
        sparseArray.put(1, "Pisces");
        sparseArray.put(2, "Aries");
        sparseArray.put(3, "Taurus");
        sparseArray.put(4, "Gemini");
        sparseArray.put(5, "Cancer");
        sparseArray.put(6, "Leo");
        sparseArray.put(7, "Virgo");
        sparseArray.put(8, "Libra");
        sparseArray.put(9, "Scorpio");
        sparseArray.put(10, "Sagittarius");
        sparseArray.put(11, "Capricorn");
        return sparseArray;
    }

    /**
     * 发送普通消息
     */
    public static void sendHighestPassMsg(String sendTxt, String conversationUserId) {
        // Wraps the text in a private-conversation message addressed to conversationUserId. The
        // two nulls passed to sendMessage are the push content and push data, and the callbacks
        // only log.
        TextMessage messageContent = TextMessage.obtain(sendTxt);
        Message myMessage = Message.obtain(conversationUserId, Conversation.ConversationType.PRIVATE, messageContent);

        RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {

            /**
             * 消息被计入本地消息数据库之后的回调，表示消息已经被成功插入本地数据库，在调用send方法的时候触发
             */
            @Override
            public void onAttached(Message message) {
                UIHelper.log("sendMsg -> onAttached");
            }

            /**
             * 消息通过网络发送成功的回调
             */
            @Override
            public void onSuccess(Message message) {
                UIHelper.log("sendMsg -> onSuccess");
            }

            /**
             * 消息发生错误时的回调，第一个参数表示产生错误的那条消息对象，第二个参数表示具体的错误码。
             */
            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                UIHelper.log("sendMsg -> onError");
            }
        });
    }

    /**
     * Opens the "GooglePlay/params" deep link with the position and each map entry as query
     * parameters. It starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * set.
     */
    public static void startPlayVipActivity(int position, Map<String, String> eventValue) {
        Uri.Builder uriBuilder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                .buildUpon().appendPath("GooglePlay").appendPath("params".toLowerCase(Locale.US));

        uriBuilder.appendQueryParameter("position", String.valueOf(position));
        if (eventValue != null && eventValue.size() > 0) {
            for (Map.Entry<String, String> entry : eventValue.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Uri uri = uriBuilder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * Starts the same route from the given activity with request code 10022, so the result is
     * delivered to that activity's onActivityResult.
     */
    public static void startPlayVipActivity(int position, Activity mActivity) {
        Uri.Builder uriBuilder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                .buildUpon().appendPath("GooglePlay").appendPath("params".toLowerCase(Locale.US));

        uriBuilder.appendQueryParameter("position", String.valueOf(position));
        Uri uri = uriBuilder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivityForResult(intent, 10022);
    }

    /**
     * Opens the purchase route with showSvipFlag=true and no position. Because it starts from an
     * Activity, no new-task flag is needed.
     */
    public static void startPlayVipActivity(Activity mActivity) {
        Uri.Builder uriBuilder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                .buildUpon().appendPath("GooglePlay").appendPath("params".toLowerCase(Locale.US));

        uriBuilder.appendQueryParameter("showSvipFlag", "true");
        Uri uri = uriBuilder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    /**
     * 判断当前应用程序处于前台
     */
    public static boolean isAppOnForeground(Context context) {
        // A null context, or a null process list, gives false.
        if (context == null) {
            return false;
        }

        boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals the package name, which is the main process,
            // counts. It must have IMPORTANCE_FOREGROUND, so a visible but non-foreground
            // importance reads as false.
            if (TextUtils.equals(packageName, appProcess.processName)
                    && ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                isOnForeground = true;
                break;
            }
        }

        return isOnForeground;
    }

    /**
     * User types 4 and 5 are both treated as anchors.
     */
    public static boolean isAnchor() {
        int userType = AppUserManager.Instance().getUserType();
        return userType == 4 || userType == 5;
    }

    /**
     * Returns true only on an exact name match in the running process list. An empty name, a
     * missing ActivityManager or a null list each give false.
     */
    public static boolean isAppRunning(Context context, String processName) {
        if (StringUtils.isEmpty(processName)) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        if (processList == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo process : processList) {
            //根据进程的信息获取当前进程的名字
            if (process.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    public static String getEntrance(int entrance) {
        // Maps entrance codes to analytics labels. Codes that are not listed, such as 10, give
        // "Unknown".
        switch (entrance) {
            case 1:
                return "Random";
            case 2:
                return "Discover";
            case 3:
                return "Miss";
            case 4:
                return "Online";
            case 5:
                return "Video_Call";
            case 6:
                return "Card_Detail";
            case 7:
                return "Push";
            case 8:
                return "Message";
            case 9:
                return "Recommend_Anchor";
            case 11:
                return "New_Random";
            case 12:
                return "New_Discover";
            case 13:
                return "Live_Video";
            case 14:
                return "Free_Chat_Then_Charge";
            case 101:
                return "You_Like_Anchor";
            case 102:
                return "Back_Recommend";
            case 103:
                return "Consume_With_Anchor";
            case 104:
                return "Big_R_To_Anchor";
            case 105:
                return "Live_Video_Push_Call";
            case 106:
                return "Live_Video_Like_Anchor";
            case 107:
                return "Quality_Group";
            case 108:
                return "Free_Chat_On_Trial";
            case 109:
                return "Anhor_Fake_Push";
            case 33:
                return "New_Auto_Call";
            case 201:
                return "New_Auto_Call_Unlock";
            case 202:
                return "New_Auto_Call_Unanswered";
            case 203:
                return "New_Auto_Call_First_Recharge";
            case 204:
                return "New_Auto_Call_No_Call";
            case 205:
                return "New_Auto_Call_Not_Connected";
            case 206:
                return "New_Auto_Call_Repurchase";
            default:
                return "Unknown";
        }
    }
}
