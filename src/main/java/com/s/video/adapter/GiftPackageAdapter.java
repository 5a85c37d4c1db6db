/*
 * Lists packaged gifts in an adapter-view list built on `GeneralAdapter`, each row showing an
 * icon, a name and a count. `getView` reuses recycled rows through the holder stored in the view's
 * tag, so views are inflated and found only once per row view.
 */
package com.s.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.entity.GiftInfo;
import com.s.video.library.adapter.GeneralAdapter;
import com.s.video.library.application.App;

public class GiftPackageAdapter extends GeneralAdapter<GiftInfo> {

	public GiftPackageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		View itemView = convertView;
		// A fresh row is inflated and tagged with its holder only when `convertView` is null.
		// Otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(App.mContext).inflate(R.layout.gift_package_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			itemView = convertView;
			Object obj = itemView.getTag();
			viewHolder = (ViewHolder) obj;
		}

		GiftInfo giftInfo = (GiftInfo) super.getItem(position);

		viewHolder.nameTv.setText(giftInfo.getName());
		// The count is shown with a prefix, so 3 becomes "X 3".
		viewHolder.countTv.setText("X " + giftInfo.getCount());
		// The icon is center-cropped, with a small default gift icon shown while it loads.
		RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_gift_default_small);
		options = options.transform(new CenterCrop());
		Glide.with(App.mContext).load(giftInfo.getUrl()).apply(options).into(viewHolder.iconIv);

		return convertView;
	}

	/**
	 * Only caches the three row views for reuse through the tag.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView iconIv;
		TextView nameTv;
		TextView countTv;

		public ViewHolder(View view) {
			super(view);
			iconIv = view.findViewById(R.id.gift_package_item_icon_iv);
			nameTv = view.findViewById(R.id.gift_package_item_name_tv);
			countTv = view.findViewById(R.id.gift_package_item_count_tv);
		}
	}
}
