/*
 * Shows a paged list of parties. On open it also starts a deep-linked party lookup, an activity
 * dialog and a task-state check. List refresh and load-more, the task check, the own-party lookup
 * and the deep link all go through MainPresenter. Every reply comes back to findDataCallBack,
 * which picks its branch by the result tag, and any tag not named there is treated as a list page.
 * Banner data is read from the current user's attach info held by AppUserManager, both for the
 * dialog and for the list's leading entry.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.PartyHomeAdapter;
import com.s.video.entity.PageParam;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.manager.VestManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.ActivityDialog;
import com.s.video.view.PartyTaskDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PartyHomeActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
	private View rightView;
	private ImageView taskIv;
	private GeneralRefreshView generalRefreshView;

	@Override
	protected boolean onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_party_home);
		return true;
	}

	@Override
	public MainPresenter createPresenter() {
		return new MainPresenter();
	}

	@Override
	protected void initViews() {
		Intent intent = super.getIntent();
		Uri data = intent.getData();
		// sourceType comes from the query of the launch URI. A launch without URI data leaves it
		// null, and findRecommendParty then does nothing.
		String sourceType = data != null ? data.getQueryParameter("sourceType") : null;
		generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
		PartyHomeAdapter baseAdapter = new PartyHomeAdapter(this);
		taskIv = super.findViewById(R.id.activity_party_home_task_ib);
		rightView = super.findViewById(R.id.header_layout_right_view);
		generalRefreshView.setBaseAdapter(baseAdapter);
		generalRefreshView.setLoadingListener(this);
		generalRefreshView.initAppRecyclerView();
		generalRefreshView.loadData();
		findRecommendParty(sourceType);
		//获取活动弹窗数据
		showActivityDialog();
		//获取任务数据
		initAnchorTask();
	}
	
	private void initAnchorTask(){
		mPresenter.hasReceiveTask(false);
	}

	/**
	 * Shows at most one ActivityDialog: the first banner whose dialogPosition text contains "4".
	 * For example, "2,4" matches, while an empty or null value is skipped, and the loop stops
	 * after the first match. commitAllowingStateLoss lets the add go through even after the
	 * activity state has been saved.
	 */
	private void showActivityDialog() {
		List<BannerInfo> bannerInfos = getBannerInfos();
		if (bannerInfos != null && bannerInfos.size() > 0) {
			for (BannerInfo bannerInfo : bannerInfos) {
				String dialogPosition = bannerInfo.getDialogPosition();
				if (StringUtils.isEmpty(dialogPosition)) {
					continue;
				}
				if (!dialogPosition.contains(String.valueOf(4))) {
					continue;
				}

				ActivityDialog activityDialog = new ActivityDialog();
				Bundle bundle = new Bundle();
				bundle.putInt("positionIndex", 4);
				bundle.putSerializable("bannerInfo", bannerInfo);
				activityDialog.setArguments(bundle);
				FragmentManager supportFragmentManager = super.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
				fragmentTransaction.add(activityDialog, "activityDialog");
				fragmentTransaction.commitAllowingStateLoss();
				break;
			}
		}
	}

	/**
	 * Only sourceType "1" asks the presenter for a deep-linked party; any other value is ignored.
	 */
	private void findRecommendParty(String sourceType) {
		if (StringUtils.isEmpty(sourceType)){
			return;
		}
		if ("1".equals(sourceType)){
			mPresenter.deepLinkParty(false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		generalRefreshView.scrollToPositionRefresh();
	}

	@Override
	protected void onResume() {
		VestManager.Instance().clearVestUser();	//清除VestUser
		super.onResume();
	}

	@Override
	protected void initListener() {
		rightView.setOnClickListener(new BaseActivity.ClickListener());
		taskIv.setOnClickListener(new BaseActivity.ClickListener());
	}

	@Override
	protected void onDelayClick(View view) {
		if (view.getId() == R.id.header_layout_right_view) {
			BaseUserInfo baseUserInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
			// Users with vipState 0, a state other than 5 and a gender other than 1 are sent to
			// the VIP purchase page. Everyone else requests their own party, and findDataCallBack
			// then opens the editor.
			if (baseUserInfo.getVipState() == 0 && baseUserInfo.getState() != 5 && baseUserInfo.getGender() != 1) {
				if (baseUserInfo.getVipState() == 0) {
					Tools.startPlayVipActivity(0, new HashMap<>());
				}
			} else {
				mPresenter.findMyParty(true);
			}
		} else if (view.getId() == R.id.activity_party_home_task_ib) {
			PartyTaskDialog partyTaskDialog = new PartyTaskDialog();
			FragmentManager supportFragmentManager = super.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
			fragmentTransaction.add(partyTaskDialog, "partyTaskDialog");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onRefresh(int currentPage, int limit) {
		mPresenter.getPartyHomes(new PageParam(currentPage, limit), false);
	}

	@Override
	public void onLoadMore(int currentPage, int limit) {
		mPresenter.getPartyHomes(new PageParam(currentPage, limit), false);
	}

	@Override
	public void findDataCallBack(Result result, Object objectResult) {
		if ("findMyParty".equals(result.getTag())) {
			if (result.isSuccess() && result.getCode() == 200) {
				PartyInfo partyInfo = null;
				// An empty data body leaves partyInfo null, so EditPartyActivity is still opened
				// but receives a null partyInfo extra.
				if (!StringUtils.isEmpty(result.getData())) {
					Gson gson = new Gson();
					partyInfo = gson.fromJson(result.getData(), PartyInfo.class);
					// Sets the my-room flag on the parsed party before it is handed to the editor.
					partyInfo.setMyRoomFlag(true);
				}
				Intent intent = new Intent(this, EditPartyActivity.class);
				intent.putExtra("partyInfo", partyInfo);
				super.startActivity(intent);
			} else {
				UIHelper.showToast(result, R.string.network_request_failed);
			}
		} else if ("deepLinkParty".equals(result.getTag())) {
			if (result.isSuccess() && result.getCode() == 200) {
				PartyInfo partyInfo = new Gson().fromJson(result.getData(), PartyInfo.class);
				// A failed request, an empty body or a party without an id opens nothing and shows
				// no message.
				if (partyInfo != null && !StringUtils.isEmpty(partyInfo.getPartyId())) {
					Intent intent = new Intent(this, PartyDetailActivity.class);
					intent.putExtra("partyInfo", partyInfo);
					super.startActivity(intent);
				}
			}
		} else if ("hasReceiveTask".equals(result.getTag())) {
			if (result.isSuccess() && result.getCode() == 200) {
				// Data equal to "true", in any letter case, picks the tip icon. Any other reply,
				// and any failed request, gives the plain icon, and the icon is made visible in
				// both cases.
				boolean hasReceive = "true".equalsIgnoreCase(result.getData());
				taskIv.setImageResource(hasReceive ? R.mipmap.partylist_task_float_tip : R.mipmap.party_task_float);
			}else {
				taskIv.setImageResource(R.mipmap.party_task_float);
			}
			taskIv.setVisibility(View.VISIBLE);
		} else {
			// Runs before the success check, so a failed page still completes the loading state of
			// the refresh view.
			generalRefreshView.refreshComplete(result);
			if (result.isSuccess() && result.getCode() == 200) {
				Type type = new TypeToken<PageDates<PartyInfo>>() {
				}.getType();
				PageDates<PartyInfo> pageDates = new Gson().fromJson(result.getData(), type);
				// Only on page 1, and only if some banner is set for show position 3, an extra
				// PartyInfo(0) entry is placed at index 0 ahead of the parties.
				if (pageDates.getCurrentPage() == 1) {
					List<BannerInfo> bannerInfos = getBannerInfos(3);
					if (bannerInfos != null && bannerInfos.size() > 0) {
						pageDates.getDataList().add(0, new PartyInfo(0));
					}
				}
				generalRefreshView.setRecyclerData(pageDates);
			}
		}

	}

	/**
	 * Returns the user's full banner list. It may be null, and both callers check for that.
	 */
	public List<BannerInfo> getBannerInfos() {
		return AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getBannerList();
	}

	/**
	 * Keeps banners whose showPosition text contains the given index. For 3, "1,3" is kept, while
	 * an empty or null value is skipped. Returns an empty list, never null, when nothing matches.
	 */
	public List<BannerInfo> getBannerInfos(int positionIndex) {
		List<BannerInfo> bannerInfos = getBannerInfos();
		List<BannerInfo> resultBannerInfos = new ArrayList<>();
		if (bannerInfos != null && bannerInfos.size() > 0) {
			for (BannerInfo bannerInfo : bannerInfos) {
				String showPosition = bannerInfo.getShowPosition();
				if (StringUtils.isEmpty(showPosition)) {
					continue;
				}
				if (!showPosition.contains(String.valueOf(positionIndex))) {
					continue;
				}
				resultBannerInfos.add(bannerInfo);
			}
		}
		return resultBannerInfos;
	}
}
