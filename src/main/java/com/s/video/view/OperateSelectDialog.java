/*
 * Bottom menu with a transparent window. All four tappable views share one NoDoubleClickListener
 * that first closes the dialog and then picks the callback from the tapped view's id. Ids that are
 * neither block nor report (cancel and the empty area) only close it.
 */
package com.s.video.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.listener.NoDoubleClickListener;

/**
 * Bottom menu with "block" and "report" for the user shown. It closes before telling the
 * OperateListener; cancel or a tap outside only closes it.
 */
public class OperateSelectDialog extends NormalDialogFragment {

    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_operate_select, container, false);
        // A colour of 0 makes the window transparent, so only the layout's own backgrounds show.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        // A single listener serves all four views, so a double tap across different items is also
        // filtered by NoDoubleClickListener.
        NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The dialog is dismissed before any callback, so the listener runs with the menu
                // already closing.
                dismissAllowingStateLoss();
                // With no listener set, every tap only closes the menu.
                if (operateListener == null) {
                    return;
                }
                if (view.getId() == R.id.dialog_operate_select_block_view) {
                    operateListener.onBlock();
                } else if (view.getId() == R.id.dialog_operate_select_report_view) {
                    operateListener.onReport();
                }
            }
        };
        rootView.findViewById(R.id.dialog_operate_select_block_view).setOnClickListener(clickListener);
        rootView.findViewById(R.id.dialog_operate_select_report_view).setOnClickListener(clickListener);
        rootView.findViewById(R.id.dialog_operate_select_cancel_view).setOnClickListener(clickListener);
        rootView.findViewById(R.id.dialog_operate_select_empty_view).setOnClickListener(clickListener);
    }

    public interface OperateListener {
        void onBlock();

        void onReport();
    }
}
