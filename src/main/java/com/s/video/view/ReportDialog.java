/*
 * Builds a report form with one check box per entry in array_report_items, ticking those already
 * present in the comma-separated "content" argument. On confirm, the checked texts are joined back
 * into the same comma-separated form and passed to the OperateListener before the dialog closes.
 * If nothing is checked, a toast asks for a reason and the dialog stays open. Tapping the empty
 * area closes it without reporting.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Description 举报弹窗
 */
public class ReportDialog extends NormalDialogFragment {

    /**
     * All three views are looked up in onActivityCreated before initListener runs; contentVg later
     * holds the generated check boxes that confirm reads back.
     */
    private View emptyView, confirmView;
    private ViewGroup contentVg;
    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_report, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View view = super.getView();

        // The arguments and the "content" string are required; initData splits it without a null
        // check.
        String reportContent = bundle.getString("content");

        confirmView = view.findViewById(R.id.dialog_report_confirm_view);
        contentVg = view.findViewById(R.id.dialog_report_content_view);
        emptyView = view.findViewById(R.id.dialog_report_empty_view);

        initListener();

        initData(reportContent);
    }

    private void initData(String reportContent) {
        // Matching is exact: "Spam,Fake" gives ["Spam","Fake"], while "Spam, Fake" would give "
        // Fake", which matches no item. An empty string yields [""], so no box is ticked.
        List<String> reportList = Arrays.asList(reportContent.split(","));

        String[] stringArray = UIHelper.getStringArray(R.array.array_report_items);
        int totalCount = stringArray.length;
        for (int i = 0; i < totalCount; i++) {
            String content = stringArray[i];
            // This dimension is the fixed row height of each check box, not its padding.
            int padding = super.getResources().getDimensionPixelOffset(R.dimen.item_50);
            RadioGroup.LayoutParams contentParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding);

            CheckBox checkBox = new CheckBox(App.mContext);
            checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.check_select_style, 0);
            // Only the last row gets the bottom-rounded background; the other rows use the centre
            // style.
            checkBox.setBackgroundResource(i == totalCount - 1 ? R.drawable.android_2c212f_bottom_ripple_oval_style : R.drawable.android_2c212f_center_ripple_oval_style);
            checkBox.setTextColor(Color.parseColor("#f5f5f5"));
            // Removing the default button leaves the end drawable check_select_style as the only
            // check mark.
            checkBox.setButtonDrawable(0);
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBox.setTextSize(18);
            checkBox.setText(content);
            checkBox.setPadding(30, 0, 30, 0);
            // Existing reasons are restored by comparing against the displayed item texts.
            checkBox.setChecked(reportList.contains(content));
            contentVg.addView(checkBox);
            // addView gives the box default parameters first; setting them afterwards replaces
            // them with full width and the fixed height.
            checkBox.setLayoutParams(contentParams);

        }
    }

    private void initListener() {
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Every child of contentVg is cast to CheckBox. Checked texts are joined in row
                // order with no leading comma, for example rows one and three give "A,C", which
                // initData can split again.
                StringBuffer reasonBuffer = new StringBuffer();
                int totalCount = contentVg.getChildCount();
                for (int i = 0; i < totalCount; i++) {
                    CheckBox checkBox = (CheckBox) contentVg.getChildAt(i);
                    if (checkBox.isChecked()) {
                        String checkContent = checkBox.getText().toString();
                        // A comma goes before each reason except the first.
                        if (!StringUtils.isEmpty(reasonBuffer.toString())) {
                            checkContent = "," + checkContent;
                        }
                        reasonBuffer.append(checkContent);
                    }
                }

                // With no box checked, only the toast shows; the listener is not called and the
                // dialog stays open.
                if (StringUtils.isEmpty(reasonBuffer.toString())) {
                    UIHelper.showToast("Please choose reason for reporting.");
                } else {
                    if (operateListener != null) {
                        operateListener.operateSuccess(reasonBuffer.toString());
                    }
                    dismissAllowingStateLoss();
                }

            }
        });
    }

    public interface OperateListener {
        void operateSuccess(String reason);
    }
}
