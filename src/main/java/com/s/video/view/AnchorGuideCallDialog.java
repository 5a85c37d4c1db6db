/*
 * Shows a prompt to call a user again, built from a RandomUserInfo passed in the arguments: a
 * title with their nickname and a round avatar. Tapping the call button reports true to the
 * listener, and the close button or the empty area reports false. The dialog closes in every case.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.entity.RandomUserInfo;
import com.s.video.library.application.App;
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.utils.UIHelper;

public class AnchorGuideCallDialog extends NormalDialogFragment implements View.OnClickListener {

    private RandomUserInfo randomUserInfo;

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_anchor_guide_call, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            // randomUserInfo is used below without a null check, so the "randomUserInfo" argument
            // is required.
            randomUserInfo = bundle.getParcelable("randomUserInfo");
        }
        View callButton = view.findViewById(R.id.dialog_anchor_guide_call_bt);
        View closeImageButton = view.findViewById(R.id.dialog_anchor_guide_call_close_ib);
        TextView titleTv = view.findViewById(R.id.dialog_anchor_guide_call_title_tv);
        // The empty view is wired as a tap target, so tapping outside the card counts as a
        // decline.
        View emptyView = view.findViewById(R.id.dialog_anchor_guide_call_empty_view);
        ImageView avatarIv = view.findViewById(R.id.dialog_anchor_guide_call_avatar_iv);
        // Inserts the nickname into the lab_continue_chatting_with string resource.
        titleTv.setText(UIHelper.getString(R.string.lab_continue_chatting_with, randomUserInfo.getUserInfo().getNickName()));
        // CenterCrop runs before CircleCrop, so the image is first cropped to fill the view and
        // then clipped to a circle.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.svg_man_avatar_nor).transform(new CenterCrop(), new CircleCrop());
        // Loads the avatar from getCropUrl(80) using the application context.
        Glide.with(App.mContext).load(randomUserInfo.getUserInfo().getCropUrl(80)).apply(options).into(avatarIv);
        callButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        closeImageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only three views register this listener, so any view other than the call button means
        // decline.
        if (v.getId() == R.id.dialog_anchor_guide_call_bt) {
            if (onClickListener != null) {
                onClickListener.onClick(true);
            }
        } else {
            if (onClickListener != null) {
                onClickListener.onClick(false);
            }
        }
        // Dismisses after the callback in every branch, even when no listener is set.
        super.dismissAllowingStateLoss();
    }

    public interface OnClickListener {
        /**
         * clicked is true only for the call button.
         */
        void onClick(boolean clicked);
    }
}
