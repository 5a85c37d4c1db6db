/*
 * Builds a two-tab discover screen that pairs ActiveUserFragment and LikedMeFragment in a
 * ViewPager under a TabLayout, with a header message button that carries an unread badge.
 * initViews logs a Discover_Page statistics event for the entrance extra, shakes the message
 * button, attaches a BadgeView to it and builds the tabs. The badge count comes from
 * UnReadMsgCount events delivered on the main thread and, on each resume, from the cached
 * "unreadMsgCount" value, which the event handler also writes back. Clicking the message button
 * opens MessageActivity with entrance "message_button".
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.s.video.event.UnReadMsgCount;
import com.s.video.fragment.ActiveUserFragment;
import com.s.video.fragment.LikedMeFragment;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.adapter.BasePagerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.BadgeView;
import com.s.video.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActiveUserNewActivity extends BaseActivity {

    private TabLayout tabView;
    private ViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private View msgView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_active_user_new);
        return true;
    }

    @Override
    protected void initViews() {
        viewPager = super.findViewById(R.id.activity_active_user_new_pager_view);
        tabView = super.findViewById(R.id.activity_active_user_new_tab_view);

        // The "entrance" extra may be absent; clickDiscoverPageEvent then reports it as "other".
        String entrance = super.getIntent().getStringExtra("entrance");

        msgView = super.findViewById(R.id.header_layout_msg_view);
        msgView.startAnimation(super.shakeAnimation(2));
        clickDiscoverPageEvent(entrance);

        initUnReadView(msgView);
        initActiveUserTag();
    }

    private void clickDiscoverPageEvent(String entrance){
        Map<String, Object> eventMap = new HashMap<>();
        // Whenever StringUtils.isEmpty reports the extra as empty, the event records "other" in
        // place of the missing entrance.
        eventMap.put("entrance", StringUtils.isEmpty(entrance)?"other":entrance);
        Tools.statisticsEvent("Discover_Page", eventMap);
    }

    /**
     * The badge is not kept in a field. It is given the id activity_me_unread_view so that
     * onEventUnReadMsgCount can find it again with findViewById.
     */
    private void initUnReadView(View target) {
        BadgeView badgeView = new BadgeView(App.mContext);
        badgeView.setBadgeMargin(0, 5, 5, 0);
        badgeView.setBadgeGravity(Gravity.RIGHT);
        badgeView.setTargetView(target);
        badgeView.setShowNum(false);
        badgeView.setId(R.id.activity_me_unread_view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUnReadMsgCount(UnReadMsgCount msgCount){
        // If no view with this id is found, the event is ignored and the count is not saved
        // either.
        BadgeView badgeView = super.findViewById(R.id.activity_me_unread_view);
        if(badgeView != null){
            int count = msgCount.getUnReadCount();
            // Saves the count so initUnreadMsgCount can restore it on the next resume. Counts
            // above 99 are capped in the text: 150 shows "99+", while 99 shows "99".
            Tools.updateDataSp("unreadMsgCount", String.valueOf(count));
            if(count>99){
                badgeView.setTextValue("99+");
            }else {
                badgeView.setTextValue(String.valueOf(count));
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume and re-sends the last saved count through the same handler,
        // so the badge shows it each time the screen returns. The handler saves the same value
        // again.
        initUnreadMsgCount();
        super.onResume();
    }

    private void initUnreadMsgCount(){
        int count = Tools.getIntData("unreadMsgCount");
        onEventUnReadMsgCount(new UnReadMsgCount(count));
    }

    private void initActiveUserTag() {
        List<Fragment> viewList = getViews();
        pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(), viewList);
        // An offscreen limit equal to the fragment count (2) keeps both pages alive instead of
        // recreating them on swipe.
        viewPager.setOffscreenPageLimit(viewList.size());
        // setupWithViewPager comes before setAdapter so the TabLayout builds its tabs when the
        // adapter arrives. setTabLayout must run after both steps because it styles those tabs.
        tabView.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        setTabLayout();
    }

    private List<Fragment> getViews(){
        List<Fragment> listView = new ArrayList<>();
        listView.add(ActiveUserFragment.getInstance());
        listView.add(LikedMeFragment.getInstance());
        return listView;
    }

    private void setTabLayout(){
        String[] tabCons = UIHelper.getStringArray(R.array.array_active_user_items);
        // The loop assumes array_active_user_items has no more entries than there are tabs, since
        // getTabAt returns null past the last tab.
        for (int i = 0; i < tabCons.length; i++){
            TabLayout.Tab cusTab = tabView.getTabAt(i);
            ViewGroup tabLayout = cusTab.view;
            tabLayout.setBackgroundResource(R.drawable.select_discover_tab_style);
            // The cast relies on the tab view's layout params being LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
            params.height = super.getResources().getDimensionPixelSize(R.dimen.item_35);
            // Only the second tab (index 1) gets the item_20 horizontal margins, which space it
            // away from its neighbours.
            if(i == 1){
                int margin = super.getResources().getDimensionPixelSize(R.dimen.item_20);
                params.setMargins(margin, 0, margin, 0);
            }
            tabLayout.setLayoutParams(params);
            cusTab.setText(tabCons[i]);
        }
    }

    @Override
    protected void initListener() {
        msgView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        switch (view.getId()){
            case R.id.header_layout_msg_view:
                Intent msgIntent = new Intent(this, MessageActivity.class);
                msgIntent.putExtra("entrance", "message_button");
                startActivity(msgIntent);
                break;
        }
    }
}
