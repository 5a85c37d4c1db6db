package com.s.video.bloomer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.s.video.adapter.BannerAdapter;
import com.s.video.event.MyGiftCount;
import com.s.video.fragment.GiftFragment;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.adapter.BasePagerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGiftsActivity extends BaseActivity implements OnBannerListener<BannerInfo> {

    private ViewPager viewPager;
    private TabLayout tabView;
    private BasePagerAdapter pagerAdapter;
    private Banner bannerView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_gifts);
        return true;
    }

    @Override
    protected void initViews() {
        bannerView = super.findViewById(R.id.activity_my_gifts_banner_view);
        viewPager = super.findViewById(R.id.activity_my_gifts_pager_view);
        tabView = super.findViewById(R.id.activity_my_gifts_tab_view);
        initBannerView();
        List<Fragment> views = getViews();
        pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(), views);
        // The offscreen limit equals the page count (2), so both gift fragments stay alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(views.size());
        // The tabs are created from the adapter's pages once it is attached, so setTabLayout must
        // run afterwards because it reads tabs 0 and 1.
        tabView.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        setTabLayout();
    }

    private void initBannerView() {
        List<BannerInfo> bannerList = getBannerInfos(1);
        if (bannerList != null && bannerList.size() > 0) {
            BannerAdapter bannerAdapter = new BannerAdapter(bannerList);
            // The chained builder sets the adapter, a circle indicator, a corner radius of 15 and
            // an alpha page transition.
            bannerView.setAdapter(bannerAdapter).setIndicator(new CircleIndicator(App.mContext)).setBannerRound(15).addPageTransformer(new AlphaPageTransformer());
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new list, empty when there is no banner data. Only banners whose show position
     * mentions the given number are kept.
     */
    public List<BannerInfo> getBannerInfos(int showPosition) {
        List<BannerInfo> result = new ArrayList<>();
        List<BannerInfo> bannerInfos = AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getBannerList();
        if (bannerInfos != null && bannerInfos.size() > 0) {
            for (BannerInfo bannerInfo : bannerInfos) {
                String showPosition2 = bannerInfo.getShowPosition();
                // This is a substring test, not an exact match. For example, with showPosition 1,
                // both "1,3" and "12" match, while "3" and an empty value do not.
                if (!StringUtils.isEmpty(showPosition2) && showPosition2.contains(String.valueOf(showPosition))) {
                    result.add(bannerInfo);
                }
            }
        }
        return result;
    }

    @Override
    protected void initListener() {
        bannerView.setOnBannerListener(this);
    }

    @Override
    protected void onDelayClick(View view) {
    }

    private List<Fragment> getViews() {
        List<Fragment> views = new ArrayList<>();
        GiftFragment giftFragment1 = new GiftFragment();
        Bundle arguments1 = new Bundle();
        arguments1.putInt("giftType", 1);
        giftFragment1.setArguments(arguments1);
        views.add(giftFragment1);
        GiftFragment giftFragment2 = new GiftFragment();
        Bundle arguments2 = new Bundle();
        arguments2.putInt("giftType", 2);
        giftFragment2.setArguments(arguments2);
        views.add(giftFragment2);
        return views;
    }

    private void setTabLayout() {
        int[] tabTypeTitle = {R.string.lab_received_gifts_tab, R.string.lab_send_gifts_tab};
        // The loop is fixed at two tabs to match the two fragments from getViews.
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tabAt = tabView.getTabAt(i);
            tabAt.view.setBackgroundResource(R.drawable.android_ripple_style);
            // Each title is first formatted with a count of 0 until a MyGiftCount event supplies
            // the real number.
            tabAt.setText(UIHelper.getString(tabTypeTitle[i], 0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyGiftCount myGiftCount) {
        // Gift type 1 updates tab 0 (received) and type 2 updates tab 1 (sent); any other type is
        // ignored.
        if (myGiftCount.getTypeGift() == 1) {
            TabLayout.Tab tabAt = tabView.getTabAt(0);
            tabAt.setText(UIHelper.getString(R.string.lab_received_gifts_tab, myGiftCount.getCount()));
        } else if (myGiftCount.getTypeGift() == 2) {
            TabLayout.Tab tabAt = tabView.getTabAt(1);
            tabAt.setText(UIHelper.getString(R.string.lab_send_gifts_tab, myGiftCount.getCount()));
        }
    }

    @Override
    public void OnBannerClick(BannerInfo bannerInfo, int i) {
        // A banner without a forward address does nothing, not even the statistics event.
        if (StringUtils.isEmpty(bannerInfo.getForwardAddress())) {
            return;
        }
        Tools.clickUserActivityEvent("action", bannerInfo.getTitle());
        Uri.Builder builder = Uri.parse(bannerInfo.getForwardAddress()).buildUpon();
        WebInfo webInfo = new WebInfo(bannerInfo.getTitle(), builder.build().toString());
        startWebActivity(webInfo);
    }

    private void startWebActivity(WebInfo webInfo) {
        // The deep link puts the process name in the host, uses TurntableWeb/params as the path,
        // and passes the WebInfo serialized to JSON in the webInfoJson query parameter.
        Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                .buildUpon()
                .appendPath("TurntableWeb")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }
}
