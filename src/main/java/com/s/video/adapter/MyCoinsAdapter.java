/*
 * Shows a coin ledger built from CoinsLogInfo rows, each with a description, a formatted time and
 * a signed amount. Positive amounts get a "+" prefix and one color; zero and negative amounts are
 * shown as they are in a second color.
 */
package com.s.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.s.video.bloomer.R;
import com.s.video.entity.CoinsLogInfo;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.utils.Tools;

import java.util.Date;

public class MyCoinsAdapter extends GeneralRecyclerAdapter<CoinsLogInfo, MyCoinsAdapter.ViewHolder> {

    public MyCoinsAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_coins_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CoinsLogInfo coinsLogInfo = super.getItemObj(position);
        holder.contentTv.setText(coinsLogInfo.getContent());
        // The timestamp goes straight into Date, so it is read as milliseconds since the epoch. It
        // is formatted as month-day-year with 24-hour time down to the second.
        String time = Tools.getDateStr(new Date(coinsLogInfo.getTimestamp()), "MM-dd-yyyy HH:mm:ss");
        holder.timeTv.setText(time);
        // Only amounts above zero get a plus sign: 30 shows "+30" in colorFA7226, while 0 shows
        // "0" and -30 shows "-30" in colorDEDCDE, because String.valueOf keeps the minus sign.
        // Both branches set the color so recycled rows do not keep the previous one.
        if (coinsLogInfo.getCoins() > 0) {
            holder.coinsNumberTv.setText("+" + coinsLogInfo.getCoins());
            holder.coinsNumberTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorFA7226));
        } else {
            holder.coinsNumberTv.setText(String.valueOf(coinsLogInfo.getCoins()));
            holder.coinsNumberTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorDEDCDE));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView coinsNumberTv;
        TextView contentTv;
        TextView timeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            coinsNumberTv = itemView.findViewById(R.id.my_coins_item_number_tv);
            contentTv = itemView.findViewById(R.id.my_coins_item_content_tv);
            timeTv = itemView.findViewById(R.id.my_coins_item_time_tv);
        }
    }
}
