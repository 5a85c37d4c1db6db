/*
 * Feeds a grid of at most nine private photos and adds a trailing "add" tile while fewer than nine
 * are held. getCount and getView use the same below-nine test, so the last position is the add
 * tile exactly when that tile exists. Every other position loads its item through Glide,
 * center-cropped with rounded corners.
 */
package com.s.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.adapter.GeneralAdapter;
import com.s.video.library.application.App;
import com.s.video.library.view.ConstrainImageView;

import java.util.ArrayList;

public class PrivatePhotosAdapter extends GeneralAdapter {

	public PrivatePhotosAdapter(Context mContext) {
		super(mContext);
	}

    @Override
    public int getCount() {
        // For example, 4 photos give 5 cells, the fifth being the add tile, and 9 photos give 9
        // cells with no add tile.
        return objects.size() < 9?objects.size()+1:objects.size();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call; convertView is not reused.
        ImageView iconIv = new ConstrainImageView(mContext);
        if (objects.size() < 9 && position == getCount() - 1) {
            iconIv.setImageResource(R.mipmap.private_photo_add);
        } else {
            CenterCrop centerCrop = new CenterCrop();
            RoundedCorners roundedCorners= new RoundedCorners(20);

			RequestOptions requestOptions = new RequestOptions()
					.placeholder(R.mipmap.privatephoto_default_corner).transform(centerCrop, roundedCorners);
            Glide.with(App.mContext).load(getItem(position))
                    .apply(requestOptions).into(iconIv);
        }
		return iconIv;
	}

    /**
     * This is the real photo count, while getCount may include the add tile.
     */
    public int getObjectCount(){
	    return objects.size();
    }

	/**
	 * Returns the adapter's own list, not a copy, so callers that change it change the grid's
	 * data.
	 */
	@Override
	public ArrayList<String> getObjects() {
		return objects;
	}

}
