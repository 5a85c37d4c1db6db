/*
 * Shows six of yesterday's figures for the current user. loadData asks the presenter only while no
 * overview has been cached. The reply is parsed with Gson into the nested YesterdayOverview, which
 * both fills the six TextViews and becomes the cache. Once a reply has been parsed, later loadData
 * calls send no request. A failed reply leaves the cache null, so the next loadData tries again.
 */
package com.s.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.library.entity.Result;
import com.s.video.library.fragment.BaseMvpFragment;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class YesterdayOverviewFragment extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    private TextView onlineTimeTv, positiveCallTv, receivedCallTv, missedCallTv, receivedGiftTv, earnDiamondTv;

    /**
     * Null means no reply has been parsed yet; loadData uses it to avoid repeating the request.
     */
    private YesterdayOverview yesterdayOverview;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yesterday_overview, container, false);
    }

    @Override
    protected void initViews(View view) {
        onlineTimeTv = view.findViewById(R.id.fragment_yesterday_online_time_tv);
        positiveCallTv = view.findViewById(R.id.fragment_yesterday_positive_calls_tv);
        receivedCallTv = view.findViewById(R.id.fragment_yesterday_received_calls_tv);
        missedCallTv = view.findViewById(R.id.fragment_yesterday_missed_calls_tv);
        receivedGiftTv = view.findViewById(R.id.fragment_yesterday_received_gifts_tv);
        earnDiamondTv = view.findViewById(R.id.fragment_yesterday_earn_diamonds_tv);
    }

    @Override
    protected void loadData() {
        if (yesterdayOverview == null) {
            mPresenter.findYesterdayOverview(true);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            Gson gson = new Gson();
            // Gson fills the fields by matching JSON keys to field names; keys absent from the
            // reply leave their field at 0.
            yesterdayOverview = gson.fromJson(result.getData(), YesterdayOverview.class);
            onlineTimeTv.setText(UIHelper.getString(R.string.lab_overview_min, yesterdayOverview.getOnlineTime()));
            // The "times" format is shared by three counts: callCount fills the positive-call
            // view, answerCount the received-call view and missCall the missed-call view.
            positiveCallTv.setText(UIHelper.getString(R.string.lab_overview_times, yesterdayOverview.getCallCount()));
            receivedCallTv.setText(UIHelper.getString(R.string.lab_overview_times, yesterdayOverview.getAnswerCount()));
            missedCallTv.setText(UIHelper.getString(R.string.lab_overview_times, yesterdayOverview.getMissCall()));
            // Gift and diamond counts are shown as plain numbers without a format string.
            receivedGiftTv.setText(String.valueOf(yesterdayOverview.getGiftCount()));
            earnDiamondTv.setText(String.valueOf(yesterdayOverview.getMasonry()));
        } else {
            // The cache stays null here, so a later loadData requests the data again.
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * Static, so Gson can create it without an enclosing fragment instance; its field names must
     * match the reply's JSON keys.
     */
    static class YesterdayOverview {

        /**
         * 昨日在线时长
         */
        private int onlineTime;

        /**
         * 昨日呼叫的实际通话总次数
         */
        private int callCount;

        /**
         * 昨日接听的通话的总次数
         */
        private int answerCount;

        /**
         * 昨日总收益
         */
        private int masonry;

        /**
         * 昨日获得的礼物总数
         */
        private int giftCount;

        /**
         * 昨日未接总数
         */
        private int missCall;

        public int getOnlineTime() {
            return onlineTime;
        }

        public void setOnlineTime(int onlineTime) {
            this.onlineTime = onlineTime;
        }

        public int getCallCount() {
            return callCount;
        }

        public void setCallCount(int callCount) {
            this.callCount = callCount;
        }

        public int getAnswerCount() {
            return answerCount;
        }

        public void setAnswerCount(int answerCount) {
            this.answerCount = answerCount;
        }

        public int getMasonry() {
            return masonry;
        }

        public void setMasonry(int masonry) {
            this.masonry = masonry;
        }

        public int getGiftCount() {
            return giftCount;
        }

        public void setGiftCount(int giftCount) {
            this.giftCount = giftCount;
        }

        public int getMissCall() {
            return missCall;
        }

        public void setMissCall(int missCall) {
            this.missCall = missCall;
        }
    }
}
