/*
 * Shows a promotional popup whose cover image comes from the BannerInfo passed in the fragment
 * arguments, and opens a web page when the cover is tapped. onCreate sets the theme, onCreateView
 * inflates the layout and clears the window background, and onActivityCreated reads the banner,
 * loads the image and wires both views to one click listener. A cover tap with a forward address
 * logs an analytics event and fires a VIEW intent whose URI carries the serialized WebInfo. Any
 * tap on the cover or the close button notifies the optional OnClickListener and dismisses the
 * dialog.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ActivityDialog extends DialogFragment {

    private OnClickListener onClickListener;
    private BannerInfo bannerInfo;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the theme applies to the
        // window that onCreateView later configures.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_activity, container, false);
        // A transparent window background leaves only the inflated layout visible; requireNonNull
        // throws if the fragment has no dialog.
        Objects.requireNonNull(super.getDialog()).getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        assert view != null;
        // Callers must supply arguments holding a Serializable BannerInfo under "bannerInfo"; a
        // missing bundle throws here, and both the image load and the click handler dereference
        // bannerInfo.
        bannerInfo = (BannerInfo) Objects.requireNonNull(super.getArguments()).getSerializable("bannerInfo");
        ImageView coverIv = view.findViewById(R.id.dialog_activity_cover_iv);
        View closeIb = view.findViewById(R.id.dialog_activity_close_ib);

        // The placeholder shows until Glide finishes loading, and CenterCrop fills the ImageView
        // by cropping the overflow.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.alert_default).transform(new CenterCrop());
        Glide.with(App.mContext).load(bannerInfo.getDialogUrl()).apply(options).into(coverIv);

        closeIb.setOnClickListener(new ClickListener());
        coverIv.setOnClickListener(new ClickListener());
    }

    private void clickBloomerH5PageEvent(String eventName) {
        Map<String, Object> args = new HashMap<>();
        args.put("entrance", "click_firstpage_window");
        args.put("activity_name", eventName);
        Tools.statisticsEvent("Bloomer_h5_page", args);
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Only the cover opens a page; the close button falls through to the callback and
            // dismissal.
            if (v.getId() == R.id.dialog_activity_cover_iv) {
                if (!StringUtils.isEmpty(bannerInfo.getForwardAddress())) {
                    // Parsing and rebuilding the address yields the Uri's own string form for
                    // WebInfo.
                    Uri.Builder builder = Uri.parse(bannerInfo.getForwardAddress()).buildUpon();
                    WebInfo webInfo = new WebInfo(bannerInfo.getTitle(), builder.build().toString());
                    clickBloomerH5PageEvent(bannerInfo.getName());
                    startWebActivity(webInfo);
                }
            }
            // The callback fires for both the cover and the close button, before the dialog is
            // dismissed.
            if (onClickListener != null) {
                onClickListener.onClick();
            }
            // Dismissing while allowing state loss avoids an IllegalStateException if the host
            // state was already saved.
            dismissAllowingStateLoss();
        }
    }

    private void startWebActivity(WebInfo webInfo) {
        // The URI uses the app's process name as its authority and the path TurntableWeb/params;
        // appendQueryParameter percent-encodes the Gson JSON of webInfo so it survives as one
        // query value.
        Uri uri = Uri.parse(String.format("bloomer://%s", App.mContext.getApplicationInfo().processName)).buildUpon()
                .appendPath("TurntableWeb")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is set because the activity is started from App.mContext rather than from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    public interface OnClickListener {
        void onClick();
    }

}
