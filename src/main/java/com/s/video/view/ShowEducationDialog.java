/*
 * Invites the user to watch education videos. The confirm button and the description image both
 * record "showEducationVideo" as "true" through Tools.updateDataSp, open EducationVideosActivity
 * and dismiss, while the close button only dismisses.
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

import com.s.video.bloomer.EducationVideosActivity;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.utils.Tools;

public class ShowEducationDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_education, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = super.getView();
        View sureView = view.findViewById(R.id.dialog_show_education_confirm_view);
        View closeView = view.findViewById(R.id.dialog_show_education_close_view);
        View contentView = view.findViewById(R.id.dialog_show_education_desc_iv);



        // Closing writes nothing, so only opening the videos sets the stored flag.
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        sureView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EducationVideosActivity.class);
                // The flag is written before the activity starts, so it is saved even if the
                // launch does not go through.
                Tools.updateDataSp("showEducationVideo","true");
                startActivity(intent);
                dismissAllowingStateLoss();
            }
        });

        // The description image repeats the confirm action exactly; a change to one handler should
        // also be made in the other.
        contentView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(App.mContext, EducationVideosActivity.class);
                Tools.updateDataSp("showEducationVideo","true");
                startActivity(intent);
                dismissAllowingStateLoss();
            }
        });
    }

}
