/*
 * Shows a loading animation in a dialog fragment with a transparent window background. Passing the
 * argument isTransparent as true also removes the dim behind it. The animation starts when the
 * view is created and is cancelled before dismissal.
 */
package com.s.video.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.s.video.library.R;

public class LoadingDialog extends DialogFragment {
    private LottieAnimationView lottieView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_loading, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle arguments = super.getArguments();
        if (null != arguments) {
            boolean isTransparent = arguments.getBoolean("isTransparent", false);
            if (isTransparent) {
                super.getDialog().getWindow().setDimAmount(0f);
            }
        }
        lottieView = dialogView.findViewById(R.id.dialog_loading_lottie_view);
        lottieView.playAnimation();
        return dialogView;
    }

    @Override
    public void dismissAllowingStateLoss() {
        // lottieView is still null if the dialog is dismissed before onCreateView ran, hence the
        // check.
        if (null != lottieView) {
            lottieView.cancelAnimation();
        }
        super.dismissAllowingStateLoss();
    }
}
