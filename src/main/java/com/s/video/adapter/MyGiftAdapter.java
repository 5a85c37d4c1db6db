/*
 * Lists MyGiftInfo entries, each with a description, a time string and a gift icon. The time text
 * comes from the Tools class in library.utils, and the icon URL is requested with the size
 * argument 100.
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
import com.s.video.entity.MyGiftInfo;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.utils.Tools;

public class MyGiftAdapter extends GeneralRecyclerAdapter<MyGiftInfo, MyGiftAdapter.ViewHolder> {
    private int giftType;

    public MyGiftAdapter(Context context, int giftType) {
        super(context);
        this.giftType = giftType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_gift_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyGiftInfo myGiftInfo = super.getItemObj(position);
        holder.titleTv.setText(myGiftInfo.getDescription());
        // Tools here is com.s.video.library.utils.Tools, which is a different class from the
        // com.s.video.utils.Tools that the other adapters import.
        holder.timeTv.setText(Tools.transformTime(myGiftInfo.getTimestamp()));

        // The placeholder covers the image left in a recycled row until the new icon loads.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.icon_gift_default_small).transform(new CenterCrop());
        Glide.with(App.mContext).load(myGiftInfo.getIconUrl(100)).apply(requestOptions).into(holder.iconIv);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView timeTv;
        ImageView iconIv;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.my_gift_item_title_tv);
            timeTv = itemView.findViewById(R.id.my_gift_item_time_tv);
            iconIv = itemView.findViewById(R.id.my_gift_item_icon_iv);
        }
    }
}
