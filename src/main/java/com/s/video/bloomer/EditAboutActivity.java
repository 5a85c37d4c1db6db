/*
 * Lets the user edit an "about me" text received in the "aboutMe" intent extra and hands the
 * edited text back under the same key with RESULT_OK. A text watcher keeps a colored length
 * counter and the confirm button's enabled state in step with the trimmed length, which must lie
 * between 10 and 200.
 */
package com.s.video.bloomer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.s.video.library.activity.BaseActivity;
import com.s.video.library.utils.UIHelper;

public class EditAboutActivity extends BaseActivity implements TextWatcher {
    private View confirmView;
    /**
     * Bounds apply to the trimmed length; outside them the confirm view is disabled.
     */
    private int minLength = 10, maxLength = 200;
    private TextView minLengthTv;
    private EditText contentEt;
    private String aboutMe;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_about);
        return true;
    }

    @Override
    protected void initViews() {
        confirmView = super.findViewById(R.id.activity_edit_about_confirm_view);
        minLengthTv = super.findViewById(R.id.activity_edit_about_min_length_tv);
        contentEt = super.findViewById(R.id.activity_edit_about_content_et);
        aboutMe = super.getIntent().getStringExtra("aboutMe");
        UIHelper.showKeyBoard(contentEt);
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        // The watcher is added before setText, so the initial text also passes through
        // onTextChanged and sets the counter and button state.
        contentEt.addTextChangedListener(this);
        contentEt.setText(aboutMe);
        int index = contentEt.getText().toString().length();
        // Places the cursor after the prefilled text.
        contentEt.setSelection(index);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_edit_about_confirm_view) {
            Intent intent = new Intent();
            // The untrimmed text is returned, although the limits were checked on the trimmed
            // length.
            intent.putExtra("aboutMe", contentEt.getText().toString());
            super.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming means padding spaces do not count: "  hello  " counts 5, which is below 10.
        int length = s.toString().trim().length();
        String color = "#878088";
        if (length < minLength) {
            color = "#ff0000";
        }
        // Only lengths below the minimum turn red; 4 shows a red "4/200", while 250 shows a grey
        // "250/200" with confirm still disabled.
        String content = "<font color='" + color + "'>" + length + "</font>";
        minLengthTv.setText(Html.fromHtml(content + "/" + maxLength));
        boolean isEnable = length >= minLength && length <= maxLength;
        confirmView.setEnabled(isEnable);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
