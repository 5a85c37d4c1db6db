/*
 * Asks for confirmation before blocking the user whose id and nickname are given in the arguments.
 * Confirm sends the stored id to the presenter's blockOperate. The outcome arrives in
 * findDataCallBack, which closes the dialog and calls OperateListener on success or shows a toast
 * on failure. Cancel only dismisses.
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
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class BlockDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {
    private View confirmView;
    private View cancelView;
    private String userId;
    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_block, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = super.getArguments();
        View contentView = super.getView();

        // The arguments are read without a null check, so the creator must supply a Bundle
        // containing "userId" and "nickName".
        userId = bundle.getString("userId");
        String nickName = bundle.getString("nickName");
        TextView titleTv = contentView.findViewById(R.id.dialog_block_title_tv);
        confirmView = contentView.findViewById(R.id.dialog_block_confirm_view);
        cancelView = contentView.findViewById(R.id.dialog_block_cancel_view);

        // The nickname is put into the formatted question text.
        titleTv.setText(UIHelper.getString(R.string.lab_are_you_block, nickName));

        initListener();
    }

    private void initListener() {
        cancelView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                BlockDialog.this.dismissAllowingStateLoss();
            }
        });
        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The dialog stays open after confirm; it is closed only by a successful result in
                // findDataCallBack.
                mPresenter.blockOperate(userId, true);
            }
        });
    }

    @Override
    public void findDataCallBack(final Result result, Object object) {
        if (result.isSuccess() && result.getCode() == 200) {
            // The dialog is dismissed before the listener is notified, so the listener runs after
            // the close has been requested.
            super.dismissAllowingStateLoss();
            if (operateListener != null) {
                operateListener.operateSuccess();
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    public interface OperateListener {
        void operateSuccess();
    }

}
