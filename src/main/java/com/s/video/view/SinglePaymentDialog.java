/*
 * Shows a payment prompt for one product, passed in as a ProductOutInfo argument. On confirm it
 * asks MainPresenter to start a payment for that product's id. findDataCallBack, the IBaseView
 * callback, handles a Result in one of two ways. If the result is good, it opens the returned data
 * as a URI and dismisses. Otherwise it shows a toast and leaves the dialog open.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.s.video.bloomer.R;
import com.s.video.entity.ProductOutInfo;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class SinglePaymentDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView{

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
        View view = inflater.inflate(R.layout.dialog_single_payment, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must hold a ProductOutInfo parcelable under "productOutInfo" before the dialog
        // is shown, because getArguments returns null when none were set.
        Bundle bundle = super.getArguments();
        View content = super.getView();
        View confirmView = content.findViewById(R.id.dialog_single_payment_confirm_view);
        // Declared final so that the anonymous confirm listener below can capture it.
        final ProductOutInfo productOutInfo = bundle.getParcelable("productOutInfo");
        content.findViewById(R.id.dialog_single_payment_close_view).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SinglePaymentDialog.this.dismissAllowingStateLoss();
            }
        });
        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The confirm tap does not dismiss. The dialog stays up until findDataCallBack
                // sees a good result, so a failed request leaves the prompt in place to try again.
                mPresenter.codaPayment(false, productOutInfo.getProductId(), true);
            }
        });
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Needs both the success flag and a code of exactly 200; for example, a success result
        // carrying code 201 takes the toast branch.
        if (result.isSuccess() && result.getCode() == 200){
            // The result data is read as a URI string, and ACTION_VIEW hands it to whatever
            // activity handles that URI's scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getData()));
            super.startActivity(intent);
            super.dismissAllowingStateLoss();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
