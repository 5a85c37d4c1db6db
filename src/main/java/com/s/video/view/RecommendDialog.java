/*
 * Shows a coin offer from an optional "productOutInfo" argument and lets the user either close it
 * or go to coin purchase. The original-price text is styled with a strike-through, but when a
 * product is given that text is hidden and the product's original price goes into the discount
 * field instead. Tapping the empty area dismisses the dialog; the get-coins area opens the
 * purchase screen with an "other" entrance and then dismisses.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.entity.ProductOutInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.utils.Tools;

public class RecommendDialog extends DialogFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recommend, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        // The argument is optional; without it the layout keeps its default texts, and only the
        // click handlers are set.
        ProductOutInfo productOutInfo = null;
        if (bundle != null) {
            productOutInfo = bundle.getParcelable("productOutInfo");
        }

        TextView percentageView = view.findViewById(R.id.dialog_recommend_percentage_tv);
        View getCoinsView = view.findViewById(R.id.dialog_recommend_get_coins_view);
        TextView originView = view.findViewById(R.id.dialog_recommend_original_tv);
        TextView discountView = view.findViewById(R.id.dialog_recommend_discount_tv);
        View emptyView = view.findViewById(R.id.dialog_recommend_empty_view);
        TextView coinView = view.findViewById(R.id.dialog_recommend_coins_tv);
        originView.getPaint().setAntiAlias(true);
        // setFlags replaces all paint flags, so anti-aliasing is set again here together with the
        // strike-through.
        originView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (productOutInfo != null) {
            coinView.setText(String.valueOf(productOutInfo.getCoins()));
            discountView.setText(productOutInfo.getOriginalPrice());
            // INVISIBLE, not GONE, keeps the original-price view's space so the rest of the layout
            // does not shift.
            originView.setVisibility(View.INVISIBLE);
            percentageView.setText(R.string.lab_popular);
        }


        // The empty view surrounds the content, so tapping outside the card dismisses the dialog.
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
//跳转金币购买界面
        getCoinsView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                // The "other" entrance tells the purchase screen this dialog opened it; the dialog
                // closes right after the screen is started.
                bundle.putString("entrance", "other");
                Tools.startPlayCoinsActivity(bundle);
                dismissAllowingStateLoss();
            }
        });

    }
}
