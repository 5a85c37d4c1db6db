/*
 * Shows a full-screen dialog for confirming an exit. Its only wired control dismisses the dialog
 * and then tells an optional OnConfirmListener that the user confirmed.
 */
package com.s.video.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.s.video.bloomer.R;
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.listener.NoDoubleClickListener;

public class ExitPartyDialog extends NormalDialogFragment {
    private ExitPartyDialog.OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(ExitPartyDialog.OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.DialogFullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_exit_party, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        // Despite the local name cancel, this looks up the confirm view, and tapping it confirms
        // the exit.
        View cancel = view.findViewById(R.id.dialog_exit_party_confirm_view);
        cancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The dialog is dismissed before the callback runs. dismissAllowingStateLoss
                // avoids the exception a normal dismiss throws after the host's state has been
                // saved.
                dismissAllowingStateLoss();
                // Without a listener, the tap only closes the dialog.
                if (onConfirmListener != null) onConfirmListener.onConfirm();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
