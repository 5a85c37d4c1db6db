/*
 * Builds a tabbed discover screen: one DiscoverNewFragment for each entry of TYPES, titled by the
 * matching entry of TITLES, plus a message button that carries an unread badge. On creation it
 * logs a Discover_Page event with the entrance extra of its intent. The unread count arrives by
 * event, is stored under "unreadMsgCount" and is replayed from that store on every resume. The
 * message button opens MessageActivity.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.s.video.event.UnReadMsgCount;
import com.s.video.fragment.DiscoverNewFragment;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.adapter.BasePagerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.view.BadgeView;
import com.s.video.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Discover screen for users who are not anchors: the new, popular and local lists (types 0, 1
 * and 3 of DiscoverNewFragment) in tabs, and the message button with its unread badge. It has the
 * same parts as ActiveUserNewActivity and uses its layout.
 */
public class DiscoverNewActivity extends BaseActivity {

    /**
     * TYPES and TITLES are parallel arrays: index i pairs a fragment type with its tab title, so
     * both must keep the same length and order.
     */
    private static final int[] TYPES = {0, 1, 3};
    private static final int[] TITLES = {R.string.lab_fresh_recommend, R.string.lab_popular, R.string.lab_local};

    private View msgView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_active_user_new);
        return true;
    }

    @Override
    protected void initViews() {
        ViewPager viewPager = super.findViewById(R.id.activity_active_user_new_pager_view);
        TabLayout tabView = super.findViewById(R.id.activity_active_user_new_tab_view);
        msgView = super.findViewById(R.id.header_layout_msg_view);

        String entrance = super.getIntent().getStringExtra("entrance");
        Map<String, Object> eventMap = new HashMap<>();
        // A missing or empty entrance extra is logged as "other".
        eventMap.put("entrance", StringUtils.isEmpty(entrance) ? "other" : entrance);
        Tools.statisticsEvent("Discover_Page", eventMap);

        // Built on the application context; the id set below lets the event handler find the badge
        // again with findViewById.
        BadgeView badgeView = new BadgeView(App.mContext);
        badgeView.setBadgeMargin(0, 5, 5, 0);
        badgeView.setBadgeGravity(Gravity.RIGHT);
        badgeView.setTargetView(msgView);
        badgeView.setShowNum(false);
        badgeView.setId(R.id.activity_me_unread_view);

        List<Fragment> fragments = new ArrayList<>();
        for (int type : TYPES) {
            fragments.add(DiscoverNewFragment.getInstance(type));
        }
        // A limit of 3 with 3 pages keeps every list alive, so switching tabs does not recreate
        // fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Linked before the adapter is set, so TabLayout builds its tabs when setAdapter runs.
        tabView.setupWithViewPager(viewPager);
        viewPager.setAdapter(new BasePagerAdapter(super.getSupportFragmentManager(), fragments));
        // Titles are set only after the adapter, once the tabs exist; getTabAt returns null before
        // then.
        for (int i = 0; i < TITLES.length; i++) {
            tabView.getTabAt(i).setText(TITLES[i]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUnReadMsgCount(UnReadMsgCount msgCount) {
        BadgeView badgeView = super.findViewById(R.id.activity_me_unread_view);
        // Null before initViews has added the badge; in that case the count is neither stored nor
        // shown.
        if (badgeView != null) {
            int count = msgCount.getUnReadCount();
            Tools.updateDataSp("unreadMsgCount", String.valueOf(count));
            // Counts above 99 are capped in the label, e.g. 120 shows "99+" and 7 shows "7".
            badgeView.setTextValue(count > 99 ? "99+" : String.valueOf(count));
        }
    }

    @Override
    protected void onResume() {
        // Replays the last stored count, so the badge is right even when no event arrived while
        // the screen was away.
        onEventUnReadMsgCount(new UnReadMsgCount(Tools.getIntData("unreadMsgCount")));
        super.onResume();
    }

    @Override
    protected void initListener() {
        msgView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.header_layout_msg_view) {
            Intent msgIntent = new Intent(this, MessageActivity.class);
            msgIntent.putExtra("entrance", "message_button");
            startActivity(msgIntent);
        }
    }
}
