/*
 * Hosts the date wheels in a dialog fragment with a header, a confirm button, an optional reset
 * button and an empty area that closes it. Arguments choose the starting date, title, reset
 * visibility and whether the background is dimmed. Confirming hands the chosen year, month and day
 * to the listener and closes the dialog; tapping the empty area closes it with no result.
 */
package com.s.video.library.controls.date;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.s.video.library.R;
import com.s.video.library.listener.NoDoubleClickListener;

/**
 * 自定义Dialog
 */
public class DatePickerDialog extends DialogFragment {

    /* Fragment内部控件 */
    private DateChooseView dateChooseView;
    private TextView headerTv;
    private View confirmView;
    private View emptyView;
    private View reSetView;
    
    private OnConfirmListener onConfirmListener;
    
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.dialog_date_select, container, false);
        // The window background is made transparent so only the layout draws; the isTransparent
        // argument also removes the dim behind the dialog.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //无白色背景块
        Bundle bundle = super.getArguments();
        if (bundle != null && bundle.getBoolean("isTransparent", false)) {
            super.getDialog().getWindow().setDimAmount(0.0f);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arg = super.getArguments();
        View mView = super.getView();
        
        // These defaults apply only when no arguments bundle was set; with a bundle, missing int
        // keys read as 0 and a missing title as null.
        int year = 2002;
        int month = 2;
        int day = 22;
        boolean isReset = false;
        String headerTitle = null;
        
        if (arg != null) {
             year = arg.getInt("year");
             month = arg.getInt("month");
             isReset = arg.getBoolean("isReset");
             day = arg.getInt("dayOfMonth");
             headerTitle = arg.getString("headerTitle");
        }
        
        dateChooseView = mView.findViewById(R.id.dialog_date_select_choose_view);
        confirmView = mView.findViewById(R.id.dialog_date_select_confirm_bt);
        emptyView = mView.findViewById(R.id.dialog_date_select_empty_view);
        reSetView = mView.findViewById(R.id.dialog_date_select_reset_bt);
        headerTv = mView.findViewById(R.id.dialog_date_select_header_tv);
        
        reSetView.setVisibility(isReset == true ? View.VISIBLE : View.GONE);
        
        // The month goes to init unchanged, so callers pass it zero-based, while the month handed
        // back on confirm is one-based.
        dateChooseView.init(year, month, day);
        headerTv.setText(headerTitle);
        
        initListener();
    }
    
    private void initListener() {
	   
    	emptyView.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// dismissAllowingStateLoss lets the dialog close even after the host's state has
				// been saved.
				dismissAllowingStateLoss();
			}
		});
    	
    	confirmView.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The dialog closes whether or not a listener is set.
				if (onConfirmListener != null) {
					int year = dateChooseView.getYear();
					int month = dateChooseView.getMonth();
					int day = dateChooseView.getDayOfMonth();
					onConfirmListener.getValue(year, month, day);
				}
				dismissAllowingStateLoss();
			}
		});
    }
    
    public interface OnConfirmListener{
    	public void getValue(int year,int monty,int day);
    }
}
