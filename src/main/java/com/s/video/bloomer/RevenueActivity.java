/*
 * Shows two RevenueFragment pages in a tabbed ViewPager. The first page is created with
 * revenueType 1 under the call-revenue title, and the second with revenueType 2 under the
 * party-revenue title.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.s.video.fragment.RevenueFragment;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.adapter.BasePagerAdapter;
import com.s.video.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class RevenueActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabView;
    private BasePagerAdapter pagerAdapter;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_revenue);
        return true;
    }

    @Override
    protected void initViews() {
        viewPager = super.findViewById(R.id.activity_revenue_pager_view);
        tabView = super.findViewById(R.id.activity_revenue_tab_view);
        List<Fragment> views = getViews();
        FragmentManager manager = super.getSupportFragmentManager();
        pagerAdapter = new BasePagerAdapter(manager, views);
        // The limit equals the page count (2), so both fragments stay alive and switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(views.size());//设置viewpager最多存在的页面
        // The TabLayout is linked before the adapter is set, so it builds its tabs when setAdapter
        // runs. setTabLayout then restyles and retitles them.
        tabView.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Must run after setAdapter, because getTabAt only finds tabs once the adapter has created
        // them.
        setTabLayout();
    }

    private List<Fragment> getViews() {
        List<Fragment> views = new ArrayList<>();
        RevenueFragment callRevenueFragment = new RevenueFragment();
        Bundle callRevenueBundle = new Bundle();
        // The revenueType argument is the only thing that differs between the two pages.
        callRevenueBundle.putInt("revenueType", 1);
        callRevenueFragment.setArguments(callRevenueBundle);
        views.add(callRevenueFragment);

        RevenueFragment partyRevenueFragment = new RevenueFragment();
        Bundle partyRevenueBundle = new Bundle();
        partyRevenueBundle.putInt("revenueType", 2);
        partyRevenueFragment.setArguments(partyRevenueBundle);
        views.add(partyRevenueFragment);
        return views;
    }

    private void setTabLayout() {
        // Titles must stay in the same order and count as the fragments in getViews. getTabAt
        // returns null for an index with no tab, and the loop then fails on tab.view.
        int[] titlesResId = new int[]{R.string.lab_call_revenue, R.string.lab_party_revenue};
        for (int i = 0; i < titlesResId.length; i++) {
            TabLayout.Tab tab = tabView.getTabAt(i);
            tab.view.setBackgroundResource(R.drawable.android_ripple_style);
            tab.setText(UIHelper.getString(titlesResId[i], 0));
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View view) {

    }
}
