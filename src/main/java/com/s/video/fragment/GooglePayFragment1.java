/*
 * Builds the membership upgrade list: one row per feature, each with an icon, a title, a
 * description and a list of detail lines. An extra party entry is placed first only when the
 * device language is Arabic. initViews finds the row container and calls loadData, which fills it.
 * Tapping a row hands the whole list and the row's position to the hosting GooglePayActivity
 * through onGooglePayProgress.
 */
package com.s.video.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.s.video.bloomer.GooglePayActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.UpgradeInfo;
import com.s.video.library.application.App;
import com.s.video.library.fragment.NormalBaseFragment;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 会员升级界面
 */
public class GooglePayFragment1 extends NormalBaseFragment {
    /**
     * Row container, found in initViews; loadData needs it set before it runs.
     */
    private ViewGroup contentVg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_google_pay1, container, false);
    }

    @Override
    protected void initViews(View view) {
        contentVg = view.findViewById(R.id.fragment_google_pay_content_layout);

        loadData();
    }

    @Override
    protected void loadData() {
        // Clearing first means a repeated loadData rebuilds the rows instead of appending a second
        // copy.
        contentVg.removeAllViews();
        ArrayList<UpgradeInfo> upgradeInfos = new ArrayList<>();
        // 判断当前语言
        Locale locale;
        // On API 24 and up, the first entry of the user's locale list is used; older releases only
        // have the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        // The party entry is inserted before all others, so every later index shifts by one: the
        // message entry is at index 1 under "ar" and at index 0 otherwise.
        if (language.equals("ar")) {
            upgradeInfos.add(new UpgradeInfo(R.mipmap.vip2_list_swipe_room, UIHelper.getString(R.string.lab_upgrade_tag6), UIHelper.getString(R.string.lab_upgrade_desc6), getPartyLists()));
        }
        upgradeInfos.add(new UpgradeInfo(R.mipmap.vip2_list_swipe_message, UIHelper.getString(R.string.lab_upgrade_tag1), UIHelper.getString(R.string.lab_upgrade_desc1), getMessageLists()));
        upgradeInfos.add(new UpgradeInfo(R.mipmap.vip2_list_swipe_local, UIHelper.getString(R.string.lab_upgrade_tag2), UIHelper.getString(R.string.lab_upgrade_desc2), getLocalLists()));
        upgradeInfos.add(new UpgradeInfo(R.mipmap.vip2_list_swipe_maskuser, UIHelper.getString(R.string.lab_upgrade_tag3), UIHelper.getString(R.string.lab_upgrade_desc3), getMaskuserLists()));
        upgradeInfos.add(new UpgradeInfo(R.mipmap.vip2_list_swipe_badge, UIHelper.getString(R.string.lab_upgrade_tag4), UIHelper.getString(R.string.lab_upgrade_desc4), getBadgeLists()));
        upgradeInfos.add(new UpgradeInfo(R.mipmap.vip2_list_swipe_backcamera, UIHelper.getString(R.string.lab_upgrade_tag5), UIHelper.getString(R.string.lab_upgrade_desc5), getBackcameraLists()));

        // Rows are added in list order, so a row's place in the container matches its index in
        // upgradeInfos.
        for (int i = 0; i < upgradeInfos.size(); i++) {
            UpgradeInfo info = upgradeInfos.get(i);
            View view = LayoutInflater.from(App.mContext).inflate(R.layout.google_play_item, null);
            ImageView iconIv = view.findViewById(R.id.google_play_item_icon_iv);
            TextView titleTv = view.findViewById(R.id.google_play_title_tv);
            TextView descTv = view.findViewById(R.id.google_play_desc_tv);
            iconIv.setImageResource(info.getIconResId());
            titleTv.setText(info.getTitle());
            descTv.setText(info.getDesc());
            contentVg.addView(view);
            // i changes on each pass, so its value is copied into a local the anonymous listener
            // can capture.
            int index = i;
            // The host activity must be a GooglePayActivity or the cast throws. The same list
            // instance is shared by every row's listener.
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    ((GooglePayActivity) mActivity).onGooglePayProgress(true, false, upgradeInfos, index);
                }
            });
        }
    }


    @Override
    protected void onDelayClick(View view) {
        UpgradeInfo upgradeInfo = (UpgradeInfo) view.getTag();
    }

    /**
     * 获取遮罩用户弹窗内容
     */
    private ArrayList<String> getMaskuserLists() {
        // Three detail lines, in resource order; the mask-user entry carries them as its extra
        // content.
        ArrayList<String> list = new ArrayList<>();
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_1));
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_2));
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_3));
        return list;
    }

    /**
     * 获取本地化弹窗内容
     */
    private ArrayList<String> getLocalLists() {
        // Three detail lines for the local entry.
        ArrayList<String> list = new ArrayList<>();
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_4));
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_5));
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_6));

        return list;
    }

    /**
     * 获取我的消息弹窗内容
     */
    private ArrayList<String> getMessageLists() {
        // The message entry has a single detail line.
        ArrayList<String> list = new ArrayList<>();
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_7));

        return list;
    }

    /**
     * 获取后置摄像头
     */
    private ArrayList<String> getBackcameraLists() {
        // Two detail lines for the back-camera entry.
        ArrayList<String> list = new ArrayList<>();
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_8));
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_9));

        return list;
    }

    /**
     * 获取会员徽章
     */
    private ArrayList<String> getBadgeLists() {
        // The badge entry has a single detail line.
        ArrayList<String> list = new ArrayList<>();
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_10));

        return list;
    }

    /**
     * 获取创建派对弹窗内容
     */
    private ArrayList<String> getPartyLists() {
        // Two detail lines, used only by the Arabic-only party entry.
        ArrayList<String> list = new ArrayList<>();
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_11));
        list.add(UIHelper.getString(R.string.lab_upgrade_desc_12));

        return list;
    }

}
