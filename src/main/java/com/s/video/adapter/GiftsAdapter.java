/*
 * Binds a list of GiftInfo into a RecyclerView and tracks one selected row by its position.
 * Binding fills in the name, either the coin price or the owned count, a discount badge, the
 * exclusive marker and the icon. It also installs a click listener that moves the selection: the
 * listener clears the old row's highlight through the RecyclerView passed in, stores the new
 * position, and calls the dialog fragment's onButtonClick. getSelectItemObj reads the gift at the
 * stored position, so selectPosition is state shared by binding, clicking and that getter.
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
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.listener.NoDoubleClickListener;

public class GiftsAdapter extends GeneralRecyclerAdapter<GiftInfo, GiftsAdapter.ViewHolder> {
    /**
     * Index of the selected row. It starts at 0, so the first item counts as selected until a
     * click changes it, and every bind compares its position against it.
     */
    private int     selectPosition;
    /**
     * Used only to look up the on-screen holder of the previous selection so its highlight can be
     * cleared at once.
     */
    private RecyclerView recyclerView;
    private BaseMvpFragment dialogFragment;

    public GiftsAdapter(Context context, RecyclerView recyclerView, BaseMvpFragment dialogFragment) {
        super(context);
        this.recyclerView = recyclerView;
        this.dialogFragment = dialogFragment;
    }

    public GiftInfo getSelectItemObj() {
        // Guards against a stored index that is past the data, for example after the list shrinks:
        // with 3 items and selectPosition 5, the method returns null instead of reading out of
        // range.
        if(super.getItemCount() > selectPosition) {
            return super.getItemObj(selectPosition);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gifts_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftInfo giftInfo = super.getItemObj(position);
        holder.nameTv.setText(giftInfo.getName());
        holder.itemView.setSelected(position == selectPosition);
        // A count of zero or less shows the coin price with the coin icon, while a positive count
        // such as 3 shows "x 3" with no icon. Both branches set the drawable because recycled
        // holders keep whatever the previous row set.
        if (giftInfo.getCount() <= 0) {
            holder.coinNumTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.videochat_list_coins, 0, 0, 0);
            holder.coinNumTv.setText(String.valueOf(giftInfo.getCoins()));
        } else {
            holder.coinNumTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            holder.coinNumTv.setText("x " + giftInfo.getCount());
        }
        // A rebate of 0 hides the badge; any other value is shown with the suffix, so 20 becomes
        // "20%off".
        if (giftInfo.getRebate() == 0) {
            holder.discountTv.setVisibility(View.GONE);
        } else {
            holder.discountTv.setVisibility(View.VISIBLE);
            holder.discountTv.setText(giftInfo.getRebate() + "%off");
        }
        holder.svipExclusiveIv.setVisibility(giftInfo.isSvipExclusive() ? View.VISIBLE : View.GONE);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_gift_default_small).transform(new CenterCrop());
        Glide.with(App.mContext).load(giftInfo.getIconUrl(100)).apply(options).into(holder.iconIv);
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The previous row may be off screen, in which case no holder is returned and only
                // the notifyItemChanged call below refreshes it when it is rebound.
                RecyclerView.ViewHolder preVH = recyclerView.findViewHolderForLayoutPosition(selectPosition);
                if(preVH != null) {
                    preVH.itemView.setSelected(false);
                }
                int prePosition = selectPosition;
                selectPosition = position;
                view.setSelected(true);
                // Rebinds the previous row so its selected state matches the new selectPosition,
                // including when it was not found above.
                notifyItemChanged(prePosition);
                if(dialogFragment != null) {
                    dialogFragment.onButtonClick();
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView svipExclusiveIv;
        TextView discountTv;
        TextView coinNumTv;
        ImageView iconIv;
        TextView nameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            svipExclusiveIv = itemView.findViewById(R.id.gift_item_svip_exclusive_iv);
            discountTv = itemView.findViewById(R.id.gift_item_discount_tv);
            coinNumTv = itemView.findViewById(R.id.gift_item_coins_num_tv);
            iconIv = itemView.findViewById(R.id.gifts_item_icon_iv);
            nameTv = itemView.findViewById(R.id.gift_item_name_tv);

        }
    }

}
