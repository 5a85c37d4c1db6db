/*
 * Shows party statistics, with one summary row for today and one for the current month. loadData
 * asks MainPresenter for the overview only while the container is still empty. findDataCallBack
 * parses the JSON result into the nested PartyOverviewStatistic and adds a row for each period
 * that is present. The heat and live-time values are put into compact text before display.
 */
package com.s.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.fragment.BaseMvpFragment;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class PartyOverviewFragment extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Holds the summary rows; while it is empty, loadData will request the data.
     */
    private ViewGroup viewGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }

    @Override
    protected void initViews(View view) {
        viewGroup = view.findViewById(R.id.fragment_overview_content_layout);
    }

    @Override
    protected void loadData() {
        // A request is sent only while no rows exist, so showing the fragment again does not
        // reload it. After a failure the container stays empty and the next loadData tries again.
        if (viewGroup.getChildCount() == 0) {
            mPresenter.overviewParty(true);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result resultBean, Object extra) {
        if (resultBean.isSuccess() && resultBean.getCode() == 200) {
            Gson gson = new Gson();
            // Gson fills the private fields by name, so the JSON keys must be partyToday,
            // partyMonth, liveTime, giftCount, roomHeat and roomRevenue.
            PartyOverviewStatistic statistic = gson.fromJson(resultBean.getData(), PartyOverviewStatistic.class);
            // 今日数据
            initPartyStatisticView(statistic.partyToday, UIHelper.getString(R.string.lab_today));
            // 本月数据
            initPartyStatisticView(statistic.partyMonth, UIHelper.getString(R.string.lab_month_overview));
        } else {
            UIHelper.showToast(resultBean, R.string.network_request_failed);
        }

    }

    private void initPartyStatisticView(PartyOverviewStatistic.PartyOverview overview, String timeStr) {
        // A period missing from the response adds no row; if the month is absent, only today is
        // shown.
        if (overview == null) {
            return;
        }
        View view = LayoutInflater.from(App.mContext).inflate(R.layout.party_overview_item, null);
        TextView roomRevenueTv = view.findViewById(R.id.party_overview_item_room_revenue_tv);
        TextView liveTimeTv = view.findViewById(R.id.party_overview_item_live_time_tv);
        TextView roomHeatTv = view.findViewById(R.id.party_overview_item_room_heat_tv);
        TextView giftCountTv = view.findViewById(R.id.party_overview_item_my_gift_tv);
        TextView timeTv = view.findViewById(R.id.party_overview_item_time_tv);
        giftCountTv.setText(String.valueOf(overview.giftCount));
        // Values under 10000 are shown as they are. Larger ones are divided by 1000 and given one
        // decimal place: 9999 shows "9999", 12345 shows "12.3k". String.format uses the default
        // locale, so the separator can be a comma, as in "12,3k".
        if (overview.roomHeat < 10000) {
            roomHeatTv.setText(String.valueOf(overview.roomHeat));
        } else {
            float roomHeat = overview.roomHeat / 1000.0f;
            String result = String.format("%.1f", roomHeat);
            roomHeatTv.setText(result + "k");
        }
        roomRevenueTv.setText(UIHelper.getString(R.string.lab_coins_value_overview, overview.roomRevenue));
        // liveTime is treated as minutes. 45 uses the minutes string, 120 the hours string with 2,
        // and 135 the hours-and-minutes string with 2 and 15.
        if (overview.liveTime < 60) {
            liveTimeTv.setText(UIHelper.getString(R.string.lab_overview_min, overview.liveTime));
        } else {
            int hourTime = overview.liveTime / 60;
            int min = overview.liveTime % 60;
            if (min == 0) {
                liveTimeTv.setText(UIHelper.getString(R.string.lab_overview_hr, hourTime));
            } else {
                liveTimeTv.setText(UIHelper.getString(R.string.lab_overview_hr_min, hourTime, min));
            }
        }
        timeTv.setText(timeStr);
        // Rows are appended in call order, so today appears above the month.
        viewGroup.addView(view);
    }

    /**
     * Field names mirror the response JSON. Any key missing from the response leaves its field
     * null or 0.
     */
    class PartyOverviewStatistic {
        private PartyOverview partyToday;
        private PartyOverview partyMonth;

        class PartyOverview {
            private int liveTime;
            private int giftCount;
            private int roomHeat;
            private int roomRevenue;
        }
    }

}
