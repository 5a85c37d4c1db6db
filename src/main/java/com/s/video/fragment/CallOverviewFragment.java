/*
 * Fetches call statistics once and shows them as up to three inflated rows (today, week, month),
 * appended in that order to the content layout. loadData asks the presenter for the overview, and
 * the reply comes back through findDataCallBack, which parses the JSON payload with Gson into the
 * nested statistic classes. Each period's call duration and online time use the minute format
 * below 60. From 60 up they are split into hours and a remainder.
 */
package com.s.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.fragment.BaseMvpFragment;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

/**
 * 呼叫总览
 */
public class CallOverviewFragment extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    /**
     * Holds one child per rendered period. Its child count is what stops loadData from fetching
     * and appending the rows a second time.
     */
    private ViewGroup viewGroup;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }

    @Override
    protected void initViews(@NonNull View view) {
        viewGroup = view.findViewById(R.id.fragment_overview_content_layout);
    }

    @Override
    protected void loadData() {
        // Rows are only ever appended, so reloading after a success would duplicate them. A failed
        // load leaves the layout empty, which lets the next loadData try again.
        if (viewGroup.getChildCount() == 0) {
            mPresenter.overviewCall(true);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Both the success flag and code 200 are required; anything else only shows a toast and
        // adds no rows.
        if (result.isSuccess() && result.getCode() == 200) {
            // Gson fills the private fields by their Java names, so renaming a field breaks its
            // match with the JSON key. A period absent from the payload stays null.
            CallOverviewStatistic statistic = new Gson().fromJson(result.getData(), CallOverviewStatistic.class);
            initCallStatisticView(statistic.callToday, UIHelper.getString(R.string.lab_today));
            initCallStatisticView(statistic.callWeek, UIHelper.getString(R.string.lab_week));
            initCallStatisticView(statistic.callMonth, UIHelper.getString(R.string.lab_month_overview));
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    private void initCallStatisticView(@Nullable CallOverviewStatistic.CallOverview statistic, String time) {
        // A period missing from the payload yields no row at all rather than an empty one.
        if (statistic == null) {
            return;
        }
        // Inflated without a parent, so addView below gives the row default layout parameters.
        View rootView = LayoutInflater.from(App.mContext).inflate(R.layout.call_overview_item, null);
        TextView call_overview_item_positive_calls_tv = rootView.findViewById(R.id.call_overview_item_positive_calls_tv);
        TextView call_overview_item_online_time_tv = rootView.findViewById(R.id.call_overview_item_online_time_tv);
        TextView call_overview_item_duration_tv = rootView.findViewById(R.id.call_overview_item_duration_tv);
        TextView call_overview_item_rate_tv = rootView.findViewById(R.id.call_overview_item_rate_tv);
        TextView call_overview_item_time_tv = rootView.findViewById(R.id.call_overview_item_time_tv);

        call_overview_item_positive_calls_tv.setText(UIHelper.getString(R.string.lab_overview_times, statistic.positiveCall));
        // Example: 45 is shown through lab_overview_min as 45. 120 gives hr 2 and min 0, so the
        // hours-only format is used. 135 gives hr 2 and min 15, so the hours-and-minutes format is
        // used.
        if (statistic.callDuration < 60) {
            call_overview_item_duration_tv.setText(UIHelper.getString(R.string.lab_overview_min, statistic.callDuration));
        } else {
            int hr = statistic.callDuration / 60;
            int min = statistic.callDuration % 60;
            if (min == 0) {
                call_overview_item_duration_tv.setText(UIHelper.getString(R.string.lab_overview_hr, hr));
            } else {
                call_overview_item_duration_tv.setText(UIHelper.getString(R.string.lab_overview_hr_min, hr, min));
            }
        }

        // Same split as the call duration above, applied to online time.
        if (statistic.onlineTime < 60) {
            call_overview_item_online_time_tv.setText(UIHelper.getString(R.string.lab_overview_min, statistic.onlineTime));
        } else {
            int hr = statistic.onlineTime / 60;
            int min = statistic.onlineTime % 60;
            if (min == 0) {
                call_overview_item_online_time_tv.setText(UIHelper.getString(R.string.lab_overview_hr, hr));
            } else {
                call_overview_item_online_time_tv.setText(UIHelper.getString(R.string.lab_overview_hr_min, hr, min));
            }
        }

        // The rate arrives as a preformatted string and is shown unchanged; a null value shows as
        // empty text.
        call_overview_item_rate_tv.setText(statistic.answerRate);
        call_overview_item_time_tv.setText(time);
        viewGroup.addView(rootView);
    }

    /**
     * Gson target for the overview payload; each period field holds one CallOverview.
     */
    class CallOverviewStatistic {
        private CallOverview callToday;
        private CallOverview callWeek;
        private CallOverview callMonth;

        /**
         * Counts and durations are ints, while answerRate stays a string.
         */
        class CallOverview {
            private int positiveCall;
            private int callDuration;
            private int onlineTime;
            private String answerRate;
        }
    }
}
