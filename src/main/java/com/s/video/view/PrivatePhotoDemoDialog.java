/*
 * Shows a fixed private-photo example dialog whose only button closes it.
 */
package com.s.video.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.listener.NoDoubleClickListener;

public class PrivatePhotoDemoDialog extends DialogFragment {

    private Button confirmView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the shared base dialog style before the dialog window is created.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_private_photo_demo, container, false);
        // A colour of 0 gives the dialog a transparent window background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        // Looked up in onActivityCreated, after onCreateView has inflated the layout, so getView()
        // is not null here.
        confirmView = rootView.findViewById(R.id.dialog_private_photo_demo_confirm_view);

        initListener();
    }

    private void initListener(){
        confirmView.setOnClickListener(new ClickListener());
    }

    /**
     * Reacts only to the confirm button's id and dismisses while allowing state loss.
     */
    public class ClickListener extends NoDoubleClickListener{
        @Override
        public void onNoDoubleClick(View v) {
            if(v.getId() == R.id.dialog_private_photo_demo_confirm_view){
                //关闭
                dismissAllowingStateLoss();
            }
        }
    }
}
