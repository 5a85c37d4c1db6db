/*
 * Entry screen that loops a bundled video behind a set of login choices and turns each choice into
 * a backend login through UserPresenter. The Facebook and Google choices first get a provider
 * token and exchange it for a Firebase credential; authLogin then passes the Firebase ID token to
 * frLogin. The guest choice sends the device id straight to frLogin, while email and phone open
 * RegisterActivity. findDataCallBack receives the frLogin reply and either opens registration or
 * stores the user, starts session services and routes to the main screen. Analytics events at
 * click, registration start and login success share one numeric identity type.
 */
package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.s.video.entity.FireBaseInfo;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.DistBasicInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.ThinkingStatisticsManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.UserPresenter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@Route(path = "/app/SplashActivity")
public class SplashActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, View.OnLongClickListener, FacebookCallback<LoginResult> {


    /**
     * Created in initViews and registered with LoginManager there; onActivityResult must hand
     * Facebook results to it, or onSuccess, onCancel and onError never run.
     */
    private CallbackManager callbackManager;
    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }
    private View phoneLoginView, fbLoginView, touristsLoginView, googleLoginView, emailLoginView, vestLoginView;
    /**
     * Country codes for which the phone login button is shown; they are matched exactly against
     * Locale.getCountry(), so any code not listed, or an empty country, hides the button.
     */
    private final List<String> localeCountryLists = Arrays.asList("CA","TR","US","PH","SY","TH","MG","BR","CN","CO","MX","KR","SI","ZA","PT","EE","LT","AE","PF","AU","MY","LI","QA","MV","CL","PL","UK","FO","MO","WS","RW","SG","SE","CR","IS","MNE","HK","IT","LU","AN","SA","VE","AO","HT","VG","LB","JP","CZ","FR","NO","HR","FX","IO","PR","ES","GR","MA","BO","CH","VI","RO","IE","FI","PA","NZ","HU","RU","AT","OM","MC","DE","NL","BE","KW");
    private VideoView videoView;
    private TextView userAgreementTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(false);
    }


    @Override
    protected boolean onMyCreate(Bundle inState) {
        super.setContentView(R.layout.activity_splash);
        return true;
    }

    @Override
    protected void initViews() {
        // Must exist before registerCallback below and before any Facebook result reaches
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        videoView = super.findViewById(R.id.activity_splash_video_view);
        phoneLoginView = super.findViewById(R.id.activity_splash_phone_login_bt);
        // Resource URI of the bundled splash video, built from this package name and the raw
        // resource id.
        Uri uri = Uri.parse("android.resource://" + super.getPackageName() + "/" + R.raw.splash_video);
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0有多语言设置获取顶部的语言
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        // Example: a locale of en_US gives "US", which is listed, so the phone button shows; a
        // locale without a country gives "" and hides it.
        if (localeCountryLists.contains(locale.getCountry())) {
            phoneLoginView.setVisibility(View.VISIBLE);
        } else {
            phoneLoginView.setVisibility(View.GONE);
        }

        touristsLoginView = super.findViewById(R.id.activity_splash_tourists_login_bt);

        LoginManager.getInstance().registerCallback(callbackManager, this);

        userAgreementTv = super.findViewById(R.id.activity_splash_user_agreement_tv);
        googleLoginView = super.findViewById(R.id.activity_splash_google_login_bt);
        vestLoginView = super.findViewById(R.id.activity_splash_vest_login_view);
        emailLoginView = super.findViewById(R.id.activity_splash_email_login_bt);
        // Hidden on every start, and nothing in this class makes it visible again.
        vestLoginView.setVisibility(View.GONE);
        fbLoginView = super.findViewById(R.id.activity_splash_fb_login_bt);
        initAgreement(userAgreementTv, R.color.colorFA7226);

        // Clears any cached user details before a new login begins; findDataCallBack stores the
        // new ones on success.
        AppUserManager.Instance().setUserDetailInfo(null);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void initListener() {
        emailLoginView.setOnClickListener(clickListener);
        googleLoginView.setOnClickListener(clickListener);
        fbLoginView.setOnClickListener(clickListener);
        vestLoginView.setOnClickListener(new ClickListener());
        phoneLoginView.setOnClickListener(clickListener);
        touristsLoginView.setOnClickListener(clickListener);
        videoView.setOnLongClickListener(this);


        // Restarting the player each time it completes makes the splash video loop for as long as
        // the screen is shown.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });

    }

    /**
     * Long-pressing the background video opens UpdateLinkActivity; returning true consumes the
     * press.
     */
    @Override
    public boolean onLongClick(View v) {
        super.startActivity(new Intent(this,UpdateLinkActivity.class));
        return true;
    }

    /**
     * Dispatch for the shared click listener. Each branch starts one login path and logs the click
     * with that path's identity number: 1 Facebook, 3 Google, 4 email, 5 phone, 6 guest. The same
     * numbers go into FireBaseInfo, DistBasicInfo and the stored user info.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_splash_fb_login_bt) {
            fbLogin();
            clickLoginEvent(1);
        } else if (v.getId() == R.id.activity_splash_google_login_bt) {
            googleLogin();
            clickLoginEvent(3);
        } else if (v.getId() == R.id.activity_splash_vest_login_view) {
            super.startActivity(new Intent(this, VestLoginActivity.class));
        } else if (v.getId() == R.id.activity_splash_email_login_bt) {
            startRegisterActivity(4, null, null);
            clickLoginEvent(4);
        } else if (v.getId() == R.id.activity_splash_phone_login_bt) {
            startRegisterActivity(5, null, null);
            clickLoginEvent(5);
        } else if (v.getId() == R.id.activity_splash_tourists_login_bt) {
            //游客登录
            String uuId = ThinkingStatisticsManager.Instance().getDeviceId();
            // Guest login sends the device id as both token and open id, with no nickname and
            // identity type 6. Unlike authLogin, it passes false as the second flag.
            FireBaseInfo fireBaseInfo = new FireBaseInfo(uuId,uuId,null,6);
            mPresenter.frLogin(fireBaseInfo,false,true);
            clickLoginEvent(6);
        }
    }

    /**
     * Maps the identity number to a login_type label and defaults to fast_login for unmapped
     * values such as 6. It then sends a generic click event and a second, per-provider event.
     */
    private void clickLoginEvent(int identity){
        String type = "fast_login";
        if(identity == 1) type = "facebook";
        else if(identity == 2) type = "apple";
        else if(identity == 3) type = "google";
        else if(identity == 4) type = "email";
        else if(identity == 5) type = "sms";
        Map<String,Object> properties = new HashMap<>();
        properties.put("login_type",type);
        Tools.statisticsEvent("Click_Login_Button",properties);

        if(identity == 1) Tools.statisticsEvent("Click_Facebook_Login_Button");
        else if(identity == 2) Tools.statisticsEvent("Click_Apple_Login_Button");
        else if(identity == 3) Tools.statisticsEvent("Click_Google_Login_Button");
        else if(identity == 4) Tools.statisticsEvent("Click_Email_Login_Button");
        else Tools.statisticsEvent("Click_Sms_Login_Button");
    }

    /**
     * Same mapping as clickLoginEvent, sent under reg_type. It is called only from
     * findDataCallBack, when the reply asks for registration.
     */
    private void clickRegEvent(int identity){
        String type = "fast_login";
        if(identity == 1) type = "facebook";
        else if(identity == 2) type = "apple";
        else if(identity == 3) type = "google";
        else if(identity == 4) type = "email";
        else if(identity == 5) type = "sms";

        Map<String,Object> properties = new HashMap<>();
        properties.put("reg_type",type);
        Tools.statisticsEvent("Start_Register",properties);
        if(identity == 1) Tools.statisticsEvent("Start_Facebook_Register");
        else if(identity == 2) Tools.statisticsEvent("Start_Apple_Register");
        else if(identity == 3) Tools.statisticsEvent("Start_Google_Register");
        else if(identity == 4) Tools.statisticsEvent("Start_Email_Register");
        else Tools.statisticsEvent("Start_Sms_Register");
    }

    /**
     * Logs a single Login_Success event with the mapped login_type. It runs after the user is
     * stored and navigation to the main screen has been started.
     */
    private void clickLoginSuccessEvent(int identity){
        String type = "fast_login";
        if(identity == 1) type = "facebook";
        else if(identity == 2) type = "apple";
        else if(identity == 3) type = "google";
        else if(identity == 4) type = "email";
        else if(identity == 5) type = "sms";
        Map<String,Object> properties = new HashMap<>();
        properties.put("login_type",type);
        Tools.statisticsEvent("Login_Success",properties);
    }


    /**
     * Signs out of Firebase first, then builds a sign-in request that asks for an email and an ID
     * token for the configured web client id. firebaseAuthWithGoogle needs that ID token. The
     * result comes back to onActivityResult under request code 64205.
     */
    private void googleLogin() {
        FirebaseAuth.getInstance().signOut();
        final String webClientId = UIHelper.getString(R.string.google_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        super.startActivityForResult(signInIntent, 64205);
    }

    /**
     * An unexpired current token that already grants public_profile goes straight to
     * firebaseAuthWithFb. Otherwise the public_profile permission is requested, and its outcome
     * arrives in onSuccess, onCancel or onError.
     */
    private void fbLogin() {
        LoginManager.getInstance().logOut();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            requestFbPermission();
            return;
        }
        Set<String> res = AccessToken.getCurrentAccessToken().getPermissions();
        if (res != null && res.contains("public_profile")) {
            firebaseAuthWithFb(accessToken);
        } else {
            requestFbPermission();
        }
    }

    /**
     * 认证登录
     *
     * @param user
     * @param identityType
     */
    private void authLogin(FirebaseUser user, int identityType) {
        // Reads the ID token without forcing a refresh (false) and sends it with the Firebase uid
        // and display name to frLogin. The reply comes back through findDataCallBack with the tag
        // frLogin.
        GetTokenResult tokenResult = user.getIdToken(false).getResult();
        String idToken = tokenResult.getToken();
        String nickName = user.getDisplayName();
        String openId = user.getUid();
        FireBaseInfo fireBaseInfo = new FireBaseInfo(idToken, openId, nickName, identityType);
        mPresenter.frLogin(fireBaseInfo, true, true);
    }

    /**
     * 申请fb权限
     */
    private void requestFbPermission() {
        // Only public_profile is requested, which is the permission fbLogin checks for.
        List<String> permissionNeeds = Collections.singletonList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The Facebook token is exchanged for a Firebase credential before the backend login, just
        // as in the direct path in fbLogin.
        AccessToken accessToken = loginResult.getAccessToken();
        firebaseAuthWithFb(accessToken);

    }

    @Override
    public void onCancel() {
        UIHelper.showToast(R.string.facebook_oauth_cancel);
    }

    @Override
    public void onError(FacebookException error) {
        UIHelper.showToast(R.string.facebook_oauth_error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with code 64206 go to callbackManager, which dispatches to this class's
        // FacebookCallback methods. Code 64205 matches the sign-in intent started in googleLogin.
        if (requestCode == 64206) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64205) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when sign-in fails or is cancelled. That error, or
                // a null account, lands in the catch below and shows the Google error toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                firebaseAuthWithGoogle(account.getIdToken());
            } catch (Exception e) {
                UIHelper.showToast(R.string.google_oauth_error);
            }
        }
        // Called for every request code, after the local handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // The dialog stays open until the Firebase task completes. The listener is bound to this
        // activity, so the Tasks API removes it when the activity stops.
        super.showDialog(false);

        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        dismissDialog();
                        if (task.isSuccessful()) {
                            // Identity type 3 marks Google in FireBaseInfo, the stored user info
                            // and the analytics events.
                            authLogin(mAuth.getCurrentUser(), 3);
                        } else {
                            UIHelper.showToast(R.string.google_oauth_error);
                        }
                    }
                });
    }

    private void firebaseAuthWithFb(AccessToken accessToken) {
        super.showDialog(false);

        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        dismissDialog();
                        if (task.isSuccessful()) {
                            // Identity type 1 marks Facebook, the same value clickLoginEvent uses
                            // for the facebook label.
                            authLogin(mAuth.getCurrentUser(), 1);
                        } else {
                            UIHelper.showToast(R.string.facebook_oauth_error);
                        }
                    }
                });
    }

    //获取bundle
    private Bundle getBundle() {
        // Returns the extras this activity was launched with, so findDataCallBack can forward them
        // to MainActivity. Null when there is no intent or no extras.
        Intent intent = super.getIntent();
        if (intent != null) {
            return intent.getExtras();
        }
        return null;
    }

    /**
     * 开启注册页面
     *
     * @param identityType
     * @param openId
     * @param userName
     */
    public void startRegisterActivity(int identityType, String openId, String userName) {
        // Passes the identity type plus the provider open id and name as a DistBasicInfo extra
        // named basicInfo. The email and phone buttons pass null for both.
        Intent registerIntent = new Intent(this, RegisterActivity.class);
        registerIntent.putExtra("basicInfo", new DistBasicInfo(identityType, openId, userName));
        super.startActivity(registerIntent);
    }


    @Override
    public void findDataCallBack(Result result, Object data) {

        // Only frLogin replies are handled. data is the FireBaseInfo that was sent, so its
        // identity type, open id and nickname are reused here.
        if ("frLogin".equals(result.getTag())) {
            FireBaseInfo fireBaseInfo = (FireBaseInfo) data;
            // Reply code 10201 opens registration with the provider's open id and nickname instead
            // of logging in, and records a registration start.
            if (result.getCode() == 10201) {
                clickRegEvent(fireBaseInfo.getIdentityType());
                startRegisterActivity(fireBaseInfo.getIdentityType(), fireBaseInfo.getOpenId(), fireBaseInfo.getNickName());
            } else if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo(result.getData());
                if (userDetailInfo != null) {
                    String userId = userDetailInfo.getUserInfo().getUserId();
                    if (!StringUtils.isEmpty(userId)) {
                        AppsFlyerLib.getInstance().setCustomerUserId(userId);
                        // The identity type from the request is written into the stored user info,
                        // so the session keeps how it logged in.
                        int identityType = fireBaseInfo.getIdentityType();
                        userDetailInfo.getUserInfo().setIdentityType(identityType);
                        AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                        //请求声网的token
                        AgoraEngineManager.Instance().networkGetAgoraToken(userId,"Splash");
                        //连接融云
                        ((App) App.mContext).connectRong(userDetailInfo.getUserInfo().getRyToken(), userId);
                        // Navigation is started before finish, so MainActivity receives this
                        // activity's launch extras and the splash screen leaves the back stack.
                        ARouter.getInstance().build("/app/MainActivity").with(getBundle()).navigation();
                        clickLoginSuccessEvent(identityType);
                        super.finish();

                    } else {
                        UIHelper.showToast(result, R.string.network_request_failed);
                    }
                } else {
                    UIHelper.showToast(result, R.string.network_request_failed);
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Makes the terms and privacy parts of the agreement text clickable, underlined and colored.
     * Everything four characters past the first "our" is split on the user_and_separate string.
     * The first part is the terms label and the second the privacy label, so the text must contain
     * that separator. For text "... our X<sep>Y", the labels are "X" and "Y". Each span covers the
     * first occurrence of its label in the full text.
     */
    public void initAgreement(TextView textView, int resId) {
        int agreementColor = ContextCompat.getColor(App.mContext, resId);
        String txt = textView.getText().toString();
        SpannableString spanable = new SpannableString(txt);
        String agreementTxt = textView.getText().toString();
        agreementTxt = agreementTxt.substring(agreementTxt.indexOf("our") + 4);
        String[] termsTxt = agreementTxt.split(UIHelper.getString(R.string.user_and_separate));
        String userText = termsTxt[0];
        String privateText = termsTxt[1];
        TxtClickListener userLisen = new TxtClickListener(userText, "http://app-site.example/terms.html");
        spanable.setSpan(new Clickable(userLisen, agreementColor), txt.indexOf(userText), txt.indexOf(userText) + userText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TxtClickListener privateListen = new TxtClickListener(privateText, "http://app-site.example/privacy.html");
        spanable.setSpan(new Clickable(privateListen, agreementColor), txt.indexOf(privateText), txt.indexOf(privateText) + privateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Highlight color 0 is fully transparent, so tapping a link leaves no highlight
        // background.
        textView.setHighlightColor(0);
    }


    /**
     * A ClickableSpan that forwards taps to a View.OnClickListener and draws its text underlined
     * in the color passed in.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener mListener, int color) {
            this.mListener = mListener;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //注意 这里可以自己修改样式
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

    /**
     * Opens a page through a deep link with the bloomer scheme, the process name as host and the
     * path TurntableWeb/params. The webInfoJson query holds the title and web address serialized
     * by Gson as a WebInfo.
     */
    public class TxtClickListener extends NoDoubleClickListener {

        public String title, webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View view) {
            WebInfo webInfo = new WebInfo(title, webUrl);
            Uri uri = Uri.parse("bloomer" + "://" + getApplicationInfo().processName).buildUpon()
                    .appendPath("TurntableWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }


    /**
     * Playback position saved in onPause. 0 means there is nothing to restore.
     */
    int mPlayingPos = 0;

    @Override
    protected void onPause() {
        // The position is read before stopPlayback, because stopping releases the player and loses
        // it.
        mPlayingPos = videoView.getCurrentPosition();
        videoView.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes from the saved position only when one exists. The value is then reset to 0, so a
        // later resume without a new pause does not seek again.
        if (mPlayingPos > 0) {
            videoView.start();
            videoView.seekTo(mPlayingPos);
            mPlayingPos = 0;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // suspend releases the video player's resources when the screen is destroyed.
        videoView.suspend();
        super.onDestroy();
    }
}
