/*
 * Forwards user, login, call, payment and profile requests from a view to a single UserModel,
 * adding the view's Activity to each call. Every request method first reads the attached view
 * through wef.get(). When that returns null, the method returns without contacting the model, so
 * requests made with no view attached are dropped silently. Otherwise it takes the Activity from
 * getMyActivity() and passes the model a string tag repeating the method's own name, the caller's
 * arguments, and this presenter as the final argument. Some overloads only fill in default values
 * and delegate to a fuller overload.
 */
package com.s.video.presenter;

import android.app.Activity;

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
import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.model.UserModel;

public class UserPresenter extends BasePresenter<IBaseView> {
    /**
     * One model instance is created with the presenter and shared by every request method; nothing
     * in this class replaces it.
     */
    private UserModel model  = new UserModel();


    /**
     * The constructor takes no view and does not set wef, so the request methods cannot assume a
     * view is present.
     */
    public UserPresenter() {
    }


    /**
     * Defaults needMatchPool to false, so a plain profile lookup goes through the same guarded
     * path as the two-argument form.
     */
    public void findUserWholeInfo(String uid) {
        findUserWholeInfo(uid, false);
    }

    public void findUserWholeInfo(String uid, boolean needMatchPool) {
        // A null view means no Activity can be fetched; returning here avoids a
        // NullPointerException on getMyActivity() and drops the request.
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        // The tag is the literal method name, and it is the value that names this request to the
        // model; keep it in step if the method is renamed.
        model.findUserWholeInfo("findUserWholeInfo", uid, activity, needMatchPool, this);
    }

    public void frLogin(FireBaseInfo user, boolean isGoogle, boolean needUpLocation) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        // Argument order differs between model methods: here the Activity follows the booleans,
        // while register passes it before needUpLocation, so check each model signature when
        // editing these calls.
        model.frLogin("frLogin", user, isGoogle, needUpLocation, activity, this);
    }

    public void register(BasicInfo info, boolean needUpLocation) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.register("register", info, activity, needUpLocation, this);
    }


    public void findNearUser(String uid, boolean visible) {
        if (wef.get()==null) return;
        Activity activity = wef.get().getMyActivity();
        model.findNearUser("findNearUser", activity, uid, visible, this);
    }

    public void findMatchPool(String uid, boolean ifMatch) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.findMatchPool("findMatchPool", activity, uid, ifMatch, this);
    }

    /**
     * 获取token，callDuration为空时使用"1"
     *
     * @param channel
     * @param uid
     */
    public void findRtcToken(String channel, String uid, boolean isAudio, String callDuration) {
        // For example, an empty callDuration becomes "1" while "30" passes through unchanged. The
        // other defaults set below are info null, needMatch false, and shouldCallId and
        // filterParam null.
        if (StringUtils.isEmpty(callDuration)) callDuration = "1";
        findRtcToken(channel, uid, null, callDuration, false, null, null, isAudio);
    }

    /**
     * 获取token
     *
     * @param channel
     * @param uid
     * @param info
     */
    public void findRtcToken(String channel, String uid, String info,boolean isAudio) {
        // Unlike the overload above, callDuration is left null here rather than defaulted to "1",
        // and info is forwarded.
        findRtcToken(channel, uid, info, null, false, null, null, isAudio);
    }


    /**
     * 获取token
     *
     * @param channel 频道名
     * @param uid
     */
    public void findRtcToken(String channel, String uid) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        // This reaches a different, shorter model method that receives only channel and uid, so no
        // call options and no isAudio flag are sent.
        model.findRtcToken("findRtcToken", activity, channel, uid, this);
    }


    /**
     * The other token overloads that set defaults feed this full form. Every option is passed on
     * in the order received, with the Activity inserted right after the tag.
     */
    public void findRtcToken(String channel, String uid, String info, String callDuration, boolean needMatch, String shouldCallId, FilterParam filterParam,boolean isAudio) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.findRtcToken("findRtcToken", activity, channel, uid, info, callDuration, needMatch, shouldCallId, filterParam, isAudio,this);
    }


    /**
     * isAdd is forwarded unchanged; photo and video saves take the same UserPreviewInfo type and
     * differ only in model method and tag.
     */
    public void savePrivatePhotos(UserPreviewInfo previewInfo, boolean isAdd) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.savePrivatePhotos("savePrivatePhotos", activity, previewInfo, isAdd, this);
    }


    public void savePrivateVideos(UserPreviewInfo previewInfo, boolean isAdd) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.savePrivateVideos("savePrivateVideos", activity, previewInfo, isAdd, this);
    }


    /**
     * One DetailOrInterestInfo type serves both cases, and the isInterests flag forwarded with it
     * is the only distinction made here.
     */
    public void saveInterests(DetailOrInterestInfo detailOrInterestInfo, boolean isInterests) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.saveInterests("saveInterests", activity, detailOrInterestInfo, isInterests, this);
    }

    public void saveUserBasicInfo(BaseUserInfo info, boolean isAdd) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.saveUserBasicInfo("saveUserBasicInfo", activity, info, isAdd, this);
    }


    public void getCoinsLogs(PageParam requestInfo, boolean isAllCoins) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.getCoinsLogs("getCoinsLogs", activity, requestInfo, isAllCoins, this);
    }


    /**
     * duration (a long) and callType (an int) are passed through untouched, after anchorId, in the
     * order received.
     */
    public void sendVideoCallStatus(String roomId, String uid, String anchorId, long duration, int callType) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.sendVideoCallStatus("sendVideoCallStatus", activity, roomId, uid, anchorId, duration,callType, this);
    }


    public void shareApp(boolean needUpdate) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.shareApp("shareApp", activity, needUpdate, this);
    }

    public void findProductInfos(boolean needClear) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.findProductInfos("findProductInfos", activity, needClear, this);
    }

    /**
     * The Activity goes after needUpLog in this model call, not right after the tag as in most
     * other methods.
     */
    public void findFreeProduct(ProductOutInfo productOutInfo, boolean needUpLog) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.findFreeProduct("findFreeProduct", productOutInfo, needUpLog, activity, this);
    }


    public void submitAvatarUrl(String avatarUrl, boolean hasAll) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.submitAvatarUrl("submitAvatarUrl", avatarUrl, hasAll, activity, this);
    }


    /**
     * In the model call the Activity sits between orderType and checkProduct, so the model's
     * parameter order differs from this method's.
     */
    public void coinsOrderCheck(String orderId, boolean unInformCheck, String orderType, boolean checkProduct) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.coinsOrderCheck("coinsOrderCheck", orderId, unInformCheck, orderType, activity, checkProduct, this);
    }

    /**
     * Convenience form that fixes unInformCheck to false; for example, coinsOrderCheck(id, type,
     * true) runs coinsOrderCheck(id, false, type, true).
     */
    public void coinsOrderCheck(String orderId, String orderType, boolean checkProduct) {
        coinsOrderCheck(orderId, false, orderType, checkProduct);
    }


    public void firstUpRewardCoins(boolean isFcmFirst) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.firstUpRewardCoins("firstUpRewardCoins", activity, isFcmFirst, this);
    }

    /**
     * Sends only the tag, the Activity and this callback, but it is still dropped when no view is
     * attached.
     */
    public void findMeCoins() {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.findMeCoins("findMeCoins", activity, this);
    }

    public void leaveGroup(boolean isLogout) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.leaveGroup("leaveGroup", activity, isLogout, this);
    }

    public void adReceiveProduct(boolean unauto) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.adReceiveProduct("adReceiveProduct", activity, unauto, this);
    }

    public void blockOperate(String bUid, boolean isBlock) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.blockOperate("blockOperate", bUid, isBlock, activity, this);
    }

    public void giftGive(String bUid, GiftInfo giftInfo, boolean unauto) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.giftGive("giftGive", bUid, giftInfo, unauto, activity, this);
    }

    public void sendEmailCode(String email, boolean isUser) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.sendEmailCode("sendEmailCode", email, isUser, activity, this);
    }

    public void sendPhoneCode(String phone, boolean isUser) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.sendPhoneCode("sendPhoneCode", phone, isUser, activity, this);
    }

    /**
     * Both login forms pass the credential, the code and needUpLocation before the Activity.
     */
    public void emailLogin(String email, String emailCde, boolean needUpLocation) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.emailLogin("emailLogin", email, emailCde, needUpLocation, activity, this);
    }

    public void phoneLogin(String phone, String phoneCode, boolean needUpLocation) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.phoneLogin("phoneLogin", phone, phoneCode, needUpLocation, activity, this);
    }
    /**
     * isFirstLaunch is forwarded as received, ahead of the Activity.
     */
    public void getNewCallData(String uid , boolean isFirstLaunch){
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.getNewCallData("getNewCallData", uid, isFirstLaunch,activity, this);
    }

    public void abnormalListen(String target, String filterType, boolean enabled) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.abnormalListen("abnormalListen", target, filterType, enabled, activity, this);
    }

    public void likeChooseOperate(LikeChooseInfo chooseInfo, boolean isAuto) {
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.likeChooseOperate("likeChooseOperate", chooseInfo, isAuto, activity, this);
    }

    public void commentFilter(String filterCommentCount,String startTime,String endTime, boolean isCallRecord){
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.commentFilter("commentFilter", filterCommentCount, startTime,endTime,isCallRecord, activity, this);
    }

    /**
     * Like findMeCoins, this carries no request data of its own.
     */
    public void anchorCallLimit(){
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.anchorCallLimit("anchorCallLimit",  activity, this);
    }



    /**
     * isActive is passed as a String while filterActive is a boolean. The low- and high-quality
     * calls take identical arguments and differ only in model method and tag.
     */
    public void anchorLowQuality(String activeUid,String shouldCallUid,String isActive,boolean filterActive){
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.anchorLowQuality("anchorLowQuality", activeUid, shouldCallUid,isActive,filterActive, activity, this);
    }


    public void anchorHighQuality(String activeUid,String shouldCallUid,String isActive,boolean filterActive){
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.anchorHighQuality("anchorHighQuality", activeUid, shouldCallUid,isActive,filterActive, activity, this);
    }

    /**
     * auto is forwarded unchanged; findOldestAwardInfo below has the same shape.
     */
    public void findTurntableOwnerInfo(boolean auto){
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.findTurntableOwnerInfo("findTurntableOwnerInfo",auto,activity,this);
    }

    public void findOldestAwardInfo(boolean auto){
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.findOldestAwardInfo("findOldestAwardInfo",auto,activity,this);
    }

    /**
     * Takes no arguments, so only the tag, the Activity and this callback reach the model.
     */
    public void findPrivilegeGift(){
        if (wef.get() == null) return;
        Activity activity = wef.get().getMyActivity();
        model.findPrivilegeGift("findPrivilegeGift",activity,this);
    }

}
