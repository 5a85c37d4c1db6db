/*
 * Builds each row of the product list in the coin purchase dialog: a coin count with an icon drawn
 * below it, the original price, and an optional "+N" promotion tag. Every call inflates a fresh
 * view from the item at that position, so no state carries over between rows.
 */
package com.s.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s.video.bloomer.R;
import com.s.video.entity.ProductOutInfo;
import com.s.video.library.adapter.GeneralAdapter;
import com.s.video.library.application.App;
import com.s.video.utils.Tools;

/**
 * A traditional listview adapter class
 */
public class CoinsPlayDialogAdapter extends GeneralAdapter<ProductOutInfo> {


	public CoinsPlayDialogAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each row starts from the layout's defaults, and with a null
		// parent the root's layout params are not applied.
		View view = LayoutInflater.from(App.mContext).inflate(R.layout.coins_play_item, null);

		TextView promotionCoinsTv = view.findViewById(R.id.coins_play_item_promotion_coins_tv) ;
		TextView originalPriceTv = view.findViewById(R.id.coins_play_item_original_price_tv);
		TextView originCoinsTv = view.findViewById(R.id.coins_play_item_origin_coins_tv);

		ProductOutInfo productOutInfo = (ProductOutInfo) getItem(position);
		view.setBackgroundResource(R.drawable.android_443447_ripple_circle_style);

		// The icon is looked up by name, e.g. icon name "3" gives small_recharge_list_3; a lookup
		// result of 0 means it was not found, and small_recharge_list_6 is used instead.
		int resId = Tools.getResourceMipmapIDByName("small_recharge_list_" + productOutInfo.getIconName());
		originCoinsTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,
				(resId == 0 ? R.mipmap.small_recharge_list_6 : resId));
		originalPriceTv.setText(productOutInfo.getOriginalPrice());
		// The tag shows only for a positive bonus, e.g. 50 gives "+50"; otherwise INVISIBLE keeps
		// its space, so the row layout does not shift.
		if(productOutInfo.getPromotionCoins() > 0) {
			promotionCoinsTv.setBackgroundResource(R.drawable.android_ee4a4a_tag_style);
			promotionCoinsTv.setText("+"+productOutInfo.getPromotionCoins());
			promotionCoinsTv.setVisibility(View.VISIBLE);
		} else {
			promotionCoinsTv.setVisibility(View.INVISIBLE);
			promotionCoinsTv.setBackgroundResource(0);
		}

		// Product ids containing "_vip_" get an "+SVIP" suffix, e.g. 100 coins shows "100+SVIP".
		if(productOutInfo.getProductId().contains("_vip_")) {
			originCoinsTv.setText(productOutInfo.getOriginCoins()+"+SVIP");
		} else {
			originCoinsTv.setText(String.valueOf(productOutInfo.getOriginCoins()));
		}

		return view;
	}

}
