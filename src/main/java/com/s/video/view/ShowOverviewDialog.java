/*
 * Shows a dialog with a transparent window frame and three tappable areas. The close view only
 * dismisses it. The confirm view and the description image both open OverViewActivity and then
 * dismiss. The style is set in onCreate, the layout is inflated in onCreateView, and clicks are
 * wired in onActivityCreated, once the inflated layout can be reached through getView.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.OverViewActivity;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.listener.NoDoubleClickListener;

public class ShowOverviewDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the framework builds the dialog, or it will not apply
        // to the dialog's window.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_overview, container, false);
        // Clears the window's default background so that only the layout's own shapes show around
        // the content.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View content = super.getView();
        View confirmView = content.findViewById(R.id.dialog_show_overview_confirm_view);
        View closeView = content.findViewById(R.id.dialog_show_overview_close_view);
        View descIv = content.findViewById(R.id.dialog_show_overview_desc_iv);
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ShowOverviewDialog.this.dismissAllowingStateLoss();
            }
        });
        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // App.mContext only supplies the package for the explicit component; the launch
                // itself goes through the fragment, so the host activity starts OverViewActivity.
                Intent uriIntent = new Intent(App.mContext, OverViewActivity.class);
                ShowOverviewDialog.this.startActivity(uriIntent);
                // Dismissing after the launch stops the dialog from staying over the screen
                // underneath, and the state-loss variant does not throw if the host's state is
                // already saved.
                ShowOverviewDialog.this.dismissAllowingStateLoss();
            }
        });
        descIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Does the same as the confirm view, so either tap leads to the overview screen.
                Intent uriIntent = new Intent(App.mContext, OverViewActivity.class);
                ShowOverviewDialog.this.startActivity(uriIntent);
                ShowOverviewDialog.this.dismissAllowingStateLoss();
            }
        });
    }

}
