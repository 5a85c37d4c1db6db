/*
 * Shows one image full screen: newInstance stores the image URI in the arguments, initViews reads
 * it back and has Glide load it into a zoomable PhotoView, and this fragment listens to that load
 * to hide the progress bar and then either hide the placeholder or swap it for an error picture.
 */
package com.s.video.library.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.s.video.library.R;
import com.s.video.library.application.App;

/**
 * description :   查看大图
 */

public class ImageCheckFragment extends NormalBaseFragment implements RequestListener<Drawable> {

    private PhotoView photoView;
    private String resourceUri;
    private boolean isLoaded;
    private ProgressBar progressBar;
    private ImageView defaultIv;

    /**
     * Arguments are used instead of a constructor parameter so the URI survives the fragment being
     * recreated.
     */
    public static ImageCheckFragment newInstance(String picUrl){
        ImageCheckFragment imageCheckFragment = new ImageCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putString("resourceUri", picUrl);
        imageCheckFragment.setArguments(bundle);
        return imageCheckFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_check, container, false);
    }
    
    @Override
    protected void initViews(View view) {
        // Assumes the fragment was built through newInstance; otherwise getArguments returns null
        // here.
        resourceUri = getArguments().getString("resourceUri");
        photoView = view.findViewById(R.id.fragment_image_check_iv);
        progressBar = view.findViewById(R.id.fragment_image_check_pr);
        defaultIv = view.findViewById(R.id.fragment_image_check_loading_iv);
        
        // Uses the application context, so the request is not bound to this fragment's lifecycle.
        Glide.with(App.mContext)
                .load(resourceUri)
                .listener(this)
                .into(photoView);
    }
    
    @Override
    protected void loadData() {
        if (!isLoaded ) {
            isLoaded = true;
        }
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The placeholder stays visible on failure and shows the error picture instead.
        defaultIv.setImageResource(R.mipmap.default_pic_error);
        progressBar.setVisibility(View.GONE);
        // Returning false lets Glide carry on with its default handling of the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        defaultIv.setVisibility(View.GONE);
        return false;
    }

}
