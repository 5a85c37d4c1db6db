/*
 * Shows a banner-driven dialog. Tapping the content area opens the banner's forward address in an
 * in-app web screen, and tapping close only dismisses. Both views share one ClickListener class,
 * which branches on the view id and dismisses in every case. The BannerInfo read from the
 * arguments is kept in a field so that the listener can use it after onActivityCreated returns.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.listener.NoDoubleClickListener;

import java.util.Locale;

public class SmashEggDialog extends DialogFragment {

    /**
     * Set in onActivityCreated from the "bannerInfo" argument and read only when the content area
     * is tapped.
     */
    private BannerInfo bannerInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_smash_egg, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View content = super.getView();
        Bundle bundle = super.getArguments();
        // Arguments must hold a Serializable BannerInfo under "bannerInfo" before the dialog is
        // shown.
        bannerInfo = (BannerInfo) bundle.getSerializable("bannerInfo");
        View contentView = content.findViewById(R.id.dialog_smash_egg_content_layout);
        View closeView = content.findViewById(R.id.dialog_smash_egg_close_ib);
        contentView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Only the content area launches the web screen; the close button falls straight
            // through to the dismissal.
            if (v.getId() == R.id.dialog_smash_egg_content_layout){
                // The forward address is parsed and rebuilt with no changes, so WebInfo pairs the
                // banner title with the same URL string.
                Uri.Builder builder = Uri.parse(bannerInfo.getForwardAddress()).buildUpon();
                WebInfo webInfo = new WebInfo(bannerInfo.getTitle(), builder.build().toString());
                SmashEggDialog.this.startWebActivity(webInfo);
            }
            SmashEggDialog.this.dismissAllowingStateLoss();
        }
    }

    private void startWebActivity(WebInfo webInfo){
        Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon();
        Uri uri = builder.appendPath("TurntableWeb").appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the start go through even when App.mContext is not an Activity context,
        // since a non-Activity context cannot start an activity without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }
}
