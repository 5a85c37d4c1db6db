/*
 * Shows a paged, pull-to-refresh list of users for the list type given in its arguments, and
 * starts video calls to them. The refresh view asks for pages through onRefresh and onLoadMore.
 * The presenter's answers come back in findDataCallBack, which picks out the call-eligibility
 * reply by its tag and treats everything else as a page of users. An eligible call either requests
 * camera, audio and storage permissions or opens the call screen through a deep-link URI. An
 * ineligible one sends the user to buy coins or offers another user in a recommendation dialog.
 * For type 3 without a qualifying VIP state, an unlock overlay leads to the VIP purchase screen.
 */
package com.s.video.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.DiscoverNewAdapter;
import com.s.video.bloomer.R;
import com.s.video.entity.JudgeCallerInfo;
import com.s.video.entity.PageParam;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.fragment.NormalBaseFragment;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.UserRecommendDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as both the MVP view and the refresh view's loading listener, so every presenter reply,
 * for lists and for calls, arrives in the one callback.
 */
public class DiscoverNewFragment extends BaseCallPermissionMvpFragment<IBaseView, MainPresenter> implements
        IBaseView, GeneralRefreshView.LoadingListener {

    /**
     * List type read from the arguments. It is sent with every page request and given to the
     * adapter.
     */
    private int type;
    private GeneralRefreshView generalRefreshView;
    private View unlockLocalView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_new, container, false);
    }

    /**
     * Stores the type in the fragment arguments, where initViews reads it and falls back to 1 when
     * it is absent.
     */
    public static DiscoverNewFragment getInstance(int type) {
        DiscoverNewFragment fragment = new DiscoverNewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(@NonNull View view) {
        // Reads the arguments directly, so the fragment must have been created with a Bundle such
        // as the one getInstance sets.
        Bundle bundle = super.getArguments();
        int vipState = AppUserManager.Instance().vipState();
        this.type = bundle.getInt("type", 1);
        TextView localView = view.findViewById(R.id.fragment_discover_new_local_tv);
        generalRefreshView = view.findViewById(R.id.general_refresh_content_view);
        unlockLocalView = view.findViewById(R.id.fragment_discover_new_unlock_view);
        DiscoverNewAdapter baseAdapter = new DiscoverNewAdapter(this, type);
        // Overlay and label appear only for type 3 when vipState is neither 1 nor 2. For example,
        // type 3 with vipState 0 shows them; type 3 with vipState 2, or any other type, hides
        // them.
        boolean isLocal = type == 3 && vipState != 1 && vipState != 2;
        unlockLocalView.setVisibility(isLocal ? View.VISIBLE : View.GONE);
        localView.setVisibility(isLocal ? View.VISIBLE : View.GONE);
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        initListener();
    }

    @Override
    protected void initListener() {
        unlockLocalView.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        // Only the unlock overlay is handled; it opens the VIP purchase screen tagged with the
        // discover_local entrance.
        if (view.getId() == R.id.fragment_discover_new_unlock_view) {
            Map<String, String> map = new HashMap<>();
            map.put("entrance", "discover_local");
            Tools.startPlayVipActivity(0, map);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void loadData() {
        generalRefreshView.loadData();
    }

    public void refreshData() {
        generalRefreshView.onRefresh();
    }

    /**
     * Refresh and load-more build the same request; only the page number supplied by the refresh
     * view differs.
     */
    @Override
    public void onRefresh(int pageno, int pageSize) {
        mPresenter.findDiscoverNew(new PageParam(pageno, pageSize), type, false);
    }

    @Override
    public void onLoadMore(int pageno, int pageSize) {
        mPresenter.findDiscoverNew(new PageParam(pageno, pageSize), type, false);
    }

    @Override
    public void startVideoCall(BaseUserInfo userInfo) {
        // Asks the presenter whether the call may go ahead. findDataCallBack casts its object
        // argument back to BaseUserInfo, so this user must come back with the reply. Path 12
        // matches the callPath later put in the call URI.
        mPresenter.judgeCallerChatV2(userInfo, "12", true);
    }

    @Override
    public void findDataCallBack(Result result, final Object object) {
        // Replies are split by tag: only judgeCallerChat is the eligibility check, and every other
        // tag is taken as a page of users.
        if ("judgeCallerChat".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                final JudgeCallerInfo judgeCallerInfo = new Gson().fromJson(result.getData(), JudgeCallerInfo.class);
                final BaseUserInfo userInfo = (BaseUserInfo) object;
                // Even an allowed call still goes through the permission check before the call
                // screen opens.
                if (judgeCallerInfo.isChatFlag()) {
                    requestCallPermission(userInfo);
                } else {
                    // unChatType 1 leads to coin purchase with the callee and entrance attached.
                    // Any other value falls through to a recommended user, or to a busy toast when
                    // none is given.
                    if (judgeCallerInfo.getUnChatType() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("baseUserInfo", userInfo);
                        bundle.putString("entrance", "discover_list_call");
                        Tools.startPlayCoinsActivity(bundle);
                    } else {
                        if (judgeCallerInfo.getUserInfo() != null) {
                            UserRecommendDialog recommendDialog = new UserRecommendDialog();
                            recommendDialog.setOnCallNowListener(new UserRecommendDialog.OnCallNowListener() {
                                @Override
                                public void onCallNow() {
                                    // Calling from the dialog targets the recommended user, not
                                    // the one originally tapped. The tapped user's nickname only
                                    // goes into the dialog's arguments.
                                    DiscoverNewFragment.this.requestCallPermission(judgeCallerInfo.getUserInfo());
                                }
                            });
                            Bundle bundle = new Bundle();
                            bundle.putString("nickName", userInfo.getNickName());
                            bundle.putParcelable("userInfo", judgeCallerInfo.getUserInfo());
                            recommendDialog.setArguments(bundle);
                            FragmentTransaction beginTransaction = super.getChildFragmentManager().beginTransaction();
                            beginTransaction.add(recommendDialog, "userRecommendDialog");
                            // commitAllowingStateLoss lets the dialog be added even if the reply
                            // arrives after the fragment's state was saved; this add is then not
                            // part of the saved state.
                            beginTransaction.commitAllowingStateLoss();
                        } else {
                            UIHelper.showToast(UIHelper.getString(R.string.lab_other_party_busy));
                        }
                    }
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else {
            // Runs before the success check so the refresh or load-more indicator stops on
            // failures too.
            generalRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                // The TypeToken keeps the generic element type, so Gson builds BaseUserInfo items
                // rather than maps.
                Type type = new TypeToken<PageDates<BaseUserInfo>>() {}.getType();
                PageDates<BaseUserInfo> pageDates = new Gson().fromJson(result.getData(), type);
                generalRefreshView.setRecyclerData(pageDates);
            }
        }
    }

    /**
     * Casts its argument to BaseUserInfo, so callers must pass that type or null.
     */
    @Override
    public void requestCallPermission(Object object) {
        super.requestCallPermission(object);
        BaseUserInfo userInfo = (BaseUserInfo) object;
        String[] permissionsVideo = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All three permissions must be held. If any is missing, the request goes out through the
        // superclass with code 10041 and this call ends there.
        if (!UIHelper.isHasPermission(App.mContext, permissionsVideo)) {
            super.requestPermission(10041);
        } else {
            // A null user or a call already in progress ends the attempt without feedback.
            if (userInfo == null) return;
            if (AgoraEngineManager.Instance().getGlobalUtils().isCalling()) {
                return;
            }
            Uri uri = Uri.parse("bloomer" + "://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("VideoCall").appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("userId", userInfo.getUserId())
                    .appendQueryParameter("avatarUrl", userInfo.getAvatar())
                    .appendQueryParameter("nickName", userInfo.getNickName())
                    .appendQueryParameter("callPath", "12")
                    .appendQueryParameter("userType", String.valueOf(userInfo.getState()))
                    .appendQueryParameter("vipState", String.valueOf(userInfo.getVipState()))
                    .appendQueryParameter("gender", String.valueOf(userInfo.getGender()))
                    .appendQueryParameter("countryName", userInfo.getCountryName())
                    .appendQueryParameter("age", String.valueOf(userInfo.getAge()))
                    .build();
            // An ACTION_VIEW intent, so the call screen is whichever activity declares a filter
            // for this scheme and host.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            super.startActivity(intent);
        }
    }
}
