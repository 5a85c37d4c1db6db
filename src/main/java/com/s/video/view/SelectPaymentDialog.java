/*
 * Lets the user pick between two payment options from a radio group for the product passed as
 * "productOutInfo". The left option asks MainPresenter to start a payment for the product's id,
 * and the result comes back through findDataCallBack, which opens the returned address with
 * ACTION_VIEW and dismisses. The right option only notifies the registered OnButtonClickListener
 * and dismisses, leaving the payment to the caller.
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
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.entity.ProductOutInfo;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class SelectPaymentDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Optional; if it is not set, choosing the right option just closes the dialog.
     */
    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_payment, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View view = super.getView();


        RadioGroup radioGroup = view.findViewById(R.id.dialog_select_payment_radio_gp);
        View sureView = view.findViewById(R.id.dialog_select_payment_confirm_view);
        // The arguments and the product are required: the bundle is read without a null check, and
        // the left option dereferences the product.
        ProductOutInfo productOutInfo = bundle.getParcelable("productOutInfo");
        View closeView = view.findViewById(R.id.dialog_select_payment_close_view);

        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        sureView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // When no button is checked this is -1, so neither branch runs and the dialog
                // stays open.
                int radioId = radioGroup.getCheckedRadioButtonId();

                if (radioId == R.id.dialog_select_payment_left_rb) {
                    // The dialog stays open while the request runs; findDataCallBack closes it on
                    // success.
                    mPresenter.codaPayment(false, productOutInfo.getProductId(), true);
                } else if (radioId == R.id.dialog_select_payment_right_rb) {
                    // The callback runs before dismissal, so the caller still gets it while the
                    // dialog is attached.
                    if (onButtonClickListener != null) {
                        onButtonClickListener.onGooglePaymentClick();
                    }
                    dismissAllowingStateLoss();
                }
            }
        });
    }


    @Override
    public void findDataCallBack(Result result, Object object) {
        if (result.isSuccess() && result.getCode() == 200) {
            // The data of a successful result with code 200 is used as a Uri to view; any other
            // result shows a toast and keeps the dialog open.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getData()));
            super.startActivity(intent);
            super.dismissAllowingStateLoss();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    public interface OnButtonClickListener {

        /**
         * Google payment selected
         */
        void onGooglePaymentClick();
    }
}
