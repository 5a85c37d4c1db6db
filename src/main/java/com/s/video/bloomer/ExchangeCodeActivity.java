/*
 * Lets the user enter a redemption code and sends it through MainPresenter.redeemCode, then shows
 * the server's message on success or an error toast otherwise.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class ExchangeCodeActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private EditText codeEt;
    private View confirmView;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_exchange_code);
        return true;
    }

    @Override
    protected void initViews() {
        confirmView = findViewById(R.id.activity_exchange_code_confirm_bt);
        codeEt = findViewById(R.id.activity_exchange_code_input_et);
        // The soft keyboard opens on the code field as soon as the views are set up.
        UIHelper.showKeyBoard(codeEt);
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_exchange_code_confirm_bt) {
            String code = codeEt.getText().toString();
            // An empty code never reaches the presenter and only shows the enter-code prompt.
            if (StringUtils.isEmpty(code)) {
                UIHelper.showToast(R.string.lab_enter_redemption_code_1);
            } else {
                mPresenter.redeemCode(code, true);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Success needs both isSuccess and code 200, and its toast shows result.getData(); any
        // other result goes to UIHelper's result-aware toast with network_request_failed.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(result.getData());
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
