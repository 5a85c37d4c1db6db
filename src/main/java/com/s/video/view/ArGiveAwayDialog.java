/*
 * Confirms a reward claim: the confirm button asks the presenter to claim, and the close button
 * dismisses. On a successful reply it opens GiftPlayActivity with the SVGA name taken from the
 * fragment arguments, shows a success toast and closes. Otherwise it shows a failure toast and
 * stays open.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.s.video.bloomer.R;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class ArGiveAwayDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {
    private String svgaName;

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*设置 fragment 弹出框样式*/
        super.setStyle(0, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ar_give_away, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = super.getArguments();
        View view = super.getView();
        // The arguments bundle must be present here. A missing key leaves svgaName null, and that
        // null is passed on to the play screen.
        svgaName = arguments.getString("svgaName");
        View closeView = view.findViewById(R.id.dialog_ar_give_away_close_ib);
        view.findViewById(R.id.dialog_ar_give_away_confirm_bt).setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }


    /**
     * One debounced listener type serves both buttons and dispatches on the clicked view's id.
     */
    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.dialog_ar_give_away_confirm_bt)
            {
                mPresenter.claimRewards(true);
            } else if (view.getId() == R.id.dialog_ar_give_away_close_ib)
            {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object dateTime) {
        // No tag is checked, so any presenter reply is treated as the claim result.
        if (result.isSuccess() && result.getCode() == 200) {
            ARouter.getInstance().build("/app/GiftPlayActivity").withString("svgaName", svgaName).navigation();
            UIHelper.showToast(R.string.lab_success);
            super.dismissAllowingStateLoss();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
