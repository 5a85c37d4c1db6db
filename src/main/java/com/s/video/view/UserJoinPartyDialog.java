/*
 * Asks the user to confirm joining, showing a round avatar taken from the "avatarUrl" argument.
 * Both buttons report the choice through OnUserJoinListener, if one is set, and then close the
 * dialog.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.listener.NoDoubleClickListener;

/**
 * 功能描述
 * ①点击×关闭，回调 onConfirm(false) 并退出弹框
 * ②点击确认，回调 onConfirm(true) 并退出弹框
 **/

public class UserJoinPartyDialog extends NormalDialogFragment {

    /**
     * Optional; without it both buttons still dismiss the dialog.
     */
    private OnUserJoinListener onUserJoinListener;

    /**
     * 是否要加入
     *
     * @param onUserJoinListener onUserJoinListener
     */
    public void setOnUserJoinListener(OnUserJoinListener onUserJoinListener) {
        this.onUserJoinListener = onUserJoinListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it applies before the dialog window is built.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_user_join_party, container, false);
        // A transparent window background lets the layout's own shape form the visible card.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View rootView = super.getView();

        String avatarUrl = bundle.getString("avatarUrl");
        ImageView avatarIv = rootView.findViewById(R.id.dialog_user_join_party_avatar_iv);
        View confirmView = rootView.findViewById(R.id.dialog_user_join_party_confirm_view);
        View closeIb = rootView.findViewById(R.id.dialog_user_join_party_close_ib);

        closeIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The listener is told before dismissal, so it runs while the fragment is still
                // attached.
                if (onUserJoinListener != null) onUserJoinListener.onConfirm(false);
                UserJoinPartyDialog.this.dismissAllowingStateLoss();
            }
        });

        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (onUserJoinListener != null) onUserJoinListener.onConfirm(true);
                UserJoinPartyDialog.this.dismissAllowingStateLoss();
            }
        });

//圆形头像加载
        RequestOptions myOption = new RequestOptions()
                .placeholder(R.mipmap.man_circle_default)
                .transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext)
                .load(avatarUrl)
                .apply(myOption)
                .into(avatarIv);
    }

    public interface OnUserJoinListener {
        void onConfirm(boolean confirmFlag);
    }
}
