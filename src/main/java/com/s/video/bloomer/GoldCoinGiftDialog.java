/*
 * Shows a dialog fragment that reports the coins granted and whether they came with VIP or SVIP.
 * The data comes from the serialized "vipRenewInfo" argument. A single confirm button dismisses
 * it.
 */
package com.s.video.bloomer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.entity.VipRenewInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.UIHelper;

public class GoldCoinGiftDialog extends NormalDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom dialog style is applied in onCreate, before the dialog is built, so it
        // affects the window this fragment creates.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gold_coin_gift, container, false);
        // The transparent window background lets the inflated layout supply its own visible shape
        // and corners.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VipRenewInfo vipRenewInfo = null;
        Bundle bundle = super.getArguments();
        View view = super.getView();
        // With no arguments, or with no "vipRenewInfo" entry, vipRenewInfo stays null, and both
        // text views keep whatever text the layout defines.
        if (bundle != null) {
            vipRenewInfo = (VipRenewInfo) (bundle.getSerializable("vipRenewInfo"));
        }

        TextView titleTv = view.findViewById(R.id.dialog_gold_coin_gift_title_tv);
        TextView descTv = view.findViewById(R.id.dialog_gold_coin_gift_desc_tv);
        View confirmBt = view.findViewById(R.id.dialog_gold_coin_gift_confirm_bt);

        if (vipRenewInfo != null) {
            // The coin value is formatted into the overview string resource; the description then
            // names "SVIP" when the flag is set and "VIP" otherwise.
            titleTv.setText(UIHelper.getString(R.string.lab_coins_value_overview, vipRenewInfo.getCoins()));
            descTv.setText(UIHelper.getString(R.string.lab_gold_coin_gift_desc,
                    vipRenewInfo.isSvipFlag() ? "SVIP" : "VIP"));
        }

        confirmBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Dismisses with state loss allowed, so a tap that lands after the host has saved
                // its state does not throw.
                dismissAllowingStateLoss();
            }
        });
    }
}
