/*
 * Centred notice dialog with a transparent window. The title is filled in onActivityCreated from
 * the parcelable "partyInfo" argument, and the single button calls the listener and then closes.
 * With no argument or no listener the dialog still shows and still closes.
 */
package com.s.video.view;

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
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.listener.NoDoubleClickListener;

/**
 * Tells that the party of the "partyInfo" argument is locked. Its one button tells the
 * OnClickListener, which leaves the party, and closes.
 */
public class PartyLockingDialog extends NormalDialogFragment {

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog_Base_Style is used here instead of the bottom-sheet style of the other dialogs.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_party_locking, container, false);
        // A colour of 0 makes the window transparent, leaving the layout's own rounded background
        // visible.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        Bundle arguments = super.getArguments();
        // A missing Bundle or missing key both give null, which the next line handles.
        PartyInfo partyInfo = arguments == null ? null : arguments.getParcelable("partyInfo");
        TextView titleTv = rootView.findViewById(R.id.dialog_party_locking_title_tv);
        // When there is no PartyInfo the title is set to null, which a TextView shows as empty
        // text.
        titleTv.setText(partyInfo == null ? null : partyInfo.getName());
        rootView.findViewById(R.id.dialog_party_locking_confirm_bt).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (onClickListener != null) {
                    // Unlike OperateSelectDialog, the listener runs before the dismiss call here.
                    onClickListener.onButtonClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    public interface OnClickListener {
        void onButtonClick();
    }
}
