/*
 * Shows a prompt to complete the profile, with title, message, confirm text and top icon taken
 * from the fragment arguments. Cancel only dismisses. Confirm opens the profile editor when the
 * icon is the profile background image, otherwise the private photo editor, and then dismisses.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.EditPrivatePhotosActivity;
import com.s.video.bloomer.EditUserActivity;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.listener.NoDoubleClickListener;

public class ProfilePerfectDialog extends DialogFragment {

    private Button confirmView,cancelView;
    /**
     * Holds the icon resource from the arguments; it sets the message's top icon and also decides
     * which editor confirm opens.
     */
    private int topResId  = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_profile_perfect, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = super.getArguments();
        String title = null;
        String content = null;
        String right = null;

        View rootView = super.getView();

        // With no arguments, all three texts stay null and topResId stays 0.
        if (args != null){
            title = args.getString("title");
            content = args.getString("content");
            right = args.getString("rightTxt");
            topResId = args.getInt("topResId",0);
        }

        confirmView = rootView.findViewById(R.id.dialog_profile_perfect_confirm_view);
        TextView contentTxtView = rootView.findViewById(R.id.dialog_profile_perfect_content_tv);
        cancelView = rootView.findViewById(R.id.dialog_profile_perfect_cancel_view);
        TextView titleTxtView = rootView.findViewById(R.id.dialog_profile_perfect_title_tv);

        // A resource id of 0 means no drawable, so with no "topResId" argument the message has no
        // top icon.
        contentTxtView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,topResId,0,0);
        confirmView.setText(right);
        contentTxtView.setText(content);
        titleTxtView.setText(title);

        initListener();
    }

    private void initListener(){
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.dialog_profile_perfect_cancel_view) {
                dismissAllowingStateLoss();

            } else if (v.getId() == R.id.dialog_profile_perfect_confirm_view) {

                // Only the profile background icon leads to EditUserActivity; any other value, 0
                // included, leads to EditPrivatePhotosActivity.
                if(topResId == R.mipmap.alert_profile_bg){
                    Intent intent = new Intent(App.mContext, EditUserActivity.class);
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                    dismissAllowingStateLoss();


                }else{
                    Intent intent = new Intent(App.mContext, EditPrivatePhotosActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                    // Each confirm branch starts its editor first and then closes the dialog.
                    dismissAllowingStateLoss();

                }
            }
        }
    }
}
