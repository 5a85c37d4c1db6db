/*
 * Wraps a set of server endpoints as asynchronous POST calls and keeps no fields, so calls share
 * no state. Most methods follow one path: build a new RequestManager for the caller's request tag
 * and Activity, pass it an adapter that forwards the server Result to the caller's ResultCallBack
 * along with an extra object, optionally request a loading dialog, serialise a body with Gson,
 * resolve a relative path with Tools.getCompleteUrl and call postAsync. The extra is whatever the
 * method captured for the caller, such as a user, a gift, the request body, a constant, or null.
 * Requests without parameters still send a body, "{}" from an empty map or "[]" from an empty
 * list. queryDiscoverFilterData runs two of these calls one after the other and merges their
 * results into one object.
 */
package com.s.video.model;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.bloomer.R;
import com.s.video.entity.DaySignInfo;
import com.s.video.entity.DiscoverFilterInfo;
import com.s.video.entity.FilterParam;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.LikeChooseInfo;
import com.s.video.entity.PageParam;
import com.s.video.entity.PartyStatusInfo;
import com.s.video.entity.PurchaseInfo;
import com.s.video.entity.SignUnPackingInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppLocationManager;
import com.s.video.library.mvp.model.ResultCallBack;
import com.s.video.library.network.RequestManager;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import io.rong.imlib.model.Message;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainModel {

    /**
     * Always sends "type", as a JSON number. "url" and "content" are added only when they are
     * non-empty, so a text-only report with type 2 posts {"type":2,"content":"..."} and has no
     * "url" key.
     */
    public void submitFeedback(final String requestTag, String content, String image, int type, final Activity activity,
                               boolean showLoading, final ResultCallBack resultCallBack) {
        // This adapter converts RequestManager's one-argument callback into the two-argument
        // ResultCallBack. Here the extra is always null, so the caller cannot identify the
        // feedback from the callback. It is created first because the RequestManager constructor
        // takes it.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        // The dialog is requested before postAsync, so it is already up when the request starts.
        // When showLoading is false, this method never asks for one.
        if (showLoading) {
            requestManager.showDialog();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        // StringUtils.isEmpty guards both optional keys, so empty strings and nulls are left out
        // of the body rather than sent as blank values.
        if (!StringUtils.isEmpty(image)) {
            params.put("url", image);
        }
        if (!StringUtils.isEmpty(content)) {
            params.put("content", content);
        }
        // A new Gson instance is created for each call. The map's Integer type is written as a
        // number and its strings as JSON strings.
        Gson gson = new Gson();
        String data = gson.toJson(params);
        String submitFeedbackUrl = Tools.getCompleteUrl("api/setting/set/feed_back");
        requestManager.postAsync(submitFeedbackUrl, data);
    }

    /**
     * 移除主播异常状态
     * @param requestTag
     * @param activity
     * @param showLoading
     * @param resultCallBack
     */
    public void abnormalRemove(final String requestTag, final Activity activity,
                               boolean showLoading, final ResultCallBack resultCallBack) {
        // Reports the removal with an empty body ("{}"), because the endpoint takes no parameters
        // from this method. The Result is forwarded with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if (showLoading) {
            requestManager.showDialog();
        }

        // Even with nothing to send, the body still goes through Gson, so postAsync always
        // receives a JSON string and never null.
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(Tools.getCompleteUrl("api/anchor/abnormal/remove"), data);
    }

    /**
     * 上传Fcm Token的接口
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void uploadFcmToken(final String requestTag, final String fcmToken, final Activity activity,
                               final ResultCallBack resultCallBack){
        // No dialog can be shown, because there is no showLoading parameter. The callback returns
        // fcmToken as the extra, so the caller learns which token this response belongs to.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, fcmToken);
            }
        });

        String completeUrl = Tools.getCompleteUrl("api/person/center/push/update");

        // The token goes under the single key "param". findRongUser, chatFlagUpdate,
        // findUserDetail, the unlock calls and videoCheck use the same one-value convention.
        Map<String, Object> params=new HashMap<>();
        params.put("param",fcmToken);
        String json=new Gson().toJson(params);

        requestManager.postAsync(completeUrl,json);
    }

    /**
     * 加入匹配池
     * @param requestTag
     * @param activity
     * @param discoverType
     * @param discoverAddress
     * @param resultCallBack
     */
    public void joinMatchingPool(final String requestTag, final Activity activity,
                                 String discoverType, String discoverAddress,
                                 boolean showLoading,
                                 final ResultCallBack resultCallBack) {
        // Builds the filter from two display labels. Each label is compared with a localised
        // string resource, so callers must pass the exact resource text for the current locale,
        // not a code.
        FilterParam filterParam = new FilterParam();
        String completeUrl = Tools.getCompleteUrl("api/user/search/match_pool/join");

        //discoverType
        if(UIHelper.getString(R.string.lab_male).equals(discoverType)){
            // Male maps to gender 2, female to 1 and goddess to 3. Any other text, null included,
            // fails every equals check and leaves gender at FilterParam's default.
            filterParam.setGender(2);
        }else if(UIHelper.getString(R.string.lab_female).equals(discoverType)){
            filterParam.setGender(1);
        }else if(UIHelper.getString(R.string.lab_goddess).equals(discoverType)){
            filterParam.setGender(3);
        }

        //discoverAddress
        if(UIHelper.getString(R.string.lab_local).equals(discoverAddress)){
            // Only the local label sets locationFlag to true. Any other address text leaves it at
            // its default.
            filterParam.setLocationFlag(true);
        }

        Gson gson = new Gson();
        // bodyText is final so the callback can return this exact serialised filter to the caller
        // as the extra. For example, the male and local labels give a body with gender 2 and
        // locationFlag true, under FilterParam's field names.
        final String bodyText = gson.toJson(filterParam);

        // Unlike most methods here, the RequestManager is built after the body, because its
        // callback captures bodyText.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, bodyText);
            }
        });

        if (showLoading) {
            requestManager.showDialog();
        }

        // The same string is both the posted body and the extra, so the caller can compare them
        // when the response arrives.
        requestManager.postAsync(completeUrl, bodyText);
    }


    /**
     * Posts "{}" to the cancellation-account content endpoint and forwards the Result with a null
     * extra. disableAccount is the call that sends the chosen entries back.
     */
    public void findDeleteTexts(final String requestTag, final Activity activity, boolean showLoading, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showLoading) {
            requestManager.showDialog();
        }
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(Tools.getCompleteUrl("api/setting/v2/content/cancellation_account"), data);
    }

    /**
     * 完成观看广告任务
     * @param requestTag
     * @param activity
     * @param showLoading
     * @param resultCallBack
     */
    public void doneAdTask(final String requestTag, final Activity activity, boolean showLoading, final ResultCallBack resultCallBack) {
        // Posts an empty body to the ad-watch task endpoint, so no details of the ad are sent from
        // here. The caller gets a null extra and can read only the Result.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showLoading) {
            requestManager.showDialog();
        }
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(Tools.getCompleteUrl("api/activity/task_wall/watch_ads"), data);
    }

    /**
     * 注销账号
     * @param requestTag
     * @param contentList
     * @param activity
     * @param showLoading
     * @param resultCallBack
     */
    public void disableAccount(final String requestTag, ArrayList<Integer> contentList, final Activity activity,
                               boolean showLoading, final ResultCallBack resultCallBack) {
        // Same wrapper shape as the other calls. The account-cancellation request here is the only
        // one that carries a list of integers.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showLoading) {
            requestManager.showDialog();
        }
        Map<String, Object> params = new HashMap<>();
        // contentList becomes a JSON array under "contentList". For example, entries 1 and 3 give
        // {"contentList":[1,3]}, and an empty list gives {"contentList":[]}.
        params.put("contentList", contentList);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(Tools.getCompleteUrl("api/setting/cancellation_account"), data);
    }

    /**
     * 获取推荐卡片
     * @param requestTag
     * @param activity
     * @param showLoading
     * @param resultCallBack
     */
    public void findRecommendCard(final String requestTag, final Activity activity, boolean showLoading, final ResultCallBack resultCallBack) {
        // Requests recommendation cards with an empty body. The Result is forwarded unchanged with
        // a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showLoading) {
            requestManager.showDialog();
        }
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(Tools.getCompleteUrl("api/user/search/recommend_card"), data);
    }

    /**
     * 查找融云用户
     * @param requestTag
     * @param userId
     * @param activity
     * @param resultCallBack
     */
    public void findRongUser(final String requestTag, final String userId, boolean showLoading,
                             final Activity activity,
                             final ResultCallBack resultCallBack) {
        // showLoading comes before activity here, unlike several sibling methods, so check
        // argument order at each call site.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/rongyun/find");
        Map<String, Object> params = new HashMap<>();
        // The Rong user id is sent under "param". The extra is null, so the caller must read the
        // id back from the Result if it needs it.
        params.put("param", userId);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 更新聊天用户状态
     * @param requestTag
     * @param userId
     * @param message
     * @param activity
     * @param resultCallBack
     */
    public void chatFlagUpdate(final String requestTag, final String userId, final Message message,
                               boolean showLoading,
                               final Activity activity,
                               final ResultCallBack resultCallBack) {
        // Same single-key body as findRongUser, posted to the contacts chat-user endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                // The Rong IM Message is never sent to the server. It is only carried to the
                // callback as the extra, so the caller gets back the message it was handling.
                resultCallBack.findDataCallBack(result,message);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/contacts/chat/user");
        Map<String, Object> params = new HashMap<>();
        params.put("param", userId);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 视频聊天记录分页
     * @param requestTag
     * @param page
     * @param type
     * @param activity
     * @param resultCallBack
     */
    public void findVideoChat(String requestTag, final PageParam page, int type, boolean showLoading,
                              final Activity activity,
                              final ResultCallBack resultCallBack) {
        // ListParam bundles type and page, so Gson writes {"type":n,"page":{...}}, with the page
        // object nested under "page".
        ListParam listParam = new ListParam(type, page);
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading){
            requestManager.showDialog();
        }
        Gson gson = new Gson();
        // The whole ListParam is serialised. Renaming either of its fields therefore changes the
        // JSON keys this endpoint receives.
        String data = gson.toJson(listParam);
        requestManager.postAsync(Tools.getCompleteUrl("api/message/vide_chat/paging"), data);
    }

    /**
     * 获取用户完整信息
     * @param requestTag
     * @param token
     * @param activity
     * @param resultCallBack
     */
    public void findUserWholeInfo(final String requestTag, final String token, final Activity activity,
                                  boolean showLoading,
                                  final ResultCallBack resultCallBack) {
        // The token is not part of the request. It is only returned as the extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,token);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/person/center/whole");
        // An empty List serialises to "[]", not "{}", so this endpoint receives a JSON array body.
        // findProductInfos does the same.
        List<Object> params = new ArrayList<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 判断能否发起聊天
     * @param requestTag
     * @param baseUserInfo
     * @param callPath
     * @param activity
     * @param resultCallBack
     */
    public void judgeCallerChatV2(String requestTag, final BaseUserInfo baseUserInfo, String callPath,
                                  boolean showLoading,
                                  final Activity activity,
                                  final ResultCallBack resultCallBack) {
        // baseUserInfo must be non-null. Its id is read to build the body, and the same object is
        // returned as the extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,baseUserInfo);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        Map<String, Object> params = new HashMap<>();
        // The callee's id goes under "answer", and callPath is passed through unchanged.
        params.put("answer", baseUserInfo.getUserId());
        params.put("callPath", callPath);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(Tools.getCompleteUrl("api/communication/v2/judge_caller_chat"), data);
    }

    /**
     * 喜欢列表分页
     * @param requestTag
     * @param page
     * @param type
     * @param activity
     * @param resultCallBack
     */
    public void findLikePaging(String requestTag, final PageParam page, int type, boolean showLoading,
                               final Activity activity,
                               final ResultCallBack resultCallBack) {
        // Same body shape as findVideoChat, a ListParam with type and nested page, but posted to
        // the like-paging endpoint with a null extra.
        ListParam listParam = new ListParam(type, page);
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading){
            requestManager.showDialog();
        }
        Gson gson = new Gson();
        String data = gson.toJson(listParam);
        requestManager.postAsync(Tools.getCompleteUrl("api/contacts/like_paging"), data);
    }


    /**
     * Body for the paged list calls. Gson reads its private fields by reflection, so the field
     * names are the wire keys "type" and "page".
     */
    private class ListParam{
        private int type ;
        private PageParam page;

        public ListParam(int type, PageParam page){
            this.type = type;
            this.page = page;
        }
    }

    /**
     * Pairs a user id with an in-chat flag. toString appends both to a fixed prefix, so id "42"
     * with true ends in "42---true".
     */
    private class ChatFlagParam{
        private String userId;
        private boolean chatFlag ; //是否在聊天中

        public ChatFlagParam(String userId, boolean chatFlag){
            this.userId = userId;
            this.chatFlag = chatFlag;
        }

        @Override
        public String toString() {
            return "聊天状态更新成功."+userId+"---"+chatFlag;
        }
    }


    /**
     * Requests one user card, with userId sent under "param". Unlike judgeCallerChatV2, it takes a
     * plain id string and returns a null extra.
     */
    public void findUserDetail(final String requestTag, final String userId,boolean showLoading,
                               final Activity activity,
                               final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/user/search/single/user_card");
        Map<String, Object> params = new HashMap<>();
        params.put("param", userId);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }
    /**
     * 查找Party成员
     * @param requestTag
     * @param userId
     * @param partyId
     * @param activity
     * @param resultCallBack
     */
    public void findPartyUser(final String requestTag,final String userId,final String partyId,
                               boolean showLoading,
                               final Activity activity,
                               final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/party/single");
        Map<String, Object> params = new HashMap<>();
        // Both identifiers are sent as separate keys, so the server looks up the member in the
        // context of that party. The extra is null.
        params.put("userId", userId);
        params.put("partyId", partyId);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * App内登录接口
     * @param requestTag
     * @param token
     * @param activity
     * @param resultCallBack
     */
    public void vestLogin(final String requestTag,final String token,
                               boolean showLoading,
                               final Activity activity,
                               final ResultCallBack resultCallBack) {
        // The token parameter is sent under "cardId". The callback always passes the fixed integer
        // 4 as the extra rather than any request data.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,4);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/auth/vest_login");
        Map<String, Object> params = new HashMap<>();
        // Only this one key is sent. If token is null, the body carries no usable id.
        params.put("cardId", token);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }



    /**
     * 查找相册
     * @param requestTag
     * @param token
     * @param activity
     * @param resultCallBack
     */
    public void findUserAlbumInfo(final String requestTag,final String token,
                                  boolean showLoading,
                                  final Activity activity,
                                  final ResultCallBack resultCallBack) {
        // The id is sent under "param" to the album unlock endpoint. The Result is forwarded with
        // a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/album/unlock");
        Map<String, Object> params = new HashMap<>();
        params.put("param", token);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }


    /**
     * 获取用户自拍视频数据
     * @param requestTag
     * @param token
     * @param activity
     * @param resultCallBack
     */
    public void findUserVideoInfo(final String requestTag,final String token,
                                boolean showLoading,
                                final Activity activity,
                                final ResultCallBack resultCallBack) {
        // Same one-key shape as findUserAlbumInfo, but posted to the private-video unlock
        // endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/private/video/unlock");
        Map<String, Object> params = new HashMap<>();
        params.put("param", token);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }




    /**
     * 拉黑与取消拉黑
     * @param requestTag
     * @param token
     * @param activity
     * @param resultCallBack
     */
    public void blockOperate(final String requestTag,final String token,
                                boolean showLoading,
                                final Activity activity,
                                final ResultCallBack resultCallBack) {
        // Both blockOperate overloads post to the same lock endpoint with the id under "userId".
        // This one takes the raw id and returns a null extra, so the extra cannot show which user
        // the response refers to.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/setting/lock");
        Map<String, Object> params = new HashMap<>();
        params.put("userId", token);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 拉黑与取消拉黑
     * @param requestTag
     * @param baseUserInfo
     * @param activity
     * @param resultCallBack
     */
    public void blockOperate(final String requestTag,final BaseUserInfo baseUserInfo,
                             boolean showLoading,
                             final Activity activity,
                             final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,baseUserInfo);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/setting/lock");
        Map<String, Object> params = new HashMap<>();
        // This overload reads the id from baseUserInfo, which must be non-null, and returns that
        // same object as the extra.
        params.put("userId", baseUserInfo.getUserId());
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }



    /**
     * 用户举报
     * @param requestTag
     * @param token
     * @param activity
     * @param resultCallBack
     */
    public void userReport(final String requestTag,final String content,final String token,
                                   final String image,boolean showLoading,
                                   final Activity activity,
                                   final ResultCallBack resultCallBack) {
        // Builds the report body. The token parameter is the reported user's id.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/setting/report");
        Map<String, Object> params = new HashMap<>();
        // "userId" is always put. The image url and the violation text are added only when
        // non-empty, so a report with only an id posts one key.
        params.put("userId", token);
        if(!StringUtils.isEmpty(image)){
            params.put("url", image);
        }
        if(!StringUtils.isEmpty(content)){
            params.put("violation", content);
        }
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 查找已被拉黑的用户
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void getBlockedMembers(String requestTag, PageParam page,boolean showLoading, final Activity activity,
                                  final ResultCallBack resultCallBack) {
        // Fetches a page of blocked users, forwarding the Result with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        // confirmEmail holds the blocked-list paging URL built from the relative path.
        String confirmEmail = Tools.getCompleteUrl("api/setting/lock/paging");
        Gson gson = new Gson();
        // The PageParam is serialised as the whole body, with its fields at the top level.
        // getJoinPartyHistory and getPartyHomes instead nest it under "page".
        String param = gson.toJson(page);
        requestManager.postAsync(confirmEmail, param);
    }


    /**
     * 获取房间成员历史PartyList
     * @param requestTag
     * @param page
     * @param activity
     * @param resultCallBack
     */
    public void getJoinPartyHistory(String requestTag, PageParam page,boolean showLoading, final Activity activity,
                                    final ResultCallBack resultCallBack) {
        // The history query takes only a page, which must be wrapped as shown below for this
        // endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }

        Map<String, Object> params = new HashMap<>();
        // Wrapping page in a map produces {"page":{...}}. The endpoint therefore expects the
        // paging fields one level down, unlike getBlockedMembers.
        params.put("page", page);
        Gson gson = new Gson();
        String param = gson.toJson(params);

        String url = Tools.getCompleteUrl("api/party/paging/history");
        requestManager.postAsync(url, param);
    }

    /**
     * 获取推荐房间列表
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void getRecommendParty(String requestTag,boolean showLoading, final Activity activity,
                               final ResultCallBack resultCallBack) {
        // Posts an empty body to the party recommendation endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/party/recommend");
        // A raw HashMap is used here. It still serialises to "{}" like the typed maps elsewhere.
        Map params = new HashMap();
        Gson gson = new Gson();
        requestManager.postAsync(url, gson.toJson(params));
    }

    /**
     * 获取房间列表
     * @param requestTag
     * @param page
     * @param activity
     * @param resultCallBack
     */
    public void getPartyHomes(String requestTag, PageParam page,boolean showLoading, final Activity activity,
                                  final ResultCallBack resultCallBack) {
        // Same nested {"page":{...}} body as getJoinPartyHistory, sent to the general party paging
        // endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }

        Map<String, Object> params = new HashMap<>();
        // Only the page is sent, so any filtering of the party list is left to the server.
        params.put("page", page);
        Gson gson = new Gson();
        String param = gson.toJson(params);

        String url = Tools.getCompleteUrl("api/party/paging");
        requestManager.postAsync(url, param);
    }

    /**
     * 获取个人金币数据
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findMeCoins(String requestTag, final Activity activity,
                            final ResultCallBack resultCallBack) {
        // No dialog can be shown, because there is no showLoading parameter. The Result is
        // forwarded with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String confirmEmail = Tools.getCompleteUrl("api/person/center/find/coins");
        // The empty raw HashMap is serialised inline to "{}". confirmEmail here holds the coins
        // endpoint URL.
        requestManager.postAsync(confirmEmail, new Gson().toJson(new HashMap()));
    }



    /**
     * 离开接口
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void leaveGroup(String requestTag, final Activity activity,
                          final ResultCallBack resultCallBack) {
        // Sends the group-leave request with an empty body.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // The dialog is always requested, with no parameter to turn it off.
        requestManager.showDialog();
        String confirmEmail = Tools.getCompleteUrl("api/user/search/group/leave");
        requestManager.postAsync(confirmEmail, new Gson().toJson(new HashMap()));
    }

    /**
     * 获取下一个可领取任务金币
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findTaskWall(String requestTag, final Activity activity, boolean showLoading, final ResultCallBack resultCallBack) {
        // Fetches the task-wall state with an empty body, serialised inline.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/activity/task_wall/find"), new Gson().toJson(new HashMap()));
    }

    /**
     * 购买成功后，需要将订单数据通知服务器
     * @param requestTag
     * @param paramsJson
     * @param activity
     * @param resultCallBack
     */
    public void orderCheck(String requestTag, final String paramsJson, String defaultInfo, final Activity activity, boolean showLoading, final ResultCallBack resultCallBack) {
        // Three orderCheck overloads exist. This one and the reOpenSvipFlag one post to the
        // subscribe endpoint, and the one taking an id posts to the coins or turntable endpoint.
        // All three return the original paramsJson as the extra, before any added keys.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, paramsJson);
            }
        });
        //增加用户信息回传
        String appData = paramsJson;
        // appData starts as paramsJson. If paramsJson is not a JSON object, the JSONException is
        // only logged and the untouched string is posted.
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            // appOrderId is added only when defaultInfo is non-empty, and JSONObject.put replaces
            // any existing value. For example, {"token":"t"} plus "abc" becomes
            // {"token":"t","appOrderId":"abc"}.
            if(!StringUtils.isEmpty(defaultInfo)){
                jsonObject.put("appOrderId",defaultInfo);
            }
            appData = jsonObject.toString();
        } catch (JSONException e) {
            // The request still goes ahead after a parse failure; only the extra keys are missing.
            UIHelper.log("转换JSON出错了:"+e.getMessage());
        }
        if(showLoading){
            requestManager.showDialog();
        }
        String orderSubmitUrl = Tools.getCompleteUrl("api/pay/subscribe/android");
        requestManager.postAsync(orderSubmitUrl, appData);
    }

    /**
     * 购买成功后，需要将订单数据通知服务器
     * @param requestTag
     * @param paramsJson
     * @param activity
     * @param resultCallBack
     */
    public void orderCheck(String requestTag, final String paramsJson, String defaultInfo, String id, final Activity activity, boolean showLoading, final ResultCallBack resultCallBack) {
        // Same parse-and-augment steps as the overload above, plus an optional "id" that also
        // selects the endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, paramsJson);
            }
        });
        //增加用户信息回传
        String appData = paramsJson;
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            // "id" is written into the body only when non-empty, so coin orders carry no id key.
            if(!StringUtils.isEmpty(id)){
                jsonObject.put("id",id);
            }
            if(!StringUtils.isEmpty(defaultInfo)){
                jsonObject.put("appOrderId",defaultInfo);
            }
            appData = jsonObject.toString();
        } catch (JSONException e) {
            UIHelper.log("转换JSON出错了:"+e.getMessage());
        }
        if(showLoading){
            requestManager.showDialog();
        }
        String orderSubmitUrl;
        // An empty id selects the coin purchase endpoint and a non-empty id the turntable
        // endpoint. For example, id "" posts to the coins path and id "7" posts to the turntable
        // path with "id":"7" in the body.
        if(StringUtils.isEmpty(id)){
            //金币产品开单
            orderSubmitUrl = Tools.getCompleteUrl("api/pay/coins/android");
        }else{
            //转盘产品开单
            orderSubmitUrl = Tools.getCompleteUrl("api/pay/turntable/unpacking");
        }

        requestManager.postAsync(orderSubmitUrl, appData);
    }


    /**
     * 购买成功后，需要将订单数据通知服务器
     * @param requestTag
     * @param paramsJson
     * @param activity
     * @param resultCallBack
     */
    public void orderCheck(String requestTag, final String paramsJson, final boolean reOpenSvipFlag, final Activity activity, boolean showLoading, final ResultCallBack resultCallBack) {
        // Converts the purchase JSON into PurchaseInfo instead of editing it as a JSONObject.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, paramsJson);
            }
        });
        // Gson maps paramsJson onto PurchaseInfo, so keys PurchaseInfo does not declare are not
        // present in the re-serialised body. A malformed string throws from Gson here before any
        // dialog or request, because no try/catch surrounds this step.
        PurchaseInfo purchaseInfo = new Gson().fromJson(paramsJson, PurchaseInfo.class);
        purchaseInfo.setSvipDialogFlag(reOpenSvipFlag);
        // The body is PurchaseInfo with its svip dialog flag set from reOpenSvipFlag. The extra is
        // still the original paramsJson.
        String appData = new Gson().toJson(purchaseInfo);

        if(showLoading){
            requestManager.showDialog();
        }
        String orderSubmitUrl = Tools.getCompleteUrl("api/pay/subscribe/android");
        requestManager.postAsync(orderSubmitUrl, appData);
    }

    /**
     * 获取当前服务器在线人数接口
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findOnlineUser(String requestTag,final Activity activity,
                               boolean showLoading,
                               final ResultCallBack resultCallBack) {
        // echatUrl holds the online-user endpoint. The body is empty and the extra null.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String echatUrl = Tools.getCompleteUrl("api/anchor/find_online_user");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(echatUrl, data);
    }

    /**
     * 获取用户礼物包裹接口
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findUserGiftPackage(String requestTag,final Activity activity,
                               boolean showLoading,
                               final ResultCallBack resultCallBack) {
        // Queries the gift backpack endpoint. findUserCenterPackage has the same shape but uses
        // the center-backpack path.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String echatUrl = Tools.getCompleteUrl("api/gift/find/backpack");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(echatUrl, data);
    }

    /**
     * 获取个人中心礼物包裹接口
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findUserCenterPackage(String requestTag,final Activity activity,
                            boolean showLoading,
                            final ResultCallBack resultCallBack) {
        // Same empty-body request as findUserGiftPackage, sent to the center-backpack path.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String echatUrl = Tools.getCompleteUrl("api/gift/find/center/backpack");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(echatUrl, data);
    }

    /**
     * 聊天统计
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void chatStatistic(String requestTag,final Activity activity,
                                  boolean showLoading,
                                  final ResultCallBack resultCallBack) {
        // Posts "{}" to the v2 chat statistics endpoint and forwards the Result with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String echatUrl = Tools.getCompleteUrl("api/anchor/v2/chat_statistic");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(echatUrl, data);
    }


    /**
     * 获取主播每天预测收入
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findMasonryStatistic(String requestTag,final Activity activity,
                                       boolean showLoading,
                                       final ResultCallBack resultCallBack) {
        // Same empty-body shape, sent to the masonry statistics endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String echatUrl = Tools.getCompleteUrl("api/anchor/masonry_statistic");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(echatUrl, data);
    }



    /**
     * 检查是否具备七日签到条件
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findSevenSign(String requestTag,final Activity activity,
                                      boolean showLoading,
                                      final ResultCallBack resultCallBack) {
        // Checks the seven-day sign-in state with an empty body. findSign and signUnpacking are
        // the follow-up calls that claim and report it.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String echatUrl = Tools.getCompleteUrl("api/activity/find_seven_sign");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(echatUrl, data);
    }



    /**
     * 获取待领取金币
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findWaitReceive(String requestTag,final Activity activity,
                       boolean showLoading,
                       final ResultCallBack resultCallBack) {
        // Empty-body query to the task-wall wait-receive endpoint. waitReceive, lower down, posts
        // to the party task version of this path with eventType and type.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String echatUrl = Tools.getCompleteUrl("api/activity/task_wall/wait_receive");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(echatUrl, data);
    }


    /**
     * 离开匹配池
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void leaveMatchingPool(String requestTag,final Activity activity,
                                  boolean showLoading,
                                  final ResultCallBack resultCallBack) {
        // Counterpart of joinMatchingPool. It sends no filter, only "{}" to the leave endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/user/search/match_pool/leave");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 七日签到领取
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findSign(String requestTag,final DaySignInfo signInDayInfo,final Activity activity,
                               boolean showLoading,
                               final ResultCallBack resultCallBack) {
        // The DaySignInfo is not sent. The body is empty, and the day object comes back as the
        // extra so the caller gets the day it asked about.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                // signInDayInfo is returned unchanged as the extra.
                resultCallBack.findDataCallBack(result,signInDayInfo);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String echatUrl = Tools.getCompleteUrl("api/activity/v2/sign");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(echatUrl, data);
    }

    /**
     * 七日签到上报服务器数据
     * @param requestTag
     * @param paramsJson
     * @param activity
     * @param resultCallBack
     */
    public void signUnpacking(String requestTag,String appOrderId, final String paramsJson ,
                              final DaySignInfo signInDayInfo, final Activity activity,
                              boolean showLoading, final ResultCallBack resultCallBack) {
        // Reports a sign-in reward. The callback pairs the response with the purchase JSON and the
        // day it belongs to.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                // The SignUnPackingInfo is built when the response arrives, from the captured
                // paramsJson and signInDayInfo, not from anything in the Result.
                SignUnPackingInfo signInInfo = new SignUnPackingInfo(paramsJson, signInDayInfo);
                resultCallBack.findDataCallBack(result, signInInfo);
            }
        });

        //增加用户信息回传
        String appData = paramsJson;
        try {
            JSONObject jsonObject;
            // An empty or null paramsJson starts from a fresh JSONObject instead of parsing, which
            // would throw on "".
            if(!StringUtils.isEmpty(paramsJson)){
                jsonObject = new JSONObject(paramsJson);
            }else{
                jsonObject = new JSONObject();
            }

            // When signInDayInfo or its awards info is null, the method logs and returns before
            // requesting a dialog or posting. No request is made, so the callback never runs.
            if (signInDayInfo == null || signInDayInfo.getAwardsInfo() == null) {
                UIHelper.log("signInDayInfo 或者 signInDayInfo.getAwardsInfo()====null");
                return;
            }
            // signDailyId is added only when non-empty. For example, paramsJson "" with
            // signDailyId "d1" and an empty appOrderId gives {"signDailyId":"d1"}.
            String signDailyId = signInDayInfo.getAwardsInfo().getSignDailyId();
            if(!StringUtils.isEmpty(signDailyId)){
                jsonObject.put("signDailyId",signDailyId);
            }
            // appOrderId is added after signDailyId and only when non-empty. An existing
            // appOrderId in paramsJson is replaced.
            if(!StringUtils.isEmpty(appOrderId)){
                jsonObject.put("appOrderId",appOrderId);
            }
            appData = jsonObject.toString();
        } catch (JSONException e) {
            UIHelper.log("转换JSON出错了:"+e.getMessage());
        }
        if(showLoading){
            requestManager.showDialog();
        }
        String orderSubmitUrl = Tools.getCompleteUrl("api/pay/sign/unpacking");
        requestManager.postAsync(orderSubmitUrl, appData);
    }

    /**
     * 查找筛选视频
     * @param requestTag
     * @param type
     * @param activity
     * @param resultCallBack
     */
    public void videoFilter(String requestTag,final int type,String videoName,final Activity activity,
                                  boolean showLoading,
                                  final ResultCallBack resultCallBack) {
        // Only type is sent. videoName never reaches the server and is returned to the caller as
        // the extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                // videoName is not declared final but is never reassigned, which is what lets the
                // anonymous class capture it.
                resultCallBack.findDataCallBack(result,videoName);
            }
        });

        if(showLoading){
            requestManager.showDialog();
        }
        Map<String, String> params = new HashMap<>();
        // type is sent as a string. For example, 2 gives {"type":"2"}, whereas findMasonry sends
        // type as a JSON number.
        params.put("type",String.valueOf(type));
        Gson gson = new Gson();
        String data = gson.toJson(params);

        String url = Tools.getCompleteUrl("api/product/video_filter");
        requestManager.postAsync(url, data);


    }


    /**
     * 获取瀑布流用户数据
     * @param requestTag
     * @param page
     * @param type
     * @param activity
     * @param resultCallBack
     */
    public void findMasonry(String requestTag, final PageParam page, int type, boolean showLoading,
                                final Activity activity,
                                final ResultCallBack resultCallBack) {
        // Requests a page of masonry user data. The body carries the page object and a numeric
        // type.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading){
            requestManager.showDialog();
        }
        Map<String, Object> params = new HashMap<>();
        // page is nested as an object and type is boxed to an Integer and written as a number,
        // giving {"page":{...},"type":n}.
        params.put("page",page);
        params.put("type",type);

        Gson gson = new Gson();
        String data = gson.toJson(params);

        String url = Tools.getCompleteUrl("api/anchor/v2/paging/masonry");
        requestManager.postAsync(url, data);
    }

    /**
     * Fetches the gift list with an empty body. There is no showLoading parameter and the extra is
     * null.
     */
    public void findGifts(final String requestTag, final Activity activity,
                               final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        String giftUrl = Tools.getCompleteUrl("api/gift/list");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(giftUrl, data);
    }

    /**
     * Same empty-body shape as findGifts. giftUrl here holds the update-check endpoint URL.
     */
    public void checkVersion(final String requestTag, final Activity activity,
                             final ResultCallBack resultCallBack){
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        String giftUrl = Tools.getCompleteUrl("api/setting/app/check/update");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(giftUrl, data);
    }


    /**
     * Posts page and type to the gift paging endpoint with no dialog. type goes as a JSON number.
     */
    public void findMyGift(final String requestTag,final PageParam page,final int type,final Activity activity,
                         final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        String giftUrl = Tools.getCompleteUrl("api/gift/paging");
        Map<String, Object> params = new HashMap<>();
        params.put("page",page);
        params.put("type",type);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(giftUrl, data);
    }


    /**
     * selectGift must be non-null, because its code is read to build the body and the same object
     * is returned as the extra.
     */
    public void sendGift(final String requestTag,final GiftInfo selectGift, String toUserId, String channelId, final Activity activity,
                         final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,selectGift);
            }
        });
        // The dialog is always requested. There is no parameter to suppress it for gift sending.
        requestManager.showDialog();

        String giftUrl = Tools.getCompleteUrl("api/gift/give");
        Map<String, Object> params = new HashMap<>();
        // The gift code is converted to a string before it goes under "code", so the server
        // receives "5" rather than 5.
        params.put("code",String.valueOf(selectGift.getCode()));
        params.put("userId",toUserId);
        // channelId is sent only when non-empty. A gift sent outside a channel carries just code
        // and userId.
        if (!StringUtils.isEmpty(channelId)){
            params.put("channelId", channelId);
        }

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(giftUrl, data);
    }


    /**
     * 使用兑换码
     * @param requestTag
     * @param redeemCode
     * @param activity
     * @param resultCallBack
     */
    public void redeemCode(final String requestTag,final String redeemCode,
                           boolean showLoading,
                           final Activity activity,
                           final ResultCallBack resultCallBack) {
        // The code the user entered is returned to the caller as the extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,redeemCode);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/activity/redeem_code");
        // The map is typed String to String, so the body is exactly {"redeemCode":"..."}.
        Map<String, String> params = new HashMap<>();
        params.put("redeemCode", redeemCode);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }


    /**
     * 完成任务墙任务，领取奖励
     * @param requestTag
     * @param resultCallBack
     */
    public void getTaskCoins(String requestTag, final int eventType, boolean showLoading, Activity activity, final ResultCallBack resultCallBack){
        // Claims a task-wall reward for one event type.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                // eventType is autoboxed to an Integer and returned as the extra, so the caller
                // can tell which task the response belongs to.
                resultCallBack.findDataCallBack(result, eventType);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        Map params = new HashMap();
        // eventType is sent as a string, for example 3 gives {"eventType":"3"}, through a raw Map.
        params.put("eventType",String.valueOf(eventType));
        Gson gson = new Gson();
        requestManager.postAsync(Tools.getCompleteUrl("api/activity/task_wall/complete"), gson.toJson(params));
    }



    /**
     * 点赞与取消点赞
     * @param requestTag
     * @param likeChoose
     * @param activity
     * @param resultCallBack
     */
    public void likeChooseOperate(final String requestTag,final LikeChooseInfo likeChoose,
                           boolean showLoading,
                           final Activity activity,
                           final ResultCallBack resultCallBack) {
        // Sends a like or unlike request built from a LikeChooseInfo.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, likeChoose);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/contacts/do_like");
        Gson gson = new Gson();
        // The whole LikeChooseInfo is serialised as the body and also returned as the extra, so
        // its field names are the wire keys.
        String data = gson.toJson(likeChoose);
        requestManager.postAsync(url, data);
    }

    /**
     * 查看Discover列表
     * @param requestTag
     * @param page
     * @param type
     * @param activity
     * @param resultCallBack
     */
    public void findDiscoverNew(String requestTag, final PageParam page, int type, String countryCode,
                            String languageCode,boolean showLoading,
                            final Activity activity,
                            final ResultCallBack resultCallBack) {
        // Builds the discover query from type, page, the device's last known location, and
        // optional country and language codes.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/user/search/paging/discover");
        Map<String, Object> params = new HashMap<>();
        params.put("type",type);
        params.put("page",page);
        // The location comes from AppLocationManager's last known fix and may be null when none is
        // cached.
        Location location = AppLocationManager.Instance().getLastKnownLocation();
        // With no cached location, both latitude and longitude are sent as 0.0 rather than
        // omitted, so the server receives the point (0.0, 0.0).
        params.put("latitude",location==null?0.0:location.getLatitude());
        params.put("longitude",location==null?0.0:location.getLongitude());
        // countryCode and languageCode are added only when non-empty, using TextUtils.isEmpty, so
        // no filter key is sent when the user picked none.
        if(!TextUtils.isEmpty(countryCode)) {
            params.put("countryCode", countryCode);
        }

        if(!TextUtils.isEmpty(languageCode)) {
            params.put("languageCode", languageCode);
        }

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 更新高价任务
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void refreshHighTask(String requestTag, boolean showLoading,
                                Activity activity, final ResultCallBack resultCallBack) {
        // Asks the server to refresh the high-price task with an empty body. getHighTask reads the
        // current list.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/zone/task/refresh");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 查找主播排行
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void searchAnchorRank(String requestTag, boolean showLoading,
                                 Activity activity, final ResultCallBack resultCallBack) {
        // Fetches the anchor ranking with an empty body and forwards the Result with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/anchor/anchor/ranking");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 获取高价位任务
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void getHighTask(String requestTag, boolean showLoading,
                            Activity activity, final ResultCallBack resultCallBack) {
        // Empty-body query for the high-price task list. The Result is forwarded with a null
        // extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/zone/task/find/list");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 应用分享
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void shareApp(String requestTag,
                         Activity activity, boolean showLoading,
                         final ResultCallBack resultCallBack) {
        // Reports an app share with an empty body. The caller gets only the Result.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String shareAppUrl = Tools.getCompleteUrl("api/product/share_app");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(shareAppUrl, data);
    }


    /**
     * 创建房间并加入
     * @param requestTag
     * @param partyInfo
     * @param activity
     * @param resultCallBack
     */
    public void createParty(String requestTag, final PartyInfo partyInfo,
                            Activity activity, boolean showLoading,
                            final ResultCallBack resultCallBack) {
        // Creates a party and joins it.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, partyInfo);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String shareAppUrl = Tools.getCompleteUrl("api/party/upset");
        Gson gson = new Gson();
        // The whole PartyInfo is the body and is also returned as the extra. shareAppUrl here
        // holds the party upsert URL.
        String data = gson.toJson(partyInfo);
        requestManager.postAsync(shareAppUrl, data);
    }

    /**
     * 查找我的房间
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findMyParty(String requestTag,
                            Activity activity, boolean showLoading,
                            final ResultCallBack resultCallBack) {
        // Looks up the caller's own party with an empty body.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String myPartyUrl = Tools.getCompleteUrl("api/party/my");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(myPartyUrl, data);
    }


    /**
     * 上报房间状态
     * @param requestTag
     * @param statusInfo
     * @param activity
     * @param resultCallBack
     */
    public void reportPartyInfo(String requestTag, final PartyStatusInfo statusInfo,
                            boolean showLoading,
                            Activity activity,
                                final ResultCallBack resultCallBack) {
        // Reports a party status change.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, statusInfo);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String statusUrl = Tools.getCompleteUrl("api/party/status");
        Gson gson = new Gson();
        // The PartyStatusInfo object is both the serialised body and the extra, so the caller can
        // match the response to the status it sent.
        String data = gson.toJson(statusInfo);
        requestManager.postAsync(statusUrl, data);
    }


    /**
     * 查找Party成员
     * @param requestTag
     * @param idList
     * @param activity
     * @param resultCallBack
     */
    public void findPartyUserList(String requestTag,final List<String> idList,final String partyId,
                                  final BaseUserInfo baseUserInfo,  boolean showLoading,
                                  final Activity activity,
                                  final ResultCallBack resultCallBack) {
        // Looks up party members by a list of ids. baseUserInfo is not sent; it is only returned
        // as the extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,baseUserInfo);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/party/list/user");
        Map<String, Object> params = new HashMap<>();
        params.put("idList", idList);
        params.put("partyId", partyId);
        // type is fixed at 1 for every call from this method. idList becomes a JSON array next to
        // partyId.
        params.put("type", 1);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 房间礼物支付
     * @param requestTag
     * @param json
     * @param baseUserInfo
     * @param activity
     * @param resultCallBack
     */
    public void giftGive(String requestTag,final String json,final GiftInfo baseUserInfo,
                                  boolean showLoading,
                                  final Activity activity,
                                  final ResultCallBack resultCallBack) {
        // The caller supplies the complete JSON body. The GiftInfo, despite being named
        // baseUserInfo, is not sent and is returned as the extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,baseUserInfo);
            }
        });

        if(showLoading) {
            requestManager.showDialog();
        }

        String completeUrl = Tools.getCompleteUrl("api/gift/v2/give");
        // json is posted verbatim with no parsing, so the caller alone is responsible for its keys
        // and validity.
        requestManager.postAsync(completeUrl, json);
    }

    /**
     * CodaPayment充值
     * @param requestTag
     * @param promotionFlag
     * @param productId
     * @param activity
     * @param resultCallBack
     */
    public void codaPayment(String requestTag, final boolean promotionFlag, final String productId,
                              boolean showLoading,
                              final Activity activity,
                              final ResultCallBack resultCallBack) {
        // Requests a coin payment for one product.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/payin/coins/android");
        // promotionFlag is written as JSON true or false and productId as a string. For example, a
        // promoted product gives {"promotionFlag":true,"productId":"p1"}.
        Map<String,Object> params = new HashMap<>();
        params.put("promotionFlag",promotionFlag);
        params.put("productId",productId);

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 产品列表
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findProductInfos(String requestTag, final Activity activity, boolean showLoading,
                                 final ResultCallBack resultCallBack) {
        // Fetches the product list.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String statusUrl = Tools.getCompleteUrl("api/product/find");
        // An empty List<Integer> serialises to "[]", so this endpoint receives an empty JSON
        // array, like findUserWholeInfo.
        List<Integer> params = new ArrayList<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(statusUrl, data);
    }



    /**
     * 上传房间互动数
     * @param requestTag
     * @param interactiveNum
     * @param partyId
     * @param activity
     * @param resultCallBack
     */
    public void interactive(String requestTag, final int interactiveNum, final String partyId,
                            Activity activity, boolean showLoading,
                            final ResultCallBack resultCallBack) {
        // Uploads the party interaction count.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String statusUrl = Tools.getCompleteUrl("api/party/up/interactive");
        Map<String,Object> params = new HashMap<>();
        // interactiveNum is sent as a JSON number next to partyId. The extra is null.
        params.put("interactiveNum",interactiveNum);
        params.put("partyId",partyId);

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(statusUrl, data);
    }


    /**
     * 房间关闭接口
     * @param requestTag
     * @param partyId
     * @param activity
     * @param resultCallBack
     */
    public void partyJudgeClose(String requestTag, final String partyId, Activity activity,
                                boolean showLoading,
                                final ResultCallBack resultCallBack) {
        // Sends partyId to the judge-close endpoint. The Result is forwarded with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/party/judge/close");
        Map<String,Object> params = new HashMap<>();
        params.put("partyId",partyId);


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 设置管理员
     * @param requestTag
     * @param adminFlag
     * @param partyId
     * @param userId
     * @param activity
     * @param resultCallBack
     */
    public void adminOperate(String requestTag, final boolean adminFlag, final String partyId, final String userId,
                              Activity activity,
                              final ResultCallBack resultCallBack) {
        // Grants or revokes party admin rights for one user.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                // adminFlag is boxed to a Boolean and returned as the extra, so the caller knows
                // whether a grant or a revoke was requested.
                resultCallBack.findDataCallBack(result,adminFlag);
            }
        });
        // The dialog is always requested. There is no showLoading parameter.
        requestManager.showDialog();
        String completeUrl = Tools.getCompleteUrl("api/party/set/admin");
        Map<String,Object> params = new HashMap<>();
        params.put("adminFlag",adminFlag);
        params.put("partyId",partyId);
        params.put("userId",userId);

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }

    /**
     * 查找房间管理员
     * @param requestTag
     * @param roomUser
     * @param partyId
     * @param activity
     * @param resultCallBack
     */
    public void findPartyAdminUsers(String requestTag, final BaseUserInfo roomUser, final String partyId,
                             Activity activity,
                             final ResultCallBack resultCallBack) {
        // No dialog is requested. roomUser is not sent; it is only returned as the extra alongside
        // the admin list for partyId.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,roomUser);
            }
        });
        String completeUrl = Tools.getCompleteUrl("api/party/list/admin");
        Map<String,Object> params = new HashMap<>();
        params.put("partyId",partyId);


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 房间邀请接口
     * @param requestTag
     * @param partyId
     * @param activity
     * @param resultCallBack
     */
    public void partyInvite(String requestTag, final String partyId, Activity activity,
                            boolean showLoading,
                                final ResultCallBack resultCallBack) {
        // Sends partyId to the invite endpoint. The Result is forwarded with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/party/invite");
        Map<String,Object> params = new HashMap<>();
        params.put("partyId",partyId);


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 房间深度链接
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void deepLinkParty(String requestTag,
                              Activity activity,
                              boolean showLoading,
                                final ResultCallBack resultCallBack) {
        // Posts an empty body to the party deep-link endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/party/deep_link");
        Map<String,Object> params = new HashMap<>();


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 查找房间金币任务
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findPartyTask(String requestTag,
                              Activity activity,
                              boolean showLoading,
                                final ResultCallBack resultCallBack) {
        // Empty-body query for the party coin task. The Result is forwarded with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/party/task/find");
        Map<String,Object> params = new HashMap<>();


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }

    /**
     * 判断主播是否有领取房间任务
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void hasReceiveTask(String requestTag,
                              Activity activity,
                              boolean showLoading,
                                final ResultCallBack resultCallBack) {
        // Empty-body check of the party task claim state. The answer comes only through the
        // Result.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/party/judge/has_receive_task");
        Map<String,Object> params = new HashMap<>();


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }

    /**
     * 获取实际收入总览
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void overviewCall(String requestTag,
                               Activity activity,
                               boolean showLoading,
                               final ResultCallBack resultCallBack) {
        // Posts "{}" to the call income overview endpoint. findYesterdayOverview uses the
        // yesterday variant of this path.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/anchor/overview/call");
        Map<String,Object> params = new HashMap<>();


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 房间获取实际收入数据
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void overviewParty(String requestTag,
                               Activity activity,
                               boolean showLoading,
                               final ResultCallBack resultCallBack) {
        // Same empty-body shape as overviewCall, sent to the party income overview path.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/anchor/overview/party");
        Map<String,Object> params = new HashMap<>();


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * SVIP专属查找用户
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void svipQualityUser(String requestTag,
                               Activity activity,
                               boolean showLoading,
                               final ResultCallBack resultCallBack) {
        // Posts an empty body to the quality-user search endpoint and forwards the Result with a
        // null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/user/search/quality/user");
        Map<String,Object> params = new HashMap<>();


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 查看待领取任务
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void waitReceive(String requestTag, int eventType,int type,
                                Activity activity, boolean showLoading,
                                final ResultCallBack resultCallBack) {
        // Queries pending party tasks.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/party/task/wait_receive");
        Map<String,Object> params = new HashMap<>();
        // eventType and type are sent as JSON numbers here. getTaskCoins and doneMotivationals
        // instead send eventType as a string.
        params.put("eventType", eventType);
        params.put("type",type);

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }

    /**
     * 查找通话卡
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findCallCard(String requestTag, Activity activity, final BaseUserInfo data, boolean showLoading,
                                final ResultCallBack resultCallBack) {
        // data must be non-null, because its id is read for the body. The same object is returned
        // as the extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,data);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String couponUrl = Tools.getCompleteUrl("api/gift/find/callcard");
        Map<String, String> params = new HashMap<>();
        // The id goes under "param" in a String-to-String map, giving {"param":"..."}.
        params.put("param",data.getUserId());
        String json = new Gson().toJson(params);
        requestManager.postAsync(couponUrl, json);
    }




    /**
     * 查看视频聊天接口
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void videoCheck(String requestTag, final Activity activity, String id, final ResultCallBack resultCallBack) {
        // No dialog is requested and the extra is null. id is sent under "param".
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        String completeUrl = Tools.getCompleteUrl("api/live/video/check");
        Map<String,Object> params = new HashMap<>();
        // A null id still produces a body. The server decides how to treat it.
        params.put("param",id);

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 进行视频聊天推荐视频接口
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findVideoCommend(String requestTag, boolean showLoading, final Activity activity, final ResultCallBack resultCallBack) {
        // Empty-body request for recommended videos, with an optional dialog.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/live/video/recommend");
        Map<String,Object> params = new HashMap<>();

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }

    /**
     * 自动回复服务接口
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void automaticResponse(String requestTag, final String message, final String userId, final String deviceId,final String appNames, final Activity activity, final ResultCallBack resultCallBack) {
        // Records an automatic reply. No dialog is requested and the extra is null.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        String completeUrl = Tools.getCompleteUrl("api/message/record");
        Map<String,Object> params = new HashMap<>();
        // message and receiver are always put, while deviceId and appNames are added only when
        // non-empty.
        params.put("message",message);
        params.put("receiver",userId);
        if(!StringUtils.isEmpty(deviceId) ){
            params.put("deviceId",deviceId);
        }
        if(!StringUtils.isEmpty(appNames) ){
            params.put("appNames",appNames);
        }
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }

    /**
     * 获取昨天实际收入
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findYesterdayOverview(String requestTag,
                             Activity activity,
                             boolean showLoading,
                             final ResultCallBack resultCallBack) {
        // Empty-body query for yesterday's call income. The Result is forwarded with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/anchor/overview/yesterday/call");
        Map<String,Object> params = new HashMap<>();


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /**
     * 观看教育主播视频
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void watchEducationTask(String requestTag,
                                      Activity activity,
                                      boolean showLoading,
                                      final ResultCallBack resultCallBack) {
        // Reports an education-video watch to the task wall with an empty body.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/activity/task_wall/watch_education_video");
        Map<String,Object> params = new HashMap<>();


        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(completeUrl, data);
    }


    /** 金币订单补偿逻辑
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void coinsOrdersCheck(String requestTag, String paramsJson, final Activity activity,
                                   boolean showLoading,
                                   final ResultCallBack resultCallBack) {
        // Posts paramsJson verbatim to the coin compensation endpoint. Unlike orderCheck, it adds
        // no keys and returns a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/pay/coins/android/compensate");
        // No parsing happens here, so the caller's string must already be the full request body.
        requestManager.postAsync(completeUrl, paramsJson);
    }


    /**
     * 查看主播多日任务
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findAnchorTask(String requestTag, final Activity activity,boolean showLoading,
                               final ResultCallBack resultCallBack) {
        // Empty-body query for the anchor multi-day task.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String couponUrl = Tools.getCompleteUrl("api/anchor_task/find");
        Map<String, Object> params = new HashMap<>();
        String json = new Gson().toJson(params);
        requestManager.postAsync(couponUrl, json);
    }


    /**
     * 主播领取多日任务奖励
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findAnchorTaskReceice(String requestTag, final int nextCoins, final Activity activity, boolean showLoading,
                               final ResultCallBack resultCallBack) {
        // nextCoins is not sent. It is only boxed and returned as the extra, and the body itself
        // is empty.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, nextCoins);
            }
        });

        if(showLoading){
            requestManager.showDialog();
        }
        String couponUrl = Tools.getCompleteUrl("api/anchor_task/receive_masonry");
        Map<String, Object> params = new HashMap<>();
        String json = new Gson().toJson(params);
        requestManager.postAsync(couponUrl, json);
    }

    /**
     * 发送融云消息
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void sendMessage(String requestTag, String userId, String message, boolean translateFlag, String locale, boolean showLoading,
                            final Activity activity,final ResultCallBack resultCallBack) {
        // Sends a Rong message through the server rather than through the IM client.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String completeUrl = Tools.getCompleteUrl("api/rongyun/message/send");
        Map<String, Object> params = new HashMap<>();
        params.put("message",message);
        params.put("receiverUserId",userId);
        // A fresh random UUID is generated on each call, so retrying the same text produces a new
        // msgId.
        params.put("msgId", UUID.randomUUID().toString());
        // translateFlag is sent as the string "true" or "false", not as a JSON boolean.
        params.put("translateFlag", String.valueOf(translateFlag));
        // receiverLocale is added only when locale is non-empty.
        if (!StringUtils.isEmpty(locale)){
            params.put("receiverLocale", locale);
        }
        String json = new Gson().toJson(params);
        requestManager.postAsync(completeUrl, json);
    }

    /**
     * 查找感恩节礼包
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void thanksgivingLimited(String requestTag, boolean showLoading,
                            Activity activity, final ResultCallBack resultCallBack) {
        // Empty-body query for the holiday pack product. The Result is forwarded with a null
        // extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/product/thanksgiving/pack");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }


    /**
     * 查看待领取主播固定任务
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findMotivationals(String requestTag,
                            boolean showLoading,
                            Activity activity, final ResultCallBack resultCallBack) {
        // Empty-body query for pending fixed anchor tasks. doneMotivationals completes one of
        // them.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/anchor_task/motivational/find");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }


    /**
     * 完成主播固定任务
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void doneMotivationals(String requestTag, final int eventType,final View view, boolean showLoading,
                                   Activity activity, final ResultCallBack resultCallBack) {
        // Completes one fixed anchor task.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                // The View is never sent. It is returned as the extra so the caller can update the
                // control that triggered the call.
                resultCallBack.findDataCallBack(result, view);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/anchor_task/motivational/done");
        Map<String, Object> params = new HashMap<>();
        // eventType is sent as a string, for example 4 gives {"eventType":"4"}.
        params.put("eventType",String.valueOf(eventType));
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }
    /**
     * 主播领取时间奖励
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void claimRewards(String requestTag,
                                     boolean showLoading,
                                     Activity activity, final ResultCallBack resultCallBack) {
        // Claims the time reward with an empty body.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/claim/rewards_new");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 查看转盘主人信息
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findTurntableOwnerInfo(String requestTag,
                             boolean showLoading,
                             Activity activity, final ResultCallBack resultCallBack) {
        // Empty-body query for turntable owner info. The Result is forwarded with a null extra.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/turntable/owner/info");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 获取特权卡信息
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findPrivilegeInfo(String requestTag,
                                       boolean showLoading,
                                       Activity activity, final ResultCallBack resultCallBack) {
        // Empty-body query for privilege card info, with an optional dialog.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/privilege/dialog");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 使用特权卡
     * @param requestTag
     * @param type
     * @param activity
     * @param resultCallBack
     */
    public void usePrivilegeCard(String requestTag,int type,
                                  boolean showLoading,
                                  Activity activity, final ResultCallBack resultCallBack) {
        // Uses a privilege card of a given type.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/privilege/card/use");
        Map<String, Object> params = new HashMap<>();
        // type is sent as a JSON number. findPrivilegeSearch sends the same one-key body to the
        // search path.
        params.put("type",type);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }



    /**
     * 特权搜索
     * @param requestTag
     * @param type
     * @param activity
     * @param resultCallBack
     */
    public void findPrivilegeSearch(String requestTag,int type,
                                 boolean showLoading,
                                 Activity activity, final ResultCallBack resultCallBack) {
        // Same {"type":n} body as usePrivilegeCard, posted to the privilege search endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/privilege/search");
        Map<String, Object> params = new HashMap<>();
        params.put("type",type);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }


    /**
     * 查看特权折扣礼物
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findPrivilegeGift(String requestTag,
                                    Activity activity, final ResultCallBack resultCallBack) {
        // No dialog is requested. Posts an empty body to the discount gift endpoint.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl("api/activity/privilege/discount/gift");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 获取问题答案列表
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void queryFeedbackQuestion(String requestTag,
                                      Activity activity, final ResultCallBack resultCallBack) {
        // Fetches the feedback question list.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // The dialog is always requested here, with no parameter to turn it off.
        requestManager.showDialog();
        String url = Tools.getCompleteUrl("api/setting/feedback/question/list");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * Queries the anchor country list. queryDiscoverFilterData uses it as the first of its two
     * requests.
     */
    public void queryAnchorCountry(String requestTag, Activity activity, boolean showDialog, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/user/search/anchor/country");
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * Queries the anchor language list. queryDiscoverFilterData calls it only after the country
     * response arrives.
     */
    public void queryAnchorLanguage(String requestTag, Activity activity, boolean showDialog, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
            if(showDialog) {
                requestManager.showDialog();
            }
            String url = Tools.getCompleteUrl("api/user/search/anchor/language");
            Map<String, Object> params = new HashMap<>();
            Gson gson = new Gson();
            String data = gson.toJson(params);
            requestManager.postAsync(url, data);
    }

    // 先查国家列表，再查语言列表，合并后回调
    public void queryDiscoverFilterData(String requestTag, Activity activity, boolean showDialog, ResultCallBack resultCallBack) {
        // One DiscoverFilterInfo is created per call and filled by both nested callbacks. It
        // reaches the caller only after both requests return.
        DiscoverFilterInfo discoverFilterInfo = new DiscoverFilterInfo();
        // The TypeToken captures ArrayList<ItemInfo> at runtime so Gson can build typed lists. The
        // same type is reused for both parses.
        Type beanListType = new TypeToken<ArrayList<DiscoverFilterInfo.ItemInfo>>() {
        }.getType();
        // requestTag, activity and showDialog are passed to both requests. When showDialog is
        // true, a dialog is requested once for each request.
        queryAnchorCountry(requestTag, activity, showDialog, new ResultCallBack() {
            @Override
            public void findDataCallBack(Result result, Object extra) {
                // The country list is parsed from result.getData() before the language request is
                // issued. That fixed order means the country list is always set first.
                List<DiscoverFilterInfo.ItemInfo> country = new Gson().fromJson(result.getData(), beanListType);
                discoverFilterInfo.setCountry(country);
                // The language request is nested in the country callback, so it is sent only after
                // the country response has been delivered.
                queryAnchorLanguage(requestTag, activity, showDialog, new ResultCallBack() {
                    @Override
                    public void findDataCallBack(Result result, Object extra) {
                        List<DiscoverFilterInfo.ItemInfo> language = new Gson().fromJson(result.getData(), beanListType);
                        discoverFilterInfo.setLanguage(language);
                        // The caller receives the language request's Result, not the country one,
                        // together with the merged DiscoverFilterInfo as the extra.
                        resultCallBack.findDataCallBack(result, discoverFilterInfo);
                    }
                });
            }
        });
    }

    /**
     * 圣诞节礼物信息
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void findChristmasGift(String requestTag, final String userId,Activity activity, boolean showLoading,
                            final ResultCallBack resultCallBack) {
        // Fetches holiday gift info, optionally for one user.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/christmas/gift/info");
        Map<String, Object> params = new HashMap<>();
        // userId is added only when non-empty. With no user, the body is "{}" and the server
        // decides whose info to return.
        if (!StringUtils.isEmpty(userId)){
            params.put("userId", userId);
        }

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }

    /**
     * 领取圣诞节礼包
     * @param requestTag
     * @param activity
     * @param resultCallBack
     */
    public void masonryReceive(String requestTag, final int giftCode,Activity activity, boolean showLoading,
                                  final ResultCallBack resultCallBack) {
        // Claims a holiday gift by its code.
        RequestManager requestManager = new RequestManager(requestTag, activity, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(showLoading){
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/christmas/masonry/receive");
        Map<String, Object> params = new HashMap<>();
        // giftCode is sent as a JSON number under "giftCode". The extra is null, so the code is
        // not echoed back.
        params.put("giftCode",giftCode);

        Gson gson = new Gson();
        String data = gson.toJson(params);
        requestManager.postAsync(url, data);
    }


}
