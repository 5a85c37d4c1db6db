/*
 * Shows the membership upgrade entries as a swipeable banner, starting at the entry the user
 * picked. initViews reads the list and the chosen position from the fragment arguments. It moves
 * that entry to the front and hands the list to an UpgradeBannerAdapter, with a circle indicator
 * pinned to the top. The back view reports to GooglePayActivity with a null list.
 */
package com.s.video.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.s.video.adapter.UpgradeBannerAdapter;
import com.s.video.bloomer.GooglePayActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.UpgradeInfo;
import com.s.video.library.application.App;
import com.s.video.library.fragment.NormalBaseFragment;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员升级界面
 */
public class GooglePayFragment2 extends NormalBaseFragment {

    /**
     * Banner that pages through the reordered upgrade entries.
     */
    private Banner<UpgradeInfo, UpgradeBannerAdapter> upgradeBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_google_pay2, container, false);
    }

    @Override
    protected void initViews(View view) {
        // The arguments must be present and must hold an ArrayList of UpgradeInfo under
        // "upgradeInfos"; a missing bundle or a missing list ends in a NullPointerException
        // further on.
        Bundle arguments = super.getArguments();
        Serializable upgradeInfoSerial = arguments.getSerializable("upgradeInfos");
        upgradeBanner = view.findViewById(R.id.activity_google_pay_banner_view);
        ArrayList<UpgradeInfo> upgradeInfos = (ArrayList<UpgradeInfo>) upgradeInfoSerial;
        // A missing "position" defaults to 0, which leaves the order unchanged.
        int position = arguments.getInt("position", 0);
        View backView = view.findViewById(R.id.fragment_google_pay_back_view);
        ArrayList<UpgradeInfo> infos = getUpgradeInfos(upgradeInfos, position);

        initUpgradeBanner(upgradeBanner, infos);

        // onDelayClick below checks for this view's id.
        backView.setOnClickListener(new ClickListener());
    }


    /**
     * 把选中的数据移到首位显示
     */
    private ArrayList<UpgradeInfo> getUpgradeInfos(ArrayList<UpgradeInfo> upgradeInfos, int position) {
        // Reorders the given list in place and returns that same list. For example, [A, B, C, D]
        // with position 2 becomes [C, A, B, D]. A position outside the list throws. remove(Object)
        // drops the first element equal to the chosen one.
        UpgradeInfo remove = upgradeInfos.get(position);
        upgradeInfos.remove(remove);
        upgradeInfos.add(0, remove);
        return upgradeInfos;
    }

    /**
     * 初始化会员升级滑动块
     */
    private void initUpgradeBanner(Banner<UpgradeInfo, UpgradeBannerAdapter> vipBanner, List<UpgradeInfo> imageBeans) {
        // setAdapter returns the banner, which lets the indicator be set in the same chain; the
        // indicator must be attached before getIndicator is read below.
        vipBanner.setAdapter(new UpgradeBannerAdapter(imageBeans)).setIndicator(new CircleIndicator(App.mContext));
        View indicatorView = vipBanner.getIndicator().getIndicatorView();
        // The cast assumes the indicator sits in a FrameLayout. It is moved to the top centre,
        // with the item_22 dimension as its top margin.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.CENTER;
        lp.setMargins(0, App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_22), 0, 0);
        indicatorView.setLayoutParams(lp);
    }


    @Override
    protected void onDelayClick(View view) {
        // The back action passes a null list and position 0, so the activity does not receive a
        // selection.
        if (view.getId() == R.id.fragment_google_pay_back_view) {
            ((GooglePayActivity) mActivity).onGooglePayProgress(true, true, null, 0);
        }
    }

}
