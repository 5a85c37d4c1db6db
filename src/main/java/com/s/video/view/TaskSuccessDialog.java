/*
 * Shows the reward earned for a finished task, built from the ReceivedTask argument.
 * onActivityCreated picks one of three layouts by reward type. Types 1 and 3 hide the tip and
 * coins text, set a fixed icon and format the reward number into the name line. Type 2 loads the
 * gift's icon with Glide and shows the gift's name with an "X1" suffix. The dialog sets no click
 * handlers of its own.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.ReceivedTask;
import com.s.video.library.application.App;
import com.s.video.library.utils.UIHelper;

public class TaskSuccessDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_task_success, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View content = super.getView();
        Bundle bundle = super.getArguments();
        // Arguments must hold a Serializable ReceivedTask under "receivedTask" before the dialog
        // is shown.
        ReceivedTask receivedTask = (ReceivedTask) bundle.getSerializable("receivedTask");
        TextView tipTv = content.findViewById(R.id.dialog_task_success_tip_tv);
        TextView nameTv = content.findViewById(R.id.dialog_task_success_name_tv);
        TextView coinsTv = content.findViewById(R.id.dialog_task_success_coins_tv);
        ImageView iconIv = content.findViewById(R.id.dialog_task_success_icon_iv);
        // Types other than 1, 2 and 3 match no branch, so the views keep whatever the layout
        // defines.
        if (receivedTask.getRewardType() == 1){
            tipTv.setVisibility(View.GONE);
            coinsTv.setVisibility(View.GONE);
            iconIv.setImageResource(R.mipmap.taskcenter_getcoins_coins);
            // The reward number goes to the format string unchanged here, whereas type 3 below
            // converts it with String.valueOf first.
            nameTv.setText(UIHelper.getString(R.string.lab_get_coins, receivedTask.getRewardNum()));
        } else if (receivedTask.getRewardType() == 3){
            tipTv.setVisibility(View.GONE);
            coinsTv.setVisibility(View.GONE);
            iconIv.setImageResource(R.mipmap.bindemail_getreward_anchor);
            nameTv.setText(UIHelper.getString(R.string.lab_ss_diamonds, String.valueOf(receivedTask.getRewardNum())));
        } else if (receivedTask.getRewardType() == 2){
            GiftInfo giftInfo = receivedTask.getGiftInfo();
            // The placeholder shows until the icon arrives, and CenterCrop scales the image to
            // fill the view and crops the overflow.
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.taskcenter_getgift_default)
                    .transform(new CenterCrop());
            Glide.with(App.mContext).load(giftInfo.getIconUrl(100)).apply(options).into(iconIv);
            // The coins line is filled only when the gift's code is above zero; otherwise coinsTv
            // keeps its layout text, because this branch never hides it.
            if (giftInfo.getCode() > 0){
                coinsTv.setText(String.valueOf(giftInfo.getCoins()));
            }
            // The quantity suffix is fixed; for example, a gift named Rose reads "Rose X1".
            nameTv.setText(receivedTask.getGiftInfo().getName() + " X1");
        }
    }
}
