/*
 * Shows the interests dictionary as selectable labels, pre-selects entries named in the incoming
 * "detailOrInterestInfo" extra, and on confirm sends the chosen ids to the presenter. The
 * presenter's reply arrives in findDataCallBack, which on success returns the received object to
 * the caller with RESULT_OK and closes the screen. The dictionary is a JSON array of string arrays
 * read from AppDataManager, each holding an id, a display text and an optional language.
 */
package com.s.video.bloomer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.DetailOrInterestInfo;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppDataManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EditInterestsActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    private LabelsView labelsView;
    private View submitView;
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_interests);
        return true;
    }

    @Override
    protected void initViews() {
        DetailOrInterestInfo detailOrInterestInfo = super.getIntent().getParcelableExtra("detailOrInterestInfo");
        labelsView = super.findViewById(R.id.activity_edit_interests_label_view);
        submitView = super.findViewById(R.id.activity_edit_interests_confirm_view);
        initData(detailOrInterestInfo);
    }

    /**
     * Label positions follow dictionary order, so selects holds indexes into list; both are filled
     * in the same loop to keep them aligned.
     */
    private void initData(DetailOrInterestInfo detailOrInterestInfo) {
        List<Integer> selects = new ArrayList<>();
        List<MutableArray> list = new ArrayList<>();
        int catalog = TypeID.SDItemTYPE_INTEREST.getType();
        int infoId = DataID.SDItemDictionaryTypeINTERESTS.getId();
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        KeyValue data = AppDataManager.Instance().findDataById(infoId, catalog);
        // Each inner array needs at least two elements, since get(1) below would throw on a
        // shorter one.
        List<List<String>> strings = new Gson().fromJson(data.getValue(), type);
        String value = detailOrInterestInfo == null ? null : detailOrInterestInfo.getValue();
        for (int i = 0; i < strings.size(); i++) {
            List<String> arrays = strings.get(i);
            String key = arrays.get(1);
            String id = arrays.get(0);
            String language = arrays.size() > 2 ? arrays.get(2) : null;
            list.add(new MutableArray(key, id, language));
            // Pre-selection compares each comma-separated part of the stored value with the
            // entry's display text (element 1), not its id. For example, value "Music,Travel" with
            // "Travel" at index 3 adds 3; a name repeated in the value adds its index twice.
            if (!StringUtils.isEmpty(value)) {
                String[] split = value.split(",");
                for (String str : split) {
                    if (key.equals(str)) {
                        selects.add(i);
                    }
                }
            }
        }
        labelsView.setLabels(list, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                return data.getKey();
            }
        });
        // Called after setLabels so the indexes refer to the labels just set.
        labelsView.setSelects(selects);
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_edit_interests_confirm_view) {
            List<MutableArray> list = labelsView.getSelectLabelDatas();
            // With nothing selected, a toast is shown and no request is sent.
            if (list != null && list.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (MutableArray array : list) {
                    // The first id is written without a leading comma: ids "3", "7", "12" become
                    // "3,7,12".
                    if (StringUtils.isEmpty(buffer.toString())) {
                        buffer.append(array.getId());
                    } else {
                        buffer.append("," + array.getId());
                    }
                }
                int id = DataID.SDItemDictionaryTypeINTERESTS.getId();
                // The saved info pairs the interests dictionary id with the joined id string.
                DetailOrInterestInfo info = new DetailOrInterestInfo(id, buffer.toString());
                mPresenter.saveInterests(info, true);
            } else {
                UIHelper.showToast(R.string.not_submit_content);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        if (result.isSuccess() && result.getCode() == 200) {
            // The cast assumes the presenter hands back a DetailOrInterestInfo for this call.
            DetailOrInterestInfo  interestInfo = (DetailOrInterestInfo) data;
            Intent intent = new Intent();
            intent.putExtra("detailOrInterestInfo", interestInfo);
            super.setResult(Activity.RESULT_OK, intent);
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }
}
