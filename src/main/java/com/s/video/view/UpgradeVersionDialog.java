/*
 * Shows an upgrade prompt built from an UpdateVersionInfo argument. The close view is hidden when
 * an update is required, the confirm view opens the info's shop URL with an ACTION_VIEW intent,
 * and the close view dismisses the dialog.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.entity.UpdateVersionInfo;
import com.s.video.library.listener.NoDoubleClickListener;

public class UpgradeVersionDialog extends DialogFragment {

    private UpdateVersionInfo updateVersionInfo;
    private View closeView, confirmView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_upgrade_version, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        // The argument must be present, because its fields are read right below and again when
        // confirm is tapped.
        updateVersionInfo = (UpdateVersionInfo) super.getArguments().getSerializable("updateVersionInfo");
        confirmView = view.findViewById(R.id.dialog_upgrade_version_confirm_view);
        TextView contentTV = view.findViewById(R.id.dialog_upgrade_version_content_tv);
        closeView = view.findViewById(R.id.dialog_upgrade_version_close_view);

        // INVISIBLE keeps the view's space in the layout while removing the only close control
        // this dialog wires up.
        closeView.setVisibility(updateVersionInfo.isNeedUpdate() ? View.INVISIBLE : View.VISIBLE);
        contentTV.setText(updateVersionInfo.getUpdateContent());
        initListener();
    }

    private void initListener() {
        closeView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    /**
     * One listener type serves both views and picks the action by view id; onNoDoubleClick is the
     * method NoDoubleClickListener routes clicks to.
     */
    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.dialog_upgrade_version_confirm_view) {
                Uri uri = Uri.parse(updateVersionInfo.getShopUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Confirm opens the URL without dismissing, so the prompt is still showing when
                // the user comes back.
                startActivity(intent);
            } else {
                // Any id other than confirm, which here means the close view, dismisses the
                // dialog.
                dismissAllowingStateLoss();
            }

        }
    }

}
