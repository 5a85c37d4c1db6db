/*
 * Shows a full-screen, dialog-styled prompt asking the user to rate the app, with a cancel button
 * and two buttons that open this package's store page.
 */
package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.s.video.library.activity.BaseActivity;

@Route(path = "/app/LeadCommentActivity")
public class LeadCommentActivity extends BaseActivity {

    private View cancelBt, goBt1, goBt2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_lead_comment);
        activityDialogStyle();
        return true;
    }

    //Activity DialogStyle
    private void activityDialogStyle() {
        // -1 is MATCH_PARENT for width and height, so the window fills the screen; touches outside
        // it do not close it.
        super.getWindow().setLayout(-1, -1);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        cancelBt = super.findViewById(R.id.activity_lead_comment_cancel_bt);
        goBt2 = super.findViewById(R.id.activity_lead_comment_go_bt2);
        goBt1 = super.findViewById(R.id.activity_lead_comment_go_bt1);
    }

    @Override
    protected void initListener() {
        cancelBt.setOnClickListener(new ClickListener());
        goBt2.setOnClickListener(new ClickListener());
        goBt1.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Cancel simply closes the prompt; both go buttons share one action.
        if (v.getId() == R.id.activity_lead_comment_cancel_bt) {
            super.finish();
        } else if (v.getId() == R.id.activity_lead_comment_go_bt1 || v.getId() == R.id.activity_lead_comment_go_bt2) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.s.video.bloomer"));
            // If no store app can handle the market link, nothing happens and the prompt stays
            // open; it closes only after the store page is launched.
            if (intent.resolveActivity(getPackageManager()) != null) {
                super.startActivity(intent);
                super.finish();
            }
        }
    }
}
