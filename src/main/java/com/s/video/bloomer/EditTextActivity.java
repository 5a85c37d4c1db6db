/*
 * Shows a text field under a header titled with the about-me string and opens the soft keyboard on
 * it when the views are set up.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.s.video.library.activity.BaseActivity;
import com.s.video.library.utils.UIHelper;

/**
 * 统一编辑页面
 */
public class EditTextActivity extends BaseActivity {

    private EditText contentEt;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_edit_text);
        return true;
    }

    @Override
    protected void initViews() {
        contentEt = findViewById(R.id.activity_edit_text_content_et);
        TextView contentTv = findViewById(R.id.header_layout_content_tv);
        UIHelper.showKeyBoard(contentEt);
        // The title is always the about-me label, whichever screen opens this activity.
        contentTv.setText(R.string.lab_about_me);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View view) {

    }
}
