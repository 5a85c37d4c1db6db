/*
 * Wraps each server endpoint the app calls for accounts, matching, calls, payments, gifts and
 * activities in its own method, which builds or receives a JSON body and posts it through a new
 * RequestManager. Every method follows one sequence: create a RequestManager whose ResultCallback
 * hands the Result to the caller's ResultCallBack with a second value chosen per method (often
 * null, sometimes the sent object or one of its fields). It then shows the loading dialog when a
 * dialogFlag is taken and true, serializes the body with Gson or org.json, and calls postAsync on
 * a URL from Tools.getCompleteUrl. The class has no fields, so calls share no state here, and any
 * ordering between requests is left to the caller.
 */
package com.s.video.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.s.video.entity.FilterParam;
import com.s.video.entity.FireBaseInfo;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.LikeChooseInfo;
import com.s.video.entity.PageParam;
import com.s.video.entity.ProductOutInfo;
import com.s.video.entity.UserPreviewInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.BasicInfo;
import com.s.video.library.entity.DetailOrInterestInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.model.ResultCallBack;
import com.s.video.library.network.RequestManager;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless: every request gets its own RequestManager and callback, so one instance can serve any
 * number of concurrent calls without them seeing each other's data.
 */
public class UserModel {
    /**
     * 查询用户整体信息
     * @param tag
     */
    public void findUserWholeInfo(String tag, final String token, Activity context, boolean dialogFlag, final ResultCallBack resultCallBack){
        // The token is not placed in the request body at all; it only travels back to the caller
        // as the second callback argument next to the Result.
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,token);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            // The dialog is requested before postAsync so the indicator is up before the request
            // starts; with dialogFlag false this method shows nothing.
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/person/center/whole");
        List<String> reqData = new ArrayList<>();
        // Gson turns the empty list into "[]", so this endpoint receives an empty JSON array
        // rather than an empty object.
        String params = new Gson().toJson(reqData);
        requestManager.postAsync(url, params);
    }
    /**
     * firebase登录
     * @param tag
     */
    public void frLogin(String tag, final FireBaseInfo fireBaseInfo, boolean fbEnable, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack){
        // The same FireBaseInfo instance that supplied the login fields is handed back, letting
        // the caller tie the response to the attempt that produced it.
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,fireBaseInfo);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/auth/login");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        reqMap.put("identity",fireBaseInfo.getIdToken());
        // The Boolean is boxed into the map, so Gson writes it as a JSON true or false, not as a
        // string.
        reqMap.put("fireBaseEnable",fbEnable);
        reqMap.put("identityType",fireBaseInfo.getIdentityType());

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }

    /**
     * 注册账户
     * @param tag
     * @param userInfo
     * @param context
     * @param resultCallBack
     */
    public void register(String tag, final BasicInfo userInfo,Activity context, boolean dialogFlag, final ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // getIdentityType is evaluated inside the callback, when the response arrives, so
                // a change made to userInfo after sending is what the caller receives.
                resultCallBack.findDataCallBack(data,userInfo.getIdentityType());
            }
        });
        // The whole BasicInfo is serialized through Gson's field mapping; building the body before
        // the dialog step does not change what is sent.
        String params = new Gson().toJson(userInfo);
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/auth/register"),params);

    }

    /**
     * 获取匹配池用户
     * @param tag
     */
    public void findMatchPool(String tag,Activity context,String reqData,boolean dialogFlag,final ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // No extra value is returned for match-pool results; the caller reads everything
                // from the Result.
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        // reqData is posted verbatim, so the caller must already have built valid JSON for this
        // endpoint.
        requestManager.postAsync(Tools.getCompleteUrl("api/user/search/match_pool/find"), reqData);
    }
    /**
     * 附近用户
     * @param tag
     */
    public void findNearUser(String tag, Activity context, String reqData, boolean dialogFlag, final ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        // Same shape as findMatchPool; only the endpoint differs, and reqData is again sent
        // unchanged.
        requestManager.postAsync(Tools.getCompleteUrl("api/user/search/online_match"), reqData);
    }

    /**
     * 获取RTC随机匹配的音视频token
     * @param tag
     * @param context
     * @param channelId
     * @param resultCallBack
     */
    public void findRtcToken(String tag,Activity context,String channelId,String targetUserId, final ResultCallBack resultCallBack){
        // This overload takes no dialogFlag, so it never shows the loading dialog.
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        String url = Tools.getCompleteUrl("api/communication/real_time_video/token/random/get");

        Map<String,Object> reqMap = new HashMap<String,Object>();
        // Each id is added only when StringUtils.isEmpty reports it non-empty; when neither is
        // added the body is "{}".
        if(!StringUtils.isEmpty(channelId)){
            reqMap.put("channelId",channelId);
        }
        if(!StringUtils.isEmpty(targetUserId)){
            reqMap.put("targetUserId",targetUserId);
        }
        String params = new Gson().toJson(reqMap);

        requestManager.postAsync(url,params);
    }
    /**
     * 获取RTC实时音视频token
     * @param tag
     * @param context
     * @param caller
     * @param answer
     * @param callPath
     * @param callCardFlag
     */
    public void findRtcToken(String tag, Activity context, String caller, String answer, String channelId, String callPath, boolean callCardFlag,String randomMatchLogId,FilterParam filterParam,boolean dialogFlag, final ResultCallBack resultCallBack){
        // Unlike the shorter overload, this one always sends caller and answer and can show the
        // dialog.
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/communication/real_time_video/token/get");

        Map<String,Object> reqMap = new HashMap<String,Object>();
        reqMap.put("caller",caller);
        reqMap.put("answer",answer);
        // callCardFlag is stringified, so true is sent as the string "true" and not as a JSON
        // boolean, unlike fireBaseEnable in the login methods.
        reqMap.put("callCardFlag",String.valueOf(callCardFlag));
        // callPath, channelId and randomMatchLogId are optional keys: each is added only when
        // non-empty, so the server sees them missing rather than empty.
        if(!StringUtils.isEmpty(callPath)){
            reqMap.put("callPath",callPath);
        }
        if(!StringUtils.isEmpty(channelId)){
            reqMap.put("channelId",channelId);
        }
        if(!StringUtils.isEmpty(randomMatchLogId)){
            reqMap.put("randomMatchLogId",randomMatchLogId);
        }
        // 筛选性别
        if(filterParam != null && filterParam.getGender() != null){
            reqMap.put("gender",String.valueOf(filterParam.getGender().intValue()));
        }


        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }

    /**
     * 保存私人照片
     * @param tag
     * @param context
     * @param filterParam
     * @param dialogFlag
     * @param resultCallBack
     */
    public void savePrivatePhotos(String tag, Activity context, final UserPreviewInfo filterParam, boolean dialogFlag, final ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // getUrlList is read when the response arrives, not when the request was built, so
                // the caller gets the list as it stands at that moment.
                resultCallBack.findDataCallBack(data,filterParam.getUrlList());
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        // The parameter named filterParam is a UserPreviewInfo here, and the whole object, not
        // only its URL list, is serialized into the body.
        String param = new Gson().toJson(filterParam);
        requestManager.postAsync(Tools.getCompleteUrl("api/album/v2/private_photo/batch/up_set"),param);
    }
    /**
     * 保存私人视频
     * @param tag
     * @param context
     * @param filterParam
     * @param dialogFlag
     * @param resultCallBack
     */
    public void savePrivateVideos(String tag, Activity context, final UserPreviewInfo filterParam, boolean dialogFlag, final ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // Same callback contract as savePrivatePhotos: the URL list is read from the
                // object at response time.
                resultCallBack.findDataCallBack(data,filterParam.getUrlList());
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        String param = new Gson().toJson(filterParam);
        // Identical to savePrivatePhotos except for the endpoint.
        requestManager.postAsync(Tools.getCompleteUrl("api/private/video/batch/up_set"),param);
    }

    /**
     * 保存感兴趣的内容数据
     * @param tag
     * @param context
     * @param filterParam
     * @param dialogFlag
     * @param resultCallBack
     */
    public void saveInterests(String tag, Activity context, final DetailOrInterestInfo filterParam, boolean dialogFlag, final ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // The callback returns the single object passed in, not the list that was actually
                // sent.
                resultCallBack.findDataCallBack(data,filterParam);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        // The endpoint takes a batch, so the one item is wrapped in a list and sent as a JSON
        // array of one element, [ {...} ].
        List<DetailOrInterestInfo> reqList = new ArrayList<>();
        reqList.add(filterParam);
        String param = new Gson().toJson(reqList);
        requestManager.postAsync(Tools.getCompleteUrl("api/person/center/batch_set/person_detail"),param);
    }

    /**
     * 保存基础信息
     * @param tag
     * @param context
     * @param filterParam
     * @param dialogFlag
     * @param resultCallBack
     */
    public void saveUserBasicInfo(String tag, Activity context, final BaseUserInfo filterParam, boolean dialogFlag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // The same BaseUserInfo instance is returned, letting the caller apply the saved
                // values locally once the Result arrives.
                resultCallBack.findDataCallBack(data,filterParam);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        // All serializable fields of BaseUserInfo go into the body as Gson maps them.
        String param = new Gson().toJson(filterParam);
        requestManager.postAsync(Tools.getCompleteUrl("api/person/center/set/base_info"),param);
    }
    /**
     * 金币流水记录
     * @param tag
     * @param context
     * @param filterParam
     * @param dialogFlag
     * @param resultCallBack
     */
    public void getCoinsLogs(String tag, Activity context, final PageParam filterParam, boolean dialogFlag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // The page parameters are not returned; a caller that needs them for the next page
                // must keep its own reference.
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        // PageParam is serialized whole, so whatever page fields it carries decide which slice of
        // the log comes back.
        String param = new Gson().toJson(filterParam);
        requestManager.postAsync(Tools.getCompleteUrl("api/person/center/find/coin_log"),param);
    }

    /**
     * 发送voip视频通话状态
     * @param context
     * @param tag
     * @param caller
     * @param answer
     * @param channelId
     * @param durationTime 通话时长(秒)
     * @param eventCode  事件码
     * @param callBack 回调
     */
    public void sendVideoCallStatus(String tag, Activity context, String caller, String answer, String channelId, long durationTime, int eventCode, final ResultCallBack callBack) {
        // No dialogFlag is taken, so reporting call status never shows the loading dialog.
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                callBack.findDataCallBack(data,null);
            }
        });
        // A Map of String values makes every field a JSON string: a 75-second call with event code
        // 3 is sent as "seconds":"75" and "event":"3".
        Map<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("answer", answer);
        reqMap.put("caller", caller);
        reqMap.put("channelId", channelId);
        reqMap.put("event", String.valueOf(eventCode));
        reqMap.put("seconds", String.valueOf(durationTime));    //通话时长(秒)
        requestManager.postAsync(Tools.getCompleteUrl("api/user/search/video_chat"), new Gson().toJson(reqMap));
    }

    /**
     * 分享app
     */
    public void shareApp(String tag, Activity context, boolean dialogFlag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // Only the Result is meaningful; the second argument is always null here.
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        // An empty map serializes to "{}", so the endpoint gets an empty JSON object.
        Map<Object,Object> reqMap = new HashMap<>();
        requestManager.postAsync(Tools.getCompleteUrl("api/product/share_app"),new Gson().toJson(reqMap));
    }
    /**
     * 查询所有商品
     */
    public void findProductInfos(String tag, Activity context, boolean dialogFlag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // The product list arrives only inside the Result; nothing else is passed back.
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        // An empty list serializes to "[]", unlike shareApp, which sends "{}".
        List<Object> reqData = new ArrayList<Object>();
        requestManager.postAsync(Tools.getCompleteUrl("api/product/find"),new Gson().toJson(reqData));
    }
    /**
     * 领取免费的商品
     * @param tag
     * @param fid
     * @param dialogFlag
     * @param context
     * @param resultCallBack
     */
    public void findFreeProduct(String tag, final ProductOutInfo fid, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // The full ProductOutInfo is handed back, although only its product id was sent.
                resultCallBack.findDataCallBack(data,fid);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/product/receive_free");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        // Only getProductId goes into the body; no other field of fid reaches the server.
        reqMap.put("productId",fid.getProductId());

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 修改头像
     */
    public void submitAvatarUrl(String tag, final String avatarUrl, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // The same URL string that was sent is returned, so the caller can update the
                // shown avatar without parsing the Result.
                resultCallBack.findDataCallBack(data,avatarUrl);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/album/avatar/upset");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        // The avatar URL is sent under the generic key "param", not a key naming the avatar.
        reqMap.put("param",avatarUrl);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 服务端购币订单检测
     */
    public void coinsOrderCheck(String tag,String receipt, final boolean promotionFlag, final String subProductId, final Activity context, boolean dialogFlag, final ResultCallBack resultCallBack) {
        // receipt is reassigned below, so the anonymous callback cannot capture it; this copy
        // keeps the receipt as passed in, and that unmodified text, not the enriched JSON, is what
        // the callback returns.
        final String newReq = receipt;
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,newReq);
            }
        });
        try {
            // receipt must be JSON object text. promotionFlag is added only when true and
            // appOrderId only when subProductId is non-empty, so {"a":1} with true and "x" gains
            // "promotionFlag":true and "appOrderId":"x", while false and an empty id leave it
            // unchanged.
            JSONObject obj = new JSONObject(receipt);
            if(promotionFlag){
                obj.put("promotionFlag",promotionFlag);
            }
            if(!StringUtils.isEmpty(subProductId)){
                obj.put("appOrderId",subProductId);
            }
            // Only on successful parsing does receipt become the rewritten JSON.
            receipt = obj.toString();
        } catch (JSONException e) {
            // When parsing fails the error is only logged, and the original receipt string is
            // still posted below without the extra keys.
            UIHelper.log("转换JSON出错了:" + e.getMessage());
        }
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        // Whichever form receipt ended in, parsed and rewritten or the original text, is what
        // reaches the endpoint.
        requestManager.postAsync(Tools.getCompleteUrl("api/pay/coins/android"),receipt);
    }
    /**
     * 首次上传相册奖励金币
     */
    public void firstUpRewardCoins(String tag, Activity context, boolean dialogFlag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // Nothing beyond the Result is returned; any coin amount must be read from it.
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/album/first_up_reward_coins");
        Map<String,Object> reqMap = new HashMap<String,Object>();

        // An empty map sends "{}"; the request carries no data of its own.
        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 获取当前账户的金币
     */
    public void findMeCoins(String tag, Activity context, final ResultCallBack resultCallBack) {
        // No dialogFlag is taken, so this balance lookup never shows the dialog.
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        String url = Tools.getCompleteUrl("api/person/center/find/coins");
        Map<String,Object> reqMap = new HashMap<String,Object>();

        // Empty body "{}"; the endpoint is expected to know the account without request fields.
        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 离开群通话
     */
    public void leaveGroup(String tag, Activity context, boolean dialogFlag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // The callback passes null as its second argument, so the caller gets only the
                // Result.
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/user/search/group/leave");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        // Leaving sends "{}" with no channel or group id in the body.
        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 领取广告商品
     */
    public void adReceiveProduct(final String tag, Activity context, boolean dialogFlag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // Only the Result comes back; the second argument is null.
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/product/ads_product/receive");
        Map<Object,Object> reqMap = new HashMap<>();
        // Empty "{}" body, like shareApp.
        requestManager.postAsync(url, new Gson().toJson(reqMap));
    }
    /**
     * 屏蔽单个用户
     */
    public void blockOperate(String tag, final String userId, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // userId is declared final but the callback still passes null, so the caller must
                // keep the id itself if it needs it afterwards.
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/setting/lock");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        // A single user id is sent per call; blocking several users takes several requests.
        reqMap.put("userId",userId);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 送礼物
     */
    public void giftGive(String tag, String giftJson, final GiftInfo giftInfo, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // giftInfo is only handed back to the caller; the body is giftJson, and nothing
                // here checks that the two describe the same gift.
                resultCallBack.findDataCallBack(data,giftInfo);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        // giftJson is posted verbatim, so the caller must supply complete JSON for this endpoint.
        requestManager.postAsync(Tools.getCompleteUrl("api/gift/v2/give"), giftJson);
    }
    /**
     * 邮箱发送验证码
     */
    public void sendEmailCode(final String tag, String emailAddress, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        // This endpoint is shared with sendPhoneCode; the two requests differ only in sendType and
        // in what subject holds.
        String url = Tools.getCompleteUrl("api/auth/code-send-validate");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        // codeType 1 with sendType 4 and the email address as subject; sendPhoneCode sends
        // sendType 5 instead.
        reqMap.put("codeType",1);
        reqMap.put("sendType",4);
        reqMap.put("subject",emailAddress);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 短信发送验证码
     */
    public void sendPhoneCode(final String tag, String phoneNumber, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        // Same endpoint and codeType as sendEmailCode.
        String url = Tools.getCompleteUrl("api/auth/code-send-validate");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        reqMap.put("codeType",1);
        // sendType 5 and the phone number as subject; everything else matches sendEmailCode.
        reqMap.put("sendType",5);
        reqMap.put("subject",phoneNumber);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 邮箱验证码登录
     */
    public void emailLogin(final String tag, String emailOrPhone, String code, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        // Posts to the same login endpoint as frLogin, but with a code instead of a FireBase
        // token.
        String url = Tools.getCompleteUrl("api/auth/login");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        reqMap.put("code",code);
        // identityType 4 equals the sendType used by sendEmailCode, and fireBaseEnable is fixed to
        // false.
        reqMap.put("identityType",4);
        reqMap.put("fireBaseEnable",false);
        reqMap.put("identity",emailOrPhone);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 短信验证码登录
     */
    public void phoneLogin(final String tag, String emailOrPhone, String code, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        // Same login endpoint and body shape as emailLogin.
        String url = Tools.getCompleteUrl("api/auth/login");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        reqMap.put("code",code);
        // identityType 5 equals the sendType used by sendPhoneCode; only this value differs from
        // emailLogin.
        reqMap.put("identityType",5);
        reqMap.put("fireBaseEnable",false);
        reqMap.put("identity",emailOrPhone);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 获取频道最新的聊天数据
     */
    public void getNewCallData(final String tag, String channelId, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        // The body holds only the channel id; the latest chat data comes back in the Result.
        String url = Tools.getCompleteUrl("api/communication/refresh/chat");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        reqMap.put("channelId",channelId);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 上报主播呼叫过程中的异常
     */
    public void abnormalListen(final String tag, String targetUserId, String channelId, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // Only the Result is passed on; the second argument is null.
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/anchor/abnormal/listen");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        // The parameter named targetUserId is sent under the key anchorUserId.
        reqMap.put("anchorUserId",targetUserId);
        reqMap.put("channelId",channelId);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 喜欢操作
     */
    public void likeChooseOperate(final String tag, final LikeChooseInfo likeChooseInfo, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                // The same LikeChooseInfo instance is returned, so the caller can apply the choice
                // locally once the Result arrives.
                resultCallBack.findDataCallBack(data,likeChooseInfo);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        // LikeChooseInfo is serialized whole as the body.
        requestManager.postAsync(Tools.getCompleteUrl("api/contacts/do_like"), new Gson().toJson(likeChooseInfo));
    }
    /**
     * 消息内容过滤
     */
    public void commentFilter(String tag, String channelId, String content, String reciverId, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        // The receiver id is sent under the key receiverUserId, with the content under message.
        String url = Tools.getCompleteUrl("api/rongyun/message/channel/filter");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        reqMap.put("message",content);
        reqMap.put("receiverUserId",reciverId);
        reqMap.put("channelId",channelId);
        // A fresh random UUID is generated on every call, so sending the same content twice
        // produces two different msgId values.
        reqMap.put("msgId", UUID.randomUUID().toString());

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 达到呼叫次数限制
     */
    public void anchorCallLimit(String tag, Activity context, final ResultCallBack resultCallBack) {
        // No dialogFlag is taken and the body is an empty map, so this report is silent and
        // carries no fields.
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        String url = Tools.getCompleteUrl("api/anchor_block/call_limit");
        Map<String,Object> reqMap = new HashMap<String,Object>();

        // Empty body "{}"; nothing identifies the anchor in the request itself.
        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 视频通话质量差
     */
    public void anchorLowQuality(String tag, String channelId, String anchorUserId, String type, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/anchor_block/low_quality");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        reqMap.put("channelId",channelId);//频道channelId
        reqMap.put("anchorUserId",anchorUserId);//对方id
        // type is a String passed through unchanged; no check limits its values here.
        reqMap.put("type",type);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 视频通话质量好
     */
    public void anchorHighQuality(String tag, String channelId, String anchorUserId, String score, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/anchor_block/high_quality");
        Map<String,Object> reqMap = new HashMap<String,Object>();
        reqMap.put("channelId",channelId);//频道channelId
        reqMap.put("anchorUserId",anchorUserId);//对方id
        // score is sent as the string the caller passed, with no parsing or range check in this
        // method.
        reqMap.put("score",score);

        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
    /**
     * 查询转盘页面所需基本信息
     */
    public void findTurntableOwnerInfo(final String tag, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/turntable/owner/info");
        Map<Object,Object> reqMap = new HashMap<>();
        // Empty "{}" body; all turntable data comes back in the Result.
        requestManager.postAsync(url, new Gson().toJson(reqMap));
    }
    /**
     * 查询最早的转盘奖励
     */
    public void findOldestAwardInfo(final String tag, boolean dialogFlag, Activity context, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        //是否显示菊花
        if(dialogFlag){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/turntable/find/oldest/awards");
        Map<Object,Object> reqMap = new HashMap<>();
        // Same empty-body request as findTurntableOwnerInfo, against the oldest-awards endpoint.
        requestManager.postAsync(url, new Gson().toJson(reqMap));
    }
    /**
     * 查询特权折扣礼物
     */
    public void findPrivilegeGift(String tag, Activity context, final ResultCallBack resultCallBack) {
        // No dialogFlag is taken, so this lookup never shows the dialog.
        RequestManager requestManager = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result data) {
                resultCallBack.findDataCallBack(data,null);
            }
        });
        String url = Tools.getCompleteUrl("api/activity/privilege/discount/gift");
        Map<String,Object> reqMap = new HashMap<String,Object>();

        // An empty map sends "{}"; the discounted gifts are read from the Result.
        String params = new Gson().toJson(reqMap);
        requestManager.postAsync(url, params);
    }
}
