/*
 * Lets the user type a phrase and returns it to the caller as the "content" extra with RESULT_OK.
 * The activity listens to its own text field: each change recolours a length counter, and confirm
 * is enabled only when the trimmed length lies between minLength and maxLength inclusive.
 */
package com.s.video.bloomer;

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

public class AddPhrasesActivity extends BaseActivity implements TextWatcher {

    private View confirmView;
    private EditText contentEt;
    private TextView minLengthTv;

    /**
     * Both bounds are inclusive and apply to the trimmed length. maxLength is only checked here
     * and is not imposed on the EditText, so longer text can be typed but not confirmed.
     */
    private int minLength = 10;
    private int maxLength = 200;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_phrases);
        return true;
    }

    @Override
    protected void initViews() {
        confirmView = super.findViewById(R.id.activity_add_phrases_confirm_view);
        minLengthTv = super.findViewById(R.id.activity_add_phrases_min_length_tv);
        contentEt = super.findViewById(R.id.activity_add_phrases_content_et);
        UIHelper.showKeyBoard(contentEt);
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        contentEt.addTextChangedListener(this);
    }

    @Override
    protected void onDelayClick(View view) {
        switch (view.getId()){
            case R.id.activity_add_phrases_confirm_view:
                Intent dataIntent = new Intent();
                // The returned text is untrimmed, although the length checks use the trimmed text.
                dataIntent.putExtra("content", contentEt.getText().toString());
                super.setResult(RESULT_OK, dataIntent);
                super.finish();
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.toString().trim().length();

        // With 7 characters the counter reads a red "7/200"; at 10 or more the number turns grey.
        // In the same way, 7 disables confirm, 150 enables it and 201 disables it again.
        String htmlStr = "<font color='";

        if (length >= minLength){
            htmlStr += "#878088";
        }else {
            htmlStr += "#ff0000";
        }
        htmlStr += "'>" + length + "</font>";

        minLengthTv.setText(Html.fromHtml(htmlStr + "/" + maxLength));

        boolean isEnabled = length >= minLength && length <= maxLength;
        confirmView.setEnabled(isEnabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
