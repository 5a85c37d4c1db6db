/*
 * Binds each earning record to a RecyclerView row showing its content text, a formatted date and
 * time, a minutes description and an amount. Rows come from the base adapter's stored items, in
 * the order they are stored.
 */
package com.s.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.s.video.bloomer.R;
import com.s.video.entity.MasonryInfo;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;

import java.util.Date;

public class EarningHistoryAdapter extends GeneralRecyclerAdapter<MasonryInfo, EarningHistoryAdapter.ViewHolder> {

	public EarningHistoryAdapter(Context context) {
		super(context);
	}

	public EarningHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.earning_history_item, viewGroup, false);
		return new EarningHistoryAdapter.ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(EarningHistoryAdapter.ViewHolder viewHolder, int position) {

		MasonryInfo masonryInfo = super.getItemObj(position);

		viewHolder.contentTv.setText(masonryInfo.getContent());

		// The timestamp is treated as milliseconds since the epoch and shown as month-day-year
		// with 24-hour time.
		String timestamp = Tools.getDateStr(new Date(masonryInfo.getTimestamp()), "MM-dd-yyyy HH:mm:ss");
		viewHolder.timestampTv.setText(timestamp);

		viewHolder.minutesTv.setText(masonryInfo.getMinutesDesc());
		// A positive amount is formatted through the `lab_ssss_ss` string resource with the value.
		// Zero or a negative value is shown as a bare number, so -5 shows as "-5".
		viewHolder.numberTv.setText(masonryInfo.getMasonry() > 0 ? UIHelper.getString(R.string.lab_ssss_ss, masonryInfo.getMasonry()) : String.valueOf(masonryInfo.getMasonry()));
	}

	/**
	 * Caches the four text views of one row, so binding avoids repeated `findViewById` calls.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		TextView timestampTv;
		TextView numberTv;
		TextView contentTv;
		TextView minutesTv;

		public ViewHolder(View view) {
			super(view);
			numberTv = view.findViewById(R.id.earning_history_item_number_tv);
			minutesTv = view.findViewById(R.id.earning_history_item_minutes_tv);
			contentTv = view.findViewById(R.id.earning_history_item_content_tv);
			timestampTv = view.findViewById(R.id.earning_history_item_timestamp_tv);
		}
	}

}
