/*
 * Shows education videos as cover images in an adapter-view list built on `GeneralAdapter`.
 * `getView` inflates a row only when there is no view to reuse, keeps the found image view in the
 * row's tag, and loads the item's cover into it. The item text is not displayed; only the cover
 * image is.
 */
package com.s.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.adapter.GeneralAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.EducationalInfo;

import java.util.List;

public class EducationVideosAdapter extends GeneralAdapter<EducationalInfo> {

	public EducationVideosAdapter(Context context, List<EducationalInfo> objects) {
		super(context);
		// A null list leaves the adapter empty; otherwise its items are added to the base
		// adapter's list.
		if (objects != null) {
			super.objects.addAll(objects);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EducationVideosAdapter.ViewHolder viewHolder = null;
		View itemView = convertView;
		// A new row is inflated and its holder stored as the tag only when there is no view to
		// recycle. Reused rows get their holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(App.mContext).inflate(R.layout.educaton_videos_item, parent, false);
			viewHolder = new EducationVideosAdapter.ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			itemView = convertView;
			Object obj = itemView.getTag();
			viewHolder = (EducationVideosAdapter.ViewHolder) obj;
		}

		EducationalInfo educationalInfo = (EducationalInfo) super.getItem(position);

		RequestOptions options = new RequestOptions().placeholder(R.mipmap.anchorguideline_list_bg_default);
		// Glide's automatic disk caching is used, with a default background image while the cover
		// loads.
		Glide.with(App.mContext).load(educationalInfo.getCoverUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(options).into(viewHolder.coverIv);

		return convertView;
	}

	/**
	 * Used only as a tag holding the cover image view, not through a RecyclerView.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView coverIv;

		public ViewHolder(View view) {
			super(view);
			coverIv = view.findViewById(R.id.educaton_videos_item_cover_iv);
		}
	}

}
