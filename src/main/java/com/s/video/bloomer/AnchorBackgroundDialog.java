/*
 * Shows a full-screen, dialog-styled activity that blocks the user until they confirm; back
 * presses and outside touches do nothing. Confirm asks MainPresenter to run abnormalRemove and
 * logs a Click_Unblock statistics event. The presenter's answer comes back through
 * findDataCallBack, which closes the screen only on a successful result with code 200. Any other
 * result shows a toast and leaves the dialog open for another try.
 */
package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/app/AnchorBackgroundDialog")
public class AnchorBackgroundDialog extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView{

    private Button confirmBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    /**
     * Supplies the MainPresenter that onDelayClick reaches through mPresenter.
     */
    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_anchor_background);
        activityDialogStyle();
        return true;
    }

    /**
     * Fills the screen and disables finish-on-outside-touch, so the user cannot dismiss the screen
     * by tapping around it.
     */
    private void activityDialogStyle() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        confirmBt = super.findViewById(R.id.dialog_anchor_background_confirm_bt);
    }

    @Override
    protected void initListener() {
        confirmBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        switch (view.getId()){
            case R.id.dialog_anchor_background_confirm_bt:
                mPresenter.abnormalRemove(true);
                // The event is logged as soon as the request is made, whatever its outcome.
                clickUnblockEvent();
                break;
        }
    }

    @Override
    public void findDataCallBack(Result result, Object methodName) {
        // Both the success flag and code 200 are needed to close the screen; any other result
        // keeps it up.
        if(result.isSuccess() && result.getCode() == 200){
            finish();
        }else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    private void clickUnblockEvent(){
        Map<String, Object> eventMap = new HashMap<>();
        // The event is sent with an empty map, so it carries no extra fields.
        Tools.statisticsEvent("Click_Unblock", eventMap);
    }
}
