/*
 * A member list dialog with two tabs: online users taken from the fragment arguments, and party
 * admins fetched through the presenter. The online list never hits the network. It is turned into
 * JSON and fed into findDataCallBack as a made-up "findPartyUsers" result, so local and remote
 * lists share one parse-and-display path. Admins are requested once when the dialog opens and
 * cached in adminUsers. Later tab switches reuse that cache or go through onRefresh. Tapping a
 * member goes through onItemUserClick, which informs the listener and closes the dialog.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.PartyMembersAdapter;
import com.s.video.bloomer.R;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PartyMembersDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    private OnItemUserListener onItemUserListener;
    private RadioButton onlineUserRb, adminUserRb;
    private RadioGroup radioGroup;
    /**
     * channelUsers comes from the arguments; adminUsers stays null until a successful
     * "findPartyAdminUsers" result arrives.
     */
    private ArrayList<BaseUserInfo> channelUsers, adminUsers;
    private GeneralRecyclerAdapter baseAdapter;
    private GeneralRefreshView refreshView;
    private BaseUserInfo roomUser;
    private PartyInfo partyInfo;

    public void setOnItemUserListener(OnItemUserListener onItemUserListener) {
        this.onItemUserListener = onItemUserListener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_party_members, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle arguments = super.getArguments();
        // The arguments must be present and hold "partyInfo", because partyInfo.getFounder() is
        // read two lines below without a null check.
        roomUser = arguments.getParcelable("roomUser");
        partyInfo = arguments.getParcelable("partyInfo");
        channelUsers = arguments.getParcelableArrayList("channelUsers");
        baseAdapter = new PartyMembersAdapter(super.getContext(), partyInfo.getFounder(), this);
        onlineUserRb = view.findViewById(R.id.dialog_party_members_online_rb);
        ImageView closeView = view.findViewById(R.id.dialog_party_member_close_view);
        adminUserRb = view.findViewById(R.id.dialog_party_members_admin_rb);
        View emptyView = view.findViewById(R.id.dialog_party_members_empty_view);
        refreshView = view.findViewById(R.id.dialog_party_member_list);
        radioGroup = view.findViewById(R.id.dialog_party_members_rg);
        // The online count for the tab label is read straight from the argument list, so
        // "channelUsers" must be supplied here even though initPartyUsers tolerates null.
        String size = String.valueOf(channelUsers.size());
        onlineUserRb.setText(UIHelper.getString(R.string.lab_online_users, size));
        refreshView.setBaseAdapter(baseAdapter);
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        // The online list is shown right away, before the admin request below has any reply.
        initPartyUsers(channelUsers, null);
        loadData();
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The adapter is emptied first so rows from the previous tab never mix with the
                // new one.
                baseAdapter.clear();
                if (checkedId == R.id.dialog_party_members_admin_rb) {
                    if (adminUsers != null && adminUsers.size() > 0) {
                        initPartyUsers(adminUsers, null);
                    } else {
                        // With no cached admins, the refresh view is asked to load; with the admin
                        // tab checked, the loading listener (onRefresh) then requests them.
                        refreshView.loadData();
                    }
                } else {
                    initPartyUsers(channelUsers, null);
                }
            }
        });
    }

    private void loadData() {
        mPresenter.findPartyAdminUsers("findPartyAdminUsers", roomUser, partyInfo.getPartyId());
    }

    /**
     * Builds a successful Result (code 200) around the serialized list so findDataCallBack handles
     * it like server data. A null list becomes an empty page, and args is passed on to be put
     * first.
     */
    private void initPartyUsers(ArrayList<BaseUserInfo> baseUserInfos, Object args) {
        if (baseUserInfos == null) {
            baseUserInfos = new ArrayList<>();
        }
        String json = new Gson().toJson(baseUserInfos);
        findDataCallBack(new Result("findPartyUsers", true, 200, json), args);
    }

    @Override
    public void onRefresh(int pageNo, int pageSize) {
        // On the admin tab the request uses the "findPartyUsers" tag, so the reply fills the list
        // directly instead of only refreshing the admin cache. The online tab has no remote
        // source, so only the refresh indicator is stopped.
        boolean checked = R.id.dialog_party_members_admin_rb == radioGroup.getCheckedRadioButtonId();
        if (checked) {
            mPresenter.findPartyAdminUsers("findPartyUsers", roomUser, partyInfo.getPartyId());
        } else {
            refreshView.getAppRecyclerView().refreshComplete();
        }
    }

    @Override
    public void onLoadMore(int pageNo, int pageSize) {

    }

    @Override
    public void findDataCallBack(Result result, Object args) {
        if ("findPartyUsers".equals(result.getTag())) {
            // Refreshing is completed before the success check so the indicator also stops on
            // failure.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<ArrayList<BaseUserInfo>>() {
                }.getType();
                ArrayList<BaseUserInfo> baseUserInfos = new Gson().fromJson(result.getData(), type);
                if (args != null) {
                    baseUserInfos.add(0, (BaseUserInfo) args);
                }
                PageDates<BaseUserInfo> pageDates = new PageDates<>(baseUserInfos);
                refreshView.setRecyclerData(pageDates);
            }
        } else if ("findPartyAdminUsers".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<ArrayList<BaseUserInfo>>() {
                }.getType();
                // Caches the admins and puts args at the front, so the tab count includes that
                // entry. For example, 3 admins from the server show as 4.
                adminUsers = new Gson().fromJson(result.getData(), type);
                adminUsers.add(0, (BaseUserInfo) args);
                adminUserRb.setText(UIHelper.getString(R.string.lab_party_admin_number, adminUsers.size()));
            }
        }
    }

    /**
     * Notifies the listener only if one is set, but always closes the dialog.
     */
    public void onItemUserClick(BaseUserInfo baseUserInfo) {
        if (onItemUserListener != null) {
            onItemUserListener.onItemUser(baseUserInfo);
        }
        super.dismissAllowingStateLoss();
    }

    public interface OnItemUserListener {
        void onItemUser(BaseUserInfo baseUserInfo);
    }
}
