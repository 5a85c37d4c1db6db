/*
 * Asks the user to confirm a gender choice, showing a female or male icon picked by the "gender"
 * argument. Cancel dismisses the dialog, but confirm only calls GenderConfirmListener. Closing the
 * dialog after a confirm is therefore left to whoever set the listener.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.listener.NoDoubleClickListener;

public class GenderConfirmDialog extends DialogFragment {

    /**
     * Called on each confirm tap, and the dialog does not dismiss itself afterwards.
     */
    public interface GenderConfirmListener {
        void genderConfirm();
    }

    /**
     * When unset, confirm taps do nothing and the dialog stays open.
     */
    private GenderConfirmListener confirmListener;

    public void setConfirmListener(GenderConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_gender_confirm, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle arguments = super.getArguments();
        // Defaults to 1 when the arguments or the key are missing, so the female icon shows unless
        // another value is passed. Any other value, for example 0 or 2, shows the male icon.
        int gender = 1;
        if (arguments != null)
            gender = arguments.getInt("gender", 1);// 1->female, otherwise male
        View cancelView = view.findViewById(R.id.dialog_gender_confirm_cancel_view);
        View confirmView = view.findViewById(R.id.dialog_gender_confirm_view);
        TextView titleTv = view.findViewById(R.id.dialog_gender_confirm_tv);
        // The icon is placed in the top slot, above the title text.
        titleTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, gender == 1 ? R.mipmap.gender_confirm_female : R.mipmap.gender_confirm_male, 0, 0);

        cancelView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (confirmListener != null)
                    confirmListener.genderConfirm();
            }
        });
    }
}
