/*
 * Shows a smash-egg dialog with a hammer frame animation and an optional callback.
 * onActivityCreated reads the BannerInfo argument, wires the egg and close views to one
 * ClickListener, and then starts the hammer animation. A tap on the egg opens the banner's forward
 * address in the in-app web screen. A tap on either view then notifies the OnSmashListener, if one
 * was set, and dismisses the dialog.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.listener.NoDoubleClickListener;

import java.util.Locale;

public class SmashEggDialog1 extends DialogFragment {

    private BannerInfo bannerInfo;
    /**
     * A plain field that is not kept in the arguments, so a fragment the system recreates has no
     * listener until setOnSmashListener is called again.
     */
    private OnSmashListener onSmashListener;

    public void setOnSmashListener(OnSmashListener onSmashListener) {
        this.onSmashListener = onSmashListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_smash_egg1, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View content = super.getView();
        View eggView = content.findViewById(R.id.dialog_smash_egg_view1);
        View closeView = content.findViewById(R.id.dialog_smash_egg_close_ib);
        ImageView hummerIv = content.findViewById(R.id.dialog_smash_egg_hummer_iv);
        // The image's drawable must be an AnimationDrawable, as defined by the layout; any other
        // drawable type fails this cast.
        AnimationDrawable hammerAnimationDrawable = (AnimationDrawable) hummerIv.getDrawable();
        Bundle bundle = super.getArguments();
        // Arguments must hold a Serializable BannerInfo under "bannerInfo"; it is read only when
        // the egg is tapped.
        bannerInfo = (BannerInfo) bundle.getSerializable("bannerInfo");
        closeView.setOnClickListener(new ClickListener());
        eggView.setOnClickListener(new ClickListener());
        hammerAnimationDrawable.start();
    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Only the egg opens the web screen; the close button skips straight to the listener
            // and the dismissal.
            if (v.getId() == R.id.dialog_smash_egg_view1){
                // The forward address goes through Uri.Builder with no changes, so the web screen
                // gets the same URL along with the banner title.
                Uri.Builder builder = Uri.parse(bannerInfo.getForwardAddress()).buildUpon();
                WebInfo webInfo = new WebInfo(bannerInfo.getTitle(), builder.build().toString());
                SmashEggDialog1.this.startWebActivity(webInfo);
            }
            // The callback fires for both the egg and the close button, always before dismissal,
            // so from this call alone the host cannot tell which view was tapped.
            if (onSmashListener != null){
                onSmashListener.onClick();
            }
            SmashEggDialog1.this.dismissAllowingStateLoss();
        }
    }

    private void startWebActivity(WebInfo webInfo){
        Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon();
        // Lowercasing under Locale.US keeps the path segment the same whatever the device's locale
        // is.
        Uri uri = builder.appendPath("TurntableWeb").appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the start go through even when App.mContext is not an Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * Lets the host react after either clickable view is tapped; it runs whether or not the web
     * screen was launched.
     */
    public interface OnSmashListener{

        void onClick();
    }
}
