/*
 * Shows a header, a ListView of entry keys in single or multiple choice mode, and reset and
 * confirm buttons, all set up from the arguments once the activity exists. List positions match
 * allData one to one; this lets earlier picks be checked by key and lets confirm map checked
 * positions back to entries. Confirm and a tap on the empty area both dismiss, but only confirm
 * reports, and only when a listener is set.
 */
package com.s.video.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.library.R;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.listener.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one or several entries of a list, for example the spoken languages. Arguments:
 * "allData" the entries, "selectData" those picked before (matched by key, may be absent),
 * "isMultiple" several picks allowed, "isReset" show the button that clears the picks, and
 * "headerTitle". Confirm hands the picks in list order to the OnConfirmListener.
 */
public class DataSelectDialog extends DialogFragment {

    /**
     * Not saved with the fragment, so after the dialog is recreated the listener is null and
     * confirm only dismisses until it is set again.
     */
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which is why this happens in
        // onCreate.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_data_select, container, false);
        // A transparent window background lets the layout draw its own background in place of the
        // default dialog frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle arguments = super.getArguments();
        // The arguments must hold allData; without it the loop over keys below throws on null.
        final ArrayList<MutableArray> allData = arguments.getParcelableArrayList("allData");
        ArrayList<MutableArray> selectData = arguments.getParcelableArrayList("selectData");
        boolean isMultiple = arguments.getBoolean("isMultiple");

        TextView headerTv = view.findViewById(R.id.dialog_data_select_header_tv);
        final ListView listView = view.findViewById(R.id.dialog_data_select_list_view);
        View resetView = view.findViewById(R.id.dialog_data_select_reset_bt);
        View confirmView = view.findViewById(R.id.dialog_data_select_confirm_bt);
        View emptyView = view.findViewById(R.id.dialog_data_select_empty_view);

        headerTv.setText(arguments.getString("headerTitle"));
        resetView.setVisibility(arguments.getBoolean("isReset") ? View.VISIBLE : View.GONE);

        // Only keys are shown, so two entries with the same key look alike in the list and are
        // both checked by one matching earlier pick.
        List<String> keys = new ArrayList<>();
        for (MutableArray item : allData) {
            keys.add(item.getKey());
        }
        listView.setChoiceMode(isMultiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(view.getContext(), isMultiple
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, keys));
        // Every entry is compared with every earlier pick; in single mode each setItemChecked
        // moves the one choice, so with matches at entries 2 and 5 only 5 stays checked.
        if (selectData != null) {
            for (int i = 0; i < allData.size(); i++) {
                for (MutableArray selected : selectData) {
                    if (TextUtils.equals(selected.getKey(), allData.get(i).getKey())) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }

        resetView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                listView.clearChoices();
                // clearChoices only empties the stored choices; the layout request redraws the
                // rows so their check marks go away.
                listView.requestLayout();
            }
        });
        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onConfirmListener != null) {
                    List<MutableArray> values = new ArrayList<>();
                    // In single mode this array also holds the one checked position, so the same
                    // loop serves both modes.
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    // Walking allData by index keeps the picks in list order, whatever order they
                    // were tapped in; with nothing checked the listener gets an empty list, not
                    // null.
                    for (int i = 0; i < allData.size(); i++) {
                        if (checked != null && checked.get(i)) {
                            values.add(allData.get(i));
                        }
                    }
                    onConfirmListener.getValue(values);
                }
                // Dismissing while allowing state loss means a tap after the activity has saved
                // its state does not throw.
                dismissAllowingStateLoss();
            }
        });
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * getValue receives a new list on each confirm, holding the same objects that were read from
     * the arguments.
     */
    public interface OnConfirmListener {
        void getValue(List<MutableArray> values);
    }
}
