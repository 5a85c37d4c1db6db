/*
 * Lets the user type a server base address and saves it under the key "domainName" through
 * Tools.updateDataSp, with "/bloomer/" appended. It is reached by long-pressing the splash video.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.s.video.library.activity.BaseActivity;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

public class UpdateLinkActivity extends BaseActivity {

    private EditText linkUrlEt;
    private View saveView;

    @Override
    protected boolean onMyCreate(Bundle inState) {
        super.setContentView(R.layout.activity_update_link);
        return true;
    }

    @Override
    protected void initViews() {
        saveView = super.findViewById(R.id.activity_update_link_save_bt);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        linkUrlEt = super.findViewById(R.id.activity_update_link_url_et);
        titleTv.setText("Update service url");
        // The keyboard opens at once so the address can be typed without tapping the field.
        UIHelper.showKeyBoard(linkUrlEt);
    }

    @Override
    protected void initListener() {
        saveView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_update_link_save_bt) {
            String linkUrl = linkUrlEt.getText().toString();
            // Empty input only shows a toast; nothing is saved and the screen stays open.
            if (StringUtils.isEmpty(linkUrl)) {
                UIHelper.showToast("请输入服务器地址.");
            } else {
                linkUrl += "/bloomer/";
                UIHelper.showToast("保存成功.");
                Tools.updateDataSp("domainName", linkUrl);
                super.finish();
            }
        }
    }
}
