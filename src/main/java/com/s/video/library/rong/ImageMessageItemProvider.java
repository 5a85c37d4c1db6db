/*
 * Rong IM message provider for ImageMessage content, picked out by the ProviderTag annotation.
 * newView makes a fixed square ImageView and bindView loads the message's picture into it with
 * Glide. getContentSummary gives the preview text, and onItemClick starts the viewer activity with
 * one URI.
 */
package com.s.video.library.rong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.library.R;
import com.s.video.library.activity.NativeResourceCheckActivity;
import com.s.video.library.utils.UIHelper;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

/**
 * Draws an image message in the chat as its picture (the thumbnail, else the full image) with
 * rounded corners; a tap opens the full picture in NativeResourceCheckActivity.
 */
@ProviderTag(messageContent = ImageMessage.class)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        ImageView imageView = new ImageView(context);
        // Converts 140 dp to pixels; at a density of 3.0 that is 420 px, so the square has the
        // same physical size on every screen.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, context.getResources().getDisplayMetrics());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // Center crop fills the square and trims the longer side of a picture that is not square.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        // The thumbnail comes first so the list loads the small picture; the local file is used
        // only when there is no thumbnail.
        Uri uri = content.getThumUri() != null ? content.getThumUri() : content.getLocalUri();
        // RoundedCorners takes its radius in pixels, so 12 here means 12 px, not dp.
        Glide.with(v.getContext())
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(12)))
                .into((ImageView) v);
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        // The text shown where the conversation list previews the last message.
        return new SpannableString(UIHelper.getString(R.string.rc_plugin_image));
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        // The order is reversed from bindView: local file, then remote URL, then thumbnail, so the
        // viewer gets the full picture when one exists.
        Uri uri = content.getLocalUri() != null ? content.getLocalUri() : content.getRemoteUri() != null ? content.getRemoteUri() : content.getThumUri();
        if (uri == null) {
            return;
        }
        ArrayList<String> resourceUris = new ArrayList<>();
        resourceUris.add(uri.toString());
        Intent intent = new Intent(view.getContext(), NativeResourceCheckActivity.class);
        // The activity reads a list of URI strings under "resourceUris"; here the list always
        // holds exactly one.
        intent.putStringArrayListExtra("resourceUris", resourceUris);
        view.getContext().startActivity(intent);
    }
}
