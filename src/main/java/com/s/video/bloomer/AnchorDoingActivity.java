/*
 * Builds an anchor ranking table in code: each row is a horizontal LinearLayout of six equally
 * weighted TextViews appended to the content layout. initViews first adds a header row of string
 * resources in colorProgress, then requests the rank list from MainPresenter. findDataCallBack
 * parses the returned JSON into AnchorData and appends one row per entry in colorDEDCDE. A failure
 * only shows a toast and leaves the header row on its own.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.util.List;

public class AnchorDoingActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private ViewGroup viewGroup;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_anchor_doing);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarStyle(false);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        viewGroup = super.findViewById(R.id.activity_anchor_doing_content_layout);
        AnchorData anchorData = new AnchorData(UIHelper.getString(R.string.lab_rank),
                UIHelper.getString(R.string.lab_name),
                UIHelper.getString(R.string.lab_id),
                UIHelper.getString(R.string.lab_active_times),
                UIHelper.getString(R.string.lab_answered_times),
                UIHelper.getString(R.string.lab_total_score));
        initAnchorDataView(anchorData, R.color.colorProgress);

        // The request starts after the header row has been added, so the data rows land below it.
        mPresenter.searchAnchorRank(true);
    }

    private void initAnchorDataView(AnchorData anchorData, int textColor){
        LinearLayout contentLayout = new LinearLayout(App.mContext);

        // Every cell gets weight 1, so the six columns split the row width equally.
        float weightSun = 1;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setLayoutParams(layoutParams);
        // Rows are appended in call order and nothing removes old rows, so each successful
        // callback adds rows after whatever is already present.
        viewGroup.addView(contentLayout);

        TextView rankTv = initDataTv(anchorData.rank, weightSun, textColor);
        contentLayout.addView(rankTv);

        TextView nameTv = initDataTv(anchorData.nickName, weightSun, textColor);
        contentLayout.addView(nameTv);

        TextView idTv = initDataTv(anchorData.cardId, weightSun, textColor);
        contentLayout.addView(idTv);

        TextView activeTimesTv = initDataTv(anchorData.activeCallScore, weightSun, textColor);
        contentLayout.addView(activeTimesTv);

        TextView answeredTimesTv = initDataTv(anchorData.answerCallScore, weightSun, textColor);
        contentLayout.addView(answeredTimesTv);

        TextView totalScoreTv = initDataTv(anchorData.totalScore, weightSun, textColor);
        contentLayout.addView(totalScoreTv);
    }

    /**
     * Each cell's height is fixed at the item_50 dimension, and the weight passed in sets the
     * cell's share of the row width.
     */
    private TextView initDataTv(String content, float weight, int textColor){
        TextView textView = new TextView(App.mContext);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.getDimensionPixelOffset(R.dimen.item_50));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(params);
        layoutParams.weight = weight;

        // textColor is a colour resource id resolved here, not a colour value.
        textView.setTextColor(ContextCompat.getColor(App.mContext, textColor));
        textView.setGravity(Gravity.CENTER);
        // The float overload sets the text size in sp.
        textView.setTextSize(10f);
        textView.setText(content);
        textView.setLayoutParams(layoutParams);

        return textView;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    public void findDataCallBack(Result result, Object methodName) {
        if(result.isSuccess() && result.getCode() == 200){
            // The TypeToken captures the generic List<AnchorData> type so Gson can build a typed
            // list. Gson fills the private fields by name, so the JSON keys must match field names
            // such as rank and nickName.
            Type type = new TypeToken<List<AnchorData>>(){}.getType();
            List<AnchorData> anchorDataList = new Gson().fromJson(result.getData(), type);
            for (AnchorData anchorData : anchorDataList){
                initAnchorDataView(anchorData, R.color.colorDEDCDE);
            }
        }else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Holds the six cell texts of one row as strings. The header row is built through the
     * constructor, while data rows are filled by Gson setting the fields directly.
     */
    static class AnchorData{
        private String rank;
        private String nickName;
        private String cardId;
        private String activeCallScore;
        private String answerCallScore;
        private String totalScore;

        public AnchorData(String rank, String nickName, String cardId, String activeCallScore, String answerCallScore, String totalScore) {
            this.rank = rank;
            this.nickName = nickName;
            this.cardId = cardId;
            this.activeCallScore = activeCallScore;
            this.answerCallScore = answerCallScore;
            this.totalScore = totalScore;
        }
    }
}
