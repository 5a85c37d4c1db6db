/*
 * Hosts a two-page tabbed screen that shows a call overview and a yesterday overview, each a
 * fragment in a ViewPager linked to a TabLayout. During setup it first stores today's date under
 * the "ReadOverview" cache key. It then builds the pages, binds the tabs and labels each tab by
 * its index.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.s.video.fragment.CallOverviewFragment;
import com.s.video.fragment.YesterdayOverviewFragment;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.adapter.BasePagerAdapter;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主播昨日概览/通话概览
 */

public class OverViewActivity extends BaseActivity {
    
    private ViewPager viewPager;
    private TabLayout tabView;
    private BasePagerAdapter pagerAdapter;
    
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_anchor_over);
        return true;
    }
    
    /**
     * Builds a date string of year, month and day from the current Calendar. The month gets +1
     * because Calendar.MONTH counts January as 0.
     */
    private String getNowDate() {
        Calendar ca = Calendar.getInstance();
        StringBuffer dateBuffer = new StringBuffer();
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);
        dateBuffer.append(ca.get(Calendar.YEAR))
                .append(month > 10 ? month : "0" + month)
                .append(day > 10 ? day : "0" + day);
        return dateBuffer.toString();
    }
    
    @Override
    protected void initViews() {
        String cacheKey = Tools.getCacheKey("ReadOverview");
        Tools.updateDataSp(cacheKey, getNowDate());
        viewPager = super.findViewById(R.id.activity_anchor_over_pager_view);
        tabView = super.findViewById(R.id.activity_anchor_over_tab_view);
        List<Fragment> views = getViews();
        pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(),views);
        // Setting the limit to the page count (2) keeps both fragments alive while the user
        // switches tabs, so neither one is rebuilt.
        viewPager.setOffscreenPageLimit(views.size());
        // 将TabLayout和ViewPager绑定在一起
        tabView.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // 设置tab的背景和文字
        setTabLayout();
    }
    
    /**
     * Page order sets tab order: index 0 is the call overview and index 1 is the yesterday
     * overview. The label array in setTabLayout must match this order.
     */
    private List<Fragment> getViews() {
        List<Fragment> list=new ArrayList<>();
        list.add(new CallOverviewFragment());
        list.add(new YesterdayOverviewFragment());
        return list;
    }
    
    private void setTabLayout() {
        int[] labelArray = {R.string.lab_call_overview,R.string.lab_party_overview};
        for (int i = 0; i < labelArray.length; i++) {
            // The tabs exist here only because the adapter was set before this method runs.
            // getTabAt returns null for an index that has no tab.
            TabLayout.Tab tabAt = tabView.getTabAt(i);
            tabAt.view.setBackgroundResource(R.drawable.android_ripple_style);
            tabAt.setText(UIHelper.getString(labelArray[i], 0));
        }
    }
    
    @Override
    protected void initListener() {
    
    }
    
    @Override
    protected void onDelayClick(View view) {
    }
}
