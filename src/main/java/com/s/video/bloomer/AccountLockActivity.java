/*
 * Shows a full-screen, dialog-styled lock screen that the user cannot leave by touching outside or
 * pressing back. Its only control is a contact button that opens FeedBackActivity. BaseActivity
 * drives the setup: onMyCreate sets the layout and window style, initViews finds the button, and
 * initListener attaches the listener whose clicks onDelayClick handles by view id.
 */
package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.s.video.library.activity.BaseActivity;

@Route(path = "/app/AccountLockActivity")
public class AccountLockActivity extends BaseActivity {

    private View contactView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_lock);
        activityDialogStyle();
        return true;
    }

    /**
     * Stretches the window to fill the screen and turns off finish-on-outside-touch, so the lock
     * screen covers everything and stays up.
     */
    private void activityDialogStyle() {
        Window window = super.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        contactView = super.findViewById(R.id.activity_account_lock_contact_bt);
    }

    @Override
    protected void initListener() {
        contactView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        switch (view.getId()){
            case R.id.activity_account_lock_contact_bt:
                // The feedback screen is started on top without finishing this one, so the lock
                // screen is still there when the user comes back.
                Intent feedBackIntent = new Intent(this, FeedBackActivity.class);
                startActivity(feedBackIntent);
                break;
        }
    }

    /**
     * Back presses are swallowed so the lock cannot be dismissed.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
