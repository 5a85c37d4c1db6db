/*
 * A small reward dialog. It shows how many issued coins the user can claim, taken from the cached
 * user details, and a receive button that asks the presenter to claim them. On success the reply
 * shows a toast and closes the dialog. On failure it shows an error toast and stays open, so the
 * user can tap again.
 */
package com.s.video.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s.video.bloomer.R;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class GiveCoinsDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {
    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(0, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_give_coins, container, false);
        // A ColorDrawable with color 0 is fully transparent, so only the layout's own background
        // shows.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = super.getView();
        // Assumes the user detail and its attach info are loaded; the label is built once from
        // them.
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        final View receiveBt = view.findViewById(R.id.dialog_give_coins_receive_bt);
        TextView numberTv = view.findViewById(R.id.dialog_give_coins_number_tv);
        numberTv.setText("+"+userDetailInfo.getAttachInfo().getIssuesCoins()+"coins");

        receiveBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mPresenter.claimRewards(true);
            }
        });
    }


    /**
     * Only claimRewards is requested here, so any reply is treated as its result.
     */
    @Override
    public void findDataCallBack(Result result, Object data) {
        if(result.isSuccess() && result.getCode() == 200){
            UIHelper.showToast(R.string.lab_success);
            dismissAllowingStateLoss();
        }else{
            UIHelper.showToast(result,R.string.network_request_failed );
        }
    }
}
