/*
 * Forwards requests from the attached view to MainModel. Each request method checks that wef.get()
 * returns a view, takes that view's activity, and passes the arguments to the matching MainModel
 * method along with a string tag and the presenter itself. If wef.get() is null the call returns
 * at once and nothing reaches the model, so the caller gets no error. The presenter keeps no
 * request state of its own, only the one model instance that every method uses. Most tags match
 * the presenter method's name; a few methods pass another tag, no tag, or a fixed loading flag.
 */
package com.s.video.presenter;

import android.app.Activity;
import android.view.View;

import com.s.video.entity.DaySignInfo;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.LikeChooseInfo;
import com.s.video.entity.PageParam;
import com.s.video.entity.PartyStatusInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.model.MainModel;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed on IBaseView through BasePresenter, which owns the wef field read by every method below;
 * getMyActivity() is the only view call made here.
 */
public class MainPresenter extends BasePresenter<IBaseView> {

    /**
     * Created with the presenter and never reassigned in this class, so every request from one
     * presenter goes through this same MainModel instance.
     */
    private MainModel model = new MainModel();

    /**
     * Passes the token through unchanged under the tag "uploadFcmToken"; when no view is attached
     * the token is dropped and nothing here queues it for a later attempt.
     */
    public void uploadFcmToken(String fcmToken){
        // The same guard opens every forwarding method: getMyActivity() is only reached when a
        // view is present, and a null result turns the call into a silent no-op.
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.uploadFcmToken("uploadFcmToken",fcmToken,activity,this);
        }
    }

    /**
     * Sends only the loading flag besides the tag and activity; no other data is attached.
     */
    public void abnormalRemove(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.abnormalRemove("abnormalRemove",activity,showLoading,this);
        }
    }

    /**
     * groupId and distanceType are forwarded as given, with no validation or defaulting, so null
     * or empty strings reach the model unchanged; leaveMatchingPool below is the matching exit
     * call.
     */
    public void joinMatchingPool(String groupId, String distanceType, boolean showLoading){
        if (wef.get() != null){
            Activity acitvity = wef.get().getMyActivity();
            model.joinMatchingPool("joinMatchingPool", acitvity, groupId,distanceType, showLoading, this);
        }
    }

    /**
     * The model takes questionId, content and uploadType before the activity, while most calls in
     * this class put the activity earlier, so keep this positional order when editing.
     */
    public void submitFeedback(String questionId, String content, int uploadType, boolean showLoading){
        if (wef.get() != null){
            Activity acitvity = wef.get().getMyActivity();
            model.submitFeedback("submitFeedback",questionId, content,uploadType, acitvity, showLoading, this);
        }
    }

    /**
     * Takes no request data, only the loading flag.
     */
    public void findDeleteTexts(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findDeleteTexts("findDeleteTexts",activity,showLoading,this);
        }
    }

    /**
     * Reports the ad task with no task identifier; the model receives only the tag, activity and
     * loading flag.
     */
    public void doneAdTask(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.doneAdTask("doneAdTask",activity,showLoading,this);
        }
    }

    /**
     * The image id list is handed over as the same ArrayList object the caller passed, placed
     * before the activity in the model's parameter order.
     */
    public void disableAccount(ArrayList<Integer> imageList, boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.disableAccount("disableAccount",imageList,activity,showLoading,this);
        }
    }

    /**
     * Parameterless lookup apart from the loading flag.
     */
    public void findRecommendCard(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findRecommendCard("findRecommendCard",activity,showLoading,this);
        }
    }

    /**
     * Convenience overload that delegates with showLoading false, so this lookup never asks for a
     * loading indicator.
     */
    public void findRongUser(String userId){
        findRongUser(userId,false);
    }

    /**
     * Here the model takes showLoading before the activity, the reverse of abnormalRemove and
     * similar calls; both arguments are positional, so a swap would not compile only if the types
     * differ, which they do here.
     */
    public void findRongUser(String userId,boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findRongUser("findRongUser", userId, showLoading, activity, this);
        }
    }

    /**
     * Forwards the IM library Message object as received, together with the recipient id; the
     * presenter neither reads nor changes the message.
     */
    public void chatFlagUpdate(String recipient, Message message, boolean showLoading){
        if (wef.get() != null){
            Activity acitvity = wef.get().getMyActivity();
            model.chatFlagUpdate("chatFlagUpdate", recipient, message, showLoading, acitvity, this);
        }
    }

    /**
     * listSize is passed through as given; no page or offset arithmetic is done in the presenter,
     * so any paging logic lives behind the model call.
     */
    public void findVideoChat(PageParam params, int listSize, boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findVideoChat("findVideoChat",params, listSize, showLoading, activity, this);
        }
    }

    /**
     * Single-user lookup; userId is forwarded unchecked.
     */
    public void findUserWholeInfo(String userId, boolean showLoading){
        if (wef.get() != null){
            Activity acitivity = wef.get().getMyActivity();
            model.findUserWholeInfo("findUserWholeInfo", userId,acitivity, showLoading, this);
        }
    }

    /**
     * The tag is "judgeCallerChat", not the method's name, so anything that keys on the tag sees
     * this call under the name without the V2 suffix.
     */
    public void judgeCallerChatV2(BaseUserInfo baseUserInfo, String roomId, boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.judgeCallerChatV2("judgeCallerChat", baseUserInfo , roomId,showLoading,activity,this);
        }
    }

    /**
     * The int more is forwarded unchanged alongside the page parameters; its meaning is not
     * interpreted here.
     */
    public void findLikePaging(PageParam pageParam, int more, boolean showLoading){
        if (wef.get() != null){
            Activity acitivity = wef.get().getMyActivity();
            model.findLikePaging("findLikePaging", pageParam, more, showLoading, acitivity, this);
        }
    }

    /**
     * Delegates with the tag fixed to "findUserDetail".
     */
    public void findUserDetail(String userId, boolean showLoading){
        findUserDetail("findUserDetail", userId, showLoading);
    }

    /**
     * Lets the caller pick the tag, so two screens can ask for the same user's details under
     * different tags; for example, passing "profileHeader" sends that string in place of
     * "findUserDetail".
     */
    public void findUserDetail(String pattern, String userId, boolean showLoading){
        if (wef.get() != null){
            Activity acitivity = wef.get().getMyActivity();
            model.findUserDetail(pattern, userId, showLoading,acitivity,this);
        }
    }

    /**
     * Unlike most methods, no tag string is passed; the model receives partyId first, then userId
     * and type.
     */
    public void findPartyUser(String partyId, String userId, String type, boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.findPartyUser(partyId, userId,type, showLoading,activity, this);
        }
    }

    /**
     * Sends the account string as given under the tag "vestLogin".
     */
    public void vestLogin(String account, boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.vestLogin("vestLogin", account, showLoading, activity, this);
        }
    }

    /**
     * Album lookup for one user; pairs with findUserVideoInfo below, which uses the same argument
     * order.
     */
    public void findUserAlbumInfo(String userId, boolean showLoading){
        if (wef.get() != null){
            Activity acitivity = wef.get().getMyActivity();
            model.findUserAlbumInfo("findUserAlbumInfo",userId, showLoading, acitivity, this);
        }
    }

    /**
     * Same argument order as findUserAlbumInfo, with its own tag.
     */
    public void findUserVideoInfo(String userId, boolean showLoading){
        if (wef.get() != null){
            Activity acitivity = wef.get().getMyActivity();
            model.findUserVideoInfo("findUserVideoInfo", userId, showLoading, acitivity, this);
        }
    }

    /**
     * String overload: sends an operation type. Both blockOperate overloads use the tag
     * "blockOperate", so the tag alone does not tell them apart.
     */
    public void blockOperate(String operateType, boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.blockOperate("blockOperate", operateType, showLoading, activity, this);
        }
    }

    /**
     * BaseUserInfo overload chosen when the caller passes a user object instead of an operation
     * string; it shares the "blockOperate" tag with the overload above.
     */
    public void blockOperate(BaseUserInfo userInfo, boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.blockOperate("blockOperate",userInfo, showLoading, activity, this);
        }
    }

    /**
     * Forwards sociNumber, content and operateType in the same order they are received.
     */
    public void userReport(String sociNumber,String content, String operateType,boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.userReport("userReport", sociNumber, content, operateType, showLoading, activity, this);
        }
    }

    /**
     * Paged list; the PageParam object is forwarded unchanged.
     */
    public void getBlockedMembers(PageParam pageParam, boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.getBlockedMembers("getBlockedMembers", pageParam, showLoading, activity, this);
        }
    }

    /**
     * Paged list of parties; paging is driven entirely by the caller's PageParam.
     */
    public void getPartyHomes(PageParam pageParam, boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.getPartyHomes("getPartyHomes",pageParam, showLoading, activity, this);
        }
    }

    /**
     * Takes no loading flag at all, so the model gets only the tag, activity and presenter.
     */
    public void findMeCoins(){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.findMeCoins("findMeCoins",activity, this);
        }
    }

    /**
     * Like findMeCoins, no loading flag is passed.
     */
    public void leaveGroup(){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.leaveGroup("leaveGroup",activity, this);
        }
    }

    /**
     * Fetches the task wall with the caller's loading flag.
     */
    public void findTaskWall(boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.findTaskWall("findTaskWall",activity, showLoading,this);
        }
    }

    /**
     * First orderCheck overload, chosen for two Strings and a boolean, for example
     * orderCheck("p1", "sub", true). All three overloads send the tag "orderCheck", so the tag
     * does not reveal which variant was used.
     */
    public void orderCheck(String productId,String type,boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.orderCheck("orderCheck", productId,type,activity, showLoading, this);
        }
    }

    /**
     * Chosen when the second argument is a boolean: orderCheck("n1", false, true) lands here with
     * isCost false and the loading flag true.
     */
    public void orderCheck(String orderNumber,boolean isCost,boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.orderCheck("orderCheck", orderNumber,isCost,activity, showLoading, this);
        }
    }

    /**
     * Four-argument overload, chosen when a third String identityCode is given, for example
     * orderCheck("p1", "inapp", "code", false).
     */
    public void orderCheck(String productId,String purchaseType,String identityCode,boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.orderCheck("orderCheck", productId,purchaseType,identityCode,activity, showLoading, this);
        }
    }


    /**
     * Takes only the loading flag as input.
     */
    public void findOnlineUser(boolean showLoading){
        if (wef.get() != null) {
            Activity activity = wef.get().getMyActivity();
            model.findOnlineUser("findOnlineUser",activity, showLoading, this);
        }
    }

    /**
     * Passes no tag string; the model receives userId first, then activity and loading flag.
     */
    public void  findUserGiftPackage(String userId, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findUserGiftPackage(userId,activity,showLoading,this);
        }
    }


    /**
     * Same shape as findUserGiftPackage, also without a tag.
     */
    public void  findUserCenterPackage(String userId, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findUserCenterPackage(userId,activity,showLoading,this);
        }
    }

    /**
     * No request data besides the loading flag.
     */
    public void  chatStatistic(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.chatStatistic("chatStatistic",activity,showLoading,this);
        }
    }

    /**
     * Same shape as chatStatistic, with its own tag.
     */
    public void  findMasonryStatistic(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findMasonryStatistic("findMasonryStatistic",activity,showLoading,this);
        }
    }

    /**
     * The loading flag is fixed to false, so callers cannot request an indicator for this call.
     */
    public void findSevenSign(){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findSevenSign("findSevenSign",activity,false,this);
        }
    }

    /**
     * Loading flag fixed to false, as in findSevenSign.
     */
    public void findWaitReceive(){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findWaitReceive("findWaitReceive",activity,false,this);
        }
    }
    /**
     * Counterpart of joinMatchingPool; takes no group or distance data, and the loading flag is
     * fixed to false.
     */
    public void leaveMatchingPool(){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.leaveMatchingPool("leaveMatchingPool",activity,false,this);
        }
    }

    /**
     * The loading flag is fixed to true, the opposite of findSevenSign; the DaySignInfo object is
     * forwarded as received.
     */
    public void findSign(DaySignInfo daySignInfo){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findSign("findSign",daySignInfo,activity,true,this);
        }
    }

    /**
     * Also fixed to show loading; singId and rewardType are forwarded before the DaySignInfo they
     * relate to.
     */
    public void signUnpacking(String singId,String rewardType,DaySignInfo daySignInfo){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.signUnpacking("signUnpacking",singId,rewardType,daySignInfo,activity,true,this);
        }
    }

    /**
     * The int type is forwarded uninterpreted; the flag here is named loadingShow but fills the
     * same slot that showLoading fills elsewhere.
     */
    public void videoFilter(int type,String userId,boolean loadingShow){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.videoFilter("videoFilter",type,userId,activity,loadingShow,this);
        }
    }

    /**
     * Same pattern as findVideoChat: page parameters and the caller's listSize pass straight
     * through.
     */
    public void findMasonry(PageParam pageParam, int listSize, boolean loadingShow){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findMasonry("findMasonry",pageParam,listSize,loadingShow,activity,this);
        }
    }

    /**
     * No loading flag; only tag, activity and presenter reach the model.
     */
    public void findGifts(){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findGifts("findGifts",activity,this);
        }
    }

    /**
     * Version check with no inputs beyond the activity.
     */
    public void checkVersion(){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.checkVersion("checkVersion",activity,this);
        }
    }

    /**
     * Paged gift list with no loading flag, unlike the other paged methods.
     */
    public void findMyGift(PageParam pageParam, int listSize){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findMyGift("findMyGift",pageParam,listSize,activity,this);
        }
    }

    /**
     * largeGiftId travels separately from the GiftInfo object; both are forwarded unchanged with
     * the recipient id.
     */
    public void sendGift(GiftInfo giftInfo,String recipient,String largeGiftId){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.sendGift("sendGift",giftInfo,recipient,largeGiftId,activity,this);
        }
    }

    /**
     * The parameter is named roomId and is passed in the model slot right after the tag.
     */
    public void redeemCode(String roomId, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.redeemCode("redeemCode",roomId,showLoading,activity,this);
        }
    }

    /**
     * taskId is forwarded as an int; no range check is done here.
     */
    public void getTaskCoins(int taskId, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.getTaskCoins("getTaskCoins",taskId,showLoading,activity,this);
        }
    }

    /**
     * The LikeChooseInfo object is forwarded as received.
     */
    public void likeChooseOperate(LikeChooseInfo likeChooseInfo, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.likeChooseOperate("likeChooseOperate",likeChooseInfo,showLoading,activity,this);
        }
    }

    /**
     * Short overload that sends null for both filter key and value, which is how a call with no
     * filter reaches the model.
     */
    public void findDiscoverNew(PageParam pageParam, int listSize, boolean isForceRefresh){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findDiscoverNew("findDiscoverNew",pageParam,listSize,null,null,isForceRefresh,activity,this);
        }
    }

    /**
     * Full overload with a single key and value filter pair; passing null for both matches the
     * short overload above.
     */
    public void findDiscoverNew(PageParam pageParam, int listSize,String filterParmaterKey,String filterParmaterValue, boolean isForceRefresh){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findDiscoverNew("findDiscoverNew",pageParam, listSize, filterParmaterKey, filterParmaterValue, isForceRefresh,activity,this);
        }
    }

    /**
     * Takes only the loading flag.
     */
    public void findVideoCommend(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findVideoCommend("findVideoCommend",showLoading,activity,this);
        }
    }

    /**
     * The flag is named show but occupies the loading slot used by other methods.
     */
    public void refreshHighTask(boolean show){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.refreshHighTask("refreshHighTask",show,activity,this);
        }
    }

    /**
     * Makes exactly the same model call, with the same "refreshHighTask" tag, as refreshHighTask
     * above, so the two methods cannot be told apart downstream.
     */
    public void getHighTask(boolean show){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.refreshHighTask("refreshHighTask",show,activity,this);
        }
    }


    /**
     * Ranking lookup; only the loading flag is passed through.
     */
    public void searchAnchorRank(boolean show){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.searchAnchorRank("searchAnchorRank",show,activity,this);
        }
    }

    /**
     * Sends no content, only the tag, activity and loading flag.
     */
    public void shareApp(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.shareApp("shareApp",activity,showLoading,this);
        }
    }

    /**
     * The PartyInfo object is forwarded unchanged; no field is checked here.
     */
    public void createParty(PartyInfo partyInfo, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.createParty("createParty",partyInfo,activity,showLoading,this);
        }
    }

    /**
     * Looks up the current user's party with no other arguments.
     */
    public void findMyParty(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findMyParty("findMyParty",activity,showLoading,this);
        }
    }

    /**
     * Forwards the PartyStatusInfo object as received.
     */
    public void reportPartyInfo(PartyStatusInfo partyStatusInfo,boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.reportPartyInfo("reportPartyInfo",partyStatusInfo,showLoading,activity,this);
        }
    }


    /**
     * The presenter takes the userId list first, but the model gets partyId first, then the list;
     * no tag is passed, and baseUserInfo rides along untouched.
     */
    public void findPartyUserList(List<String> userId, String partyId,String userSociNumber,BaseUserInfo baseUserInfo, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findPartyUserList(partyId,userId,userSociNumber,baseUserInfo,showLoading,activity,this);
        }
    }

    /**
     * partyId is forwarded before the GiftInfo it belongs to.
     */
    public void giftGive(String partyId,GiftInfo giftInfo, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.giftGive("giftGive",partyId,giftInfo,showLoading,activity,this);
        }
    }

    /**
     * Paged history driven by the caller's PageParam.
     */
    public void getJoinPartyHistory(PageParam pageParam, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.getJoinPartyHistory("getJoinPartyHistory",pageParam,showLoading,activity,this);
        }
    }

    /**
     * Takes only the loading flag.
     */
    public void getRecommendParty(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.getRecommendParty("getRecommendParty",showLoading,activity,this);
        }
    }

    /**
     * The boolean isCoda is passed before payOrderId, matching the presenter's parameter order.
     */
    public void codaPayment(boolean isCoda,String payOrderId, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.codaPayment("codaPayment",isCoda,payOrderId,showLoading,activity,this);
        }
    }

    /**
     * Product list lookup with the caller's loading flag.
     */
    public void findProductInfos(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findProductInfos("findProductInfos",activity,showLoading,this);
        }
    }


    /**
     * The int type and the content string pass through unchanged.
     */
    public void interactive(int type,String content, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.interactive("interactive",type,content,activity,showLoading,this);
        }
    }

    /**
     * Sends the party number string as given.
     */
    public void partyJudgeClose(String partyNumber, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.partyJudgeClose("partyJudgeClose",partyNumber,activity,showLoading,this);
        }
    }

    /**
     * Takes no loading flag; the isAdmin boolean is passed first, then both ids.
     */
    public void adminOperate(boolean isAdmin,String userChatId,String userId){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.adminOperate("adminOperate",isAdmin,userChatId,userId,activity,this);
        }
    }

    /**
     * Passes no tag and no loading flag; pageName is forwarded after the BaseUserInfo.
     */
    public void findPartyAdminUsers(String email,BaseUserInfo baseUserInfo,String pageName){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findPartyAdminUsers(email,baseUserInfo,pageName,activity,this);
        }
    }


    /**
     * Sends the email string unchecked under the tag "partyInvite".
     */
    public void partyInvite(String email, boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.partyInvite("partyInvite",email,activity,showLoading,this);
        }
    }

    /**
     * Takes only the loading flag.
     */
    public void deepLinkParty(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.deepLinkParty("deepLinkParty",activity,showLoading,this);
        }
    }

    /**
     * Party task lookup with the caller's loading flag.
     */
    public void findPartyTask(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.findPartyTask("findPartyTask",activity,showLoading,this);
        }
    }

    /**
     * current and size are forwarded as raw ints; the presenter does no bounds checking or page
     * arithmetic on them.
     */
    public void waitReceive(int current,int size,boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.waitReceive("waitReceive",current,size,activity,showLoading,this);
        }
    }

    /**
     * Status lookup with no inputs beyond the loading flag.
     */
    public void hasReceiveTask(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.hasReceiveTask("hasReceiveTask",activity,showLoading,this);
        }
    }

    /**
     * Same shape as overviewParty below, with its own tag.
     */
    public void overviewCall(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.overviewCall("overviewCall",activity,showLoading,this);
        }
    }

    /**
     * Pairs with overviewCall above; only the tag differs.
     */
    public void overviewParty(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.overviewParty("overviewParty",activity,showLoading,this);
        }
    }

    /**
     * Takes only the loading flag.
     */
    public void  svipQualityUser(boolean showLoading){
        if (wef.get()!=null){
            Activity activity=wef.get().getMyActivity();
            model.svipQualityUser("svipQualityUser",activity,showLoading,this);
        }
    }

    /**
     * The model gets the activity before baseUserInfo, unlike most methods where data comes first.
     */
    public void findCallCard(BaseUserInfo baseUserInfo, boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findCallCard("findCallCard",activity,baseUserInfo,showLoading,this);
        }
    }
    /**
     * Sends the content string with no loading flag.
     */
    public void videoCheck(String content){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.videoCheck("videoCheck",activity,content,this);
        }
    }

    /**
     * All four strings are forwarded in the order received; none is checked for null here.
     */
    public void automaticResponse(String requestId, String content,String data, String defaultInput){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.automaticResponse("automaticResponse",requestId,content,data,defaultInput,activity,this);
        }
    }

    /**
     * Takes only the loading flag.
     */
    public void findYesterdayOverview(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findYesterdayOverview("findYesterdayOverview",activity,showLoading,this);
        }
    }

    /**
     * Same shape as findYesterdayOverview, with its own tag.
     */
    public void watchEducationTask(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.watchEducationTask("watchEducationTask",activity,showLoading,this);
        }
    }
     /**
      * orderId is forwarded unchanged under the tag "coinsOrdersCheck".
      */
     public void coinsOrdersCheck(String orderId, boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.coinsOrdersCheck("coinsOrdersCheck",orderId,activity,showLoading,this);
        }
    }
    /**
     * List lookup; findAnchorTaskReceice below acts on a single id.
     */
    public void findAnchorTask(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findAnchorTask("findAnchorTask",activity,showLoading,this);
        }
    }

    /**
     * The int id is forwarded unchanged; the tag keeps the method's own spelling.
     */
    public void findAnchorTaskReceice(int id,boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findAnchorTaskReceice("findAnchorTaskReceice",id,activity,showLoading,this);
        }
    }

    /**
     * Passes five values in the order received, including two booleans, and no loading flag.
     */
    public void sendMessage(String userChatId, String userStatus, boolean isFlagP2P, String callStatus, boolean outerConnection ){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.sendMessage("sendMessage",userChatId,userStatus,isFlagP2P,callStatus,outerConnection,activity,this);
        }
    }

    /**
     * The loading flag comes before the activity in the model's order.
     */
    public void thanksgivingLimited(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.thanksgivingLimited("thanksgivingLimited",showLoading,activity,this);
        }
    }

    /**
     * List lookup; doneMotivationals below acts on one entry.
     */
    public void findMotivationals(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findMotivationals("findMotivationals",showLoading,activity,this);
        }
    }

    /**
     * A View is handed to the model along with the id, so the call needs the view that triggered
     * it.
     */
    public void doneMotivationals(int id,View view, boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.doneMotivationals("doneMotivationals",id,view,showLoading,activity,this);
        }
    }

    /**
     * Takes only the loading flag.
     */
    public void claimRewards(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.claimRewards("claimRewards",showLoading,activity,this);
        }
    }

    /**
     * Same argument shape as claimRewards.
     */
    public void findTurntableOwnerInfo(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findTurntableOwnerInfo("findTurntableOwnerInfo",showLoading,activity,this);
        }
    }

    /**
     * Info lookup; usePrivilegeCard and findPrivilegeSearch below take ids.
     */
    public void findPrivilegeInfo(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findPrivilegeInfo("findPrivilegeInfo",showLoading,activity,this);
        }
    }


    /**
     * cardTypeId is forwarded as an int without checks.
     */
    public void usePrivilegeCard(int cardTypeId,boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.usePrivilegeCard("usePrivilegeCard",cardTypeId,showLoading,activity,this);
        }
    }

    /**
     * maxId is passed as given.
     */
    public void findPrivilegeSearch(int maxId, boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findPrivilegeSearch("findPrivilegeSearch",maxId,showLoading,activity,this);
        }
    }

    /**
     * No loading flag; only tag, activity and presenter reach the model.
     */
    public void findPrivilegeGift(){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findPrivilegeGift("findPrivilegeGift",activity,this);
        }
    }

    /**
     * Same shape as findPrivilegeGift, with no loading flag.
     */
    public void queryFeedbackQuestion(){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.queryFeedbackQuestion("queryFeedbackQuestion",activity,this);
        }
    }

    /**
     * Filter options lookup with the caller's loading flag.
     */
    public void queryDiscoverFilterData(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.queryDiscoverFilterData("queryDiscoverFilterData",activity,showLoading,this);
        }
    }

    /**
     * Same shape as queryAnchorLanguage below; only the tag differs.
     */
    public void queryAnchorCountry(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.queryAnchorCountry("queryAnchorCountry",activity,showLoading,this);
        }
    }

    /**
     * Takes only the loading flag.
     */
    public void queryAnchorLanguage(boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.queryAnchorLanguage("queryAnchorLanguage",activity,showLoading,this);
        }
    }

    /**
     * Loading flag fixed to false; sociNumber is forwarded as given.
     */
    public void findChristmasGift(String sociNumber){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.findChristmasGift("findChristmasGift",sociNumber,activity,false,this);
        }
    }

    /**
     * The int id is forwarded with the caller's loading flag.
     */
    public void masonryReceive(int id,boolean showLoading){
        if (wef.get() != null){
            Activity activity = wef.get().getMyActivity();
            model.masonryReceive("masonryReceive",id,activity,showLoading,this);
        }
    }
}
