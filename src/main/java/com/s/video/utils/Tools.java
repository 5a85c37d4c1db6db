/*
 * Adds app-level launch helpers to the library Tools class for payment dialogs, the coins screen,
 * RongIM private chats and a turntable web page, each started through an Intent. It also copies a
 * content URI to a cache file, sends a user-activity analytics event and checks Google Play
 * services. Helpers that start from App.mContext set FLAG_ACTIVITY_NEW_TASK, because a
 * non-activity context needs a new task to start an activity. The result-returning coins variant
 * instead needs a caller Activity.
 */
package com.s.video.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.amazonaws.util.IOUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.s.video.bloomer.CoinsPlayActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.utils.SDCard;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.view.PayProductDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Tools extends com.s.video.library.utils.Tools{
    /**
     * Fills the given bundle, or a new one when null, with sku, productType and, if non-null,
     * entrance before opening PayProductDialog; the caller's bundle is changed in place.
     */
    public static void startPay(String productType, String productSku, String entrance, Bundle bundle){
        Intent intent = new Intent(App.mContext, PayProductDialog.class);
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("sku",productSku);
        bundle.putString("productType",productType);
        if(entrance!=null){
            bundle.putString("entrance",entrance);
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    public static void startPlayCoinsActivity(Bundle bundle){
        Intent intent = new Intent(App.mContext, CoinsPlayActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * The outcome returns to the caller's onActivityResult with this request code.
     */
    public static void startPlayCoinsActivity(Activity activity, Bundle bundle, int code){
        Intent intent = new Intent(activity, CoinsPlayActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,code);
    }

    /**
     * Caches the name and portrait in RongIM before opening the private conversation; an empty or
     * null image URL leaves the portrait null.
     */
    public static void startChatActivity(final String targetId, String headImgUrl, String userName, HashMap<String,String> paramsMap){
        //跳转会话页面
        Uri portrait = null;
        if(!StringUtils.isEmpty(headImgUrl))
            portrait = Uri.parse(headImgUrl);
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, userName, portrait));
        startChatActivity(Conversation.ConversationType.PRIVATE, userName, targetId, paramsMap);

    }

    public static void startChatActivity(Conversation.ConversationType conversationType, String title,
                                 String targetId,HashMap<String,String> paramsMap) {
        Uri.Builder uriBuilder = Uri.parse("rong://" + App.mContext.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase(Locale.US))
                .appendQueryParameter("title", title).appendQueryParameter("targetId", targetId);
        // Extra entries become further query parameters in HashMap iteration order, which is
        // unspecified; a null or empty map adds nothing.
        if(paramsMap!=null&&paramsMap.size()>0){
            for(Map.Entry<String,String> entry:paramsMap.entrySet()){
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Uri uri = uriBuilder.build();

        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * Copies the content behind a URI into a new cache file named by SDCard.getVideoName and
     * returns it. A null descriptor, or any exception during open or copy, returns null after
     * logging.
     */
    public static File getCacheFile(Uri uri) {
        // 通过内容提供者读取URI，并复制到缓存文件
        try {
            ParcelFileDescriptor parcelFileDescriptor = App.mContext.getContentResolver().openFileDescriptor(uri, "r", null);
            if (parcelFileDescriptor == null) return null;
            FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            //创建临时文件
            File videoCacheFile = new File(App.mContext.getCacheDir(), SDCard.getVideoName());
            IOUtils.copy(inputStream, new FileOutputStream(videoCacheFile));
            return videoCacheFile;
        } catch (Exception e) {
            UIHelper.log("URI转换FILE失败:" + e.getMessage());
            return null;
        }
    }

    /**
     * Sends a User_Activity statistics event whose action and activity_name keys hold the two
     * arguments.
     */
    public static void clickUserActivityEvent(String eventType,String activityName){
        Map<String,Object> args = new HashMap<>();
        args.put("action", eventType);
        args.put("activity_name", activityName);
        statisticsEvent("User_Activity",args);
    }

    public static void startTurntableWebView(WebInfo webInfo){
        String json = new Gson().toJson(webInfo);
        Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("TurntableWeb").appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", json).build();

        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * 检测Google服务是否可用
     *
     * @return true if Google Play services is available, otherwise false
     */
    public static boolean isGooglePlayServiceAvailable() {
        // Only ConnectionResult.SUCCESS returns true. Any other code shows a toast naming the
        // reason and returns false; SERVICE_INVALID and unlisted codes share one message.
        int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.mContext);
        if (isAvailable == ConnectionResult.SUCCESS) {
            UIHelper.log("============GooglePlayServicesUtil service is available.");
            return true;
        } else {
            UIHelper.log("============GooglePlayServicesUtil service is NOT available.");
            switch (isAvailable) {
                case ConnectionResult.SERVICE_MISSING: {
                    UIHelper.showToast("The google services is missing!");
                    break;
                }
                case ConnectionResult.SERVICE_UPDATING: {
                    UIHelper.showToast("The google services is updating!");
                    break;
                }
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                    UIHelper.showToast("The google services version needs to be upgraded!");
                    break;
                }
                case ConnectionResult.SERVICE_DISABLED: {
                    UIHelper.showToast("The google services is disabled!");
                    break;
                }
                case ConnectionResult.SERVICE_INVALID: {
                    UIHelper.showToast("The google services is invalid!");
                    break;
                }
                default:
                    UIHelper.showToast("The google services is invalid!");
            }
            return false;
        }
    }
}
