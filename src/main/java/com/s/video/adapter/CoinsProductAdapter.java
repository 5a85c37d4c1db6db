/*
 * Builds the rows of the coin product list, each with an icon, coin count, price and an optional
 * header. Limited-time products run a per-product countdown in the header and are deleted from the
 * list when it ends. Their end times and running timers are kept in two maps keyed by product id,
 * so binding the same product again resumes its countdown instead of restarting it. The product
 * "bloomer_coins_ads_10" is an ad reward: its price area is disabled for a cooldown measured from
 * a cached last-show time against downTime. First-charge products open CoinsDoingActivity when the
 * coin count is tapped.
 */
package com.s.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.s.video.bloomer.CoinsDoingActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.ProductOutInfo;
import com.s.video.library.adapter.GeneralAdapter;
import com.s.video.library.application.App;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A traditional listview adapter class
 */
public class CoinsProductAdapter extends GeneralAdapter<ProductOutInfo> {

	/**
	 * This is the cooldown window for the ad product in milliseconds: 180000 ms is 3 minutes.
	 */
	private long downTime = 180000;

	/**
	 * Holds the absolute end time in epoch milliseconds for each limited-time product id, fixed
	 * the first time that product is bound.
	 */
	private final Map<String, Long> saleEndTimes = new HashMap<>();
	/**
	 * Holds at most one running timer per product id, so a rebind can cancel the previous timer
	 * before starting a new one.
	 */
	private final Map<String, CountDownTimer> saleTimers = new HashMap<>();


	public CoinsProductAdapter(Context context,List<ProductOutInfo> list) {
		super(context);
		// The given list is copied into the base adapter's objects at construction.
		objects.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(App.mContext).inflate(R.layout.coins_sale_item, null);

		View originalPriceLayout = view.findViewById(R.id.coins_sale_item_original_price_layout);
		TextView originalPriceTv = view.findViewById(R.id.coins_sale_item_original_price_tv);
		TextView originCoinsTv = view.findViewById(R.id.coins_sale_item_origin_coins_tv);
		TextView headerTv = view.findViewById(R.id.coins_sale_item_header_tv);
		ImageView iconIv = view.findViewById(R.id.coins_sale_item_icon_iv);

		ProductOutInfo productOutInfo = (ProductOutInfo) getItem(position);
		originalPriceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
		int resId = Tools.getResourceMipmapIDByName("recharge_list_" + productOutInfo.getIconName());
		originCoinsTv.setText(String.valueOf(productOutInfo.getOriginCoins()));
		originalPriceTv.setText(productOutInfo.getOriginalPrice());
		// Tags the row with its product id so code holding the view can tell which product it
		// shows.
		view.setTag(productOutInfo.getProductId());
		originCoinsTv.setTextColor(Color.WHITE);
		originCoinsTv.setOnClickListener(null);
		originalPriceLayout.setEnabled(true);
		//TODO 处理限时促销
		if(productOutInfo.isLimitTimeFlag()) {
			//限时优惠
			headerTv.setVisibility(View.VISIBLE);
			// The header is made visible first; checkLimitTimeSale hides it again when the minute
			// count is not positive.
			checkLimitTimeSale(productOutInfo,view);
		} else if(!StringUtils.isEmpty(productOutInfo.getTag())) {
			headerTv.setText(productOutInfo.getTag());
			headerTv.setVisibility(View.VISIBLE);
		} else {
			headerTv.setVisibility(View.GONE);
		}
		// For example, 100 coins with a 20 bonus renders as "100+20" with "+20" in orange; for
		// first-charge products this text is replaced further below.
		if(productOutInfo.getPromotionCoins() > 0) {
			String htmlStr = productOutInfo.getOriginCoins()+"<font color='#FA7226'>"+"+"
					+productOutInfo.getPromotionCoins()+"</font>";
			originCoinsTv.setText(Html.fromHtml(htmlStr));
		}

		iconIv.setImageResource(resId == 0 ? R.mipmap.recharge_list_6 : resId);
//		TODO 处理视频超值特惠时间
		if("bloomer_coins_ads_10".equals(productOutInfo.getProductId())) {
			checkAdsProductFreezeTime(productOutInfo,originalPriceLayout,originalPriceTv);
		} else {
			if(productOutInfo.isFirstChargeFlag()) {
				originCoinsTv.setText(Html.fromHtml(UIHelper.getString(
						R.string.lab_value_value,productOutInfo.getOriginCoins())));
				originCoinsTv.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						Intent intent = new Intent(App.mContext,CoinsDoingActivity.class);
						intent.putExtra("productOutInfo", productOutInfo);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
						// the application context, not from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.mContext.startActivity(intent);
					}
				});
			}
		}

		return view;
	}

	/**
	 * 检查限时优惠促销商品
	 * @param item
	 * @param view
	 */
	private void checkLimitTimeSale(ProductOutInfo item, View view) {
		if(item == null || view == null) {
			return;
		}
		TextView headerTv = view.findViewById(R.id.coins_sale_item_header_tv);
		if(item.getMinuteCount() > 0) {
			downTimeMinuteSale(item,headerTv);
		} else {
			headerTv.setVisibility(View.GONE);
		}
	}
	//处理1次的优惠商品
	private void downTimeMinuteSale(ProductOutInfo item, TextView headerTv) {
		String id = item.getProductId();
		// Cancels the timer left from an earlier bind of the same id, so only one timer updates
		// the header.
		CountDownTimer oldTimer = saleTimers.remove(id);
		if(oldTimer != null) {
			oldTimer.cancel();
		}
		// For example, with 5 minutes first bound at time T, the end is T+300000; a rebind two
		// minutes later gives a duration of 180000, and an end already passed gives 0.
		Long endTime = saleEndTimes.get(id);
		if(endTime == null) {
			endTime = System.currentTimeMillis() + item.getMinuteCount() * 60 * 1000;
			saleEndTimes.put(id, endTime);
		}
		long duration = Math.max(0, endTime - System.currentTimeMillis());
		CountDownTimer downTimer = new CountDownTimer(duration, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The remaining milliseconds are converted to whole seconds before formatting.
				headerTv.setText(Tools.formatDateTime(millisUntilFinished/1000));
			}

			@Override
			public void onFinish() {
				//倒计时结束，商品失效后删除
				saleTimers.remove(id);
				saleEndTimes.remove(id);
				delete(item);
			}
		};
		saleTimers.put(id, downTimer);
		downTimer.start();
	}


	/**
	 * 检查看视频获得赠送的商品
	 * @param item
	 * @param priceLayout
	 * @param originalPriceTv
	 */
	private void checkAdsProductFreezeTime(ProductOutInfo item, View priceLayout,
										   TextView originalPriceTv) {
		if(item == null || originalPriceTv == null) {
			return ;
		}
		// Once every ad has been watched, the price area stays disabled and shows "Continue
		// tomorrow" in grey.
		if(item.getCompleteCount() < item.getTotalAdsCount()) {
			//暂时没有看完所有视频
			long freezeTime = getAdsReadyTime();
			// A value of 0 means no cooldown is active, so the product can be claimed right away.
			if(freezeTime == 0) {
				priceLayout.setEnabled(true);
				originalPriceTv.setText("Free");
				priceLayout.setBackgroundResource(R.drawable.android_1f1821_ripple_circle_style);
			} else {
				priceLayout.setEnabled(false);
				// freezeTime is the time elapsed since the last ad, so the countdown runs for what
				// is left of the window: an ad shown 60000 ms ago leaves 120000 ms.
				downTimeVideoAd(freezeTime,priceLayout,originalPriceTv);
				priceLayout.setBackgroundResource(R.drawable.android_1f1821_ripple_circle_style);
			}
		} else {
			//已经看完
			priceLayout.setEnabled(false);
			priceLayout.setBackgroundResource(0);
			originalPriceTv.setText("Continue tomorrow");
			originalPriceTv.setTextColor(Color.parseColor("#80A2A2A2"));
		}
	}

	private void downTimeVideoAd(long freezeTime, View view, TextView textView) {
		long duration = downTime - freezeTime;
		CountDownTimer countDownTimer = new CountDownTimer(duration,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				textView.setText(Tools.formatDateTime(millisUntilFinished/1000));
			}

			@Override
			public void onFinish() {
				// When the countdown ends, the price area is enabled again and shows "Free".
				view.setEnabled(true);
				textView.setText("Free");
				view.setBackgroundResource(R.drawable.android_1f1821_ripple_circle_style);
			}
		};
		countDownTimer.start();
	}

	/**
	 * 检查是否可以观看视频
	 * @return
	 */
	private long getAdsReadyTime() {
		long lastTime = 0;
		String keyStr = "lastAdsProductShowTime";
		String key = Tools.getCacheKey(keyStr);
		// Reads the cached time of the last ad show, stored under a cache key derived from
		// "lastAdsProductShowTime".
		lastTime = Tools.getLongData(key);
		long currentTime = System.currentTimeMillis();
		long dValue = currentTime - lastTime;
		// Only an elapsed time strictly between 0 and downTime counts as an active cooldown; a
		// stored time more than 3 minutes back, or one in the future, yields 0.
		if(dValue > 0 && dValue < downTime) {
			lastTime = dValue;
		} else {
			lastTime = 0;
		}
		return lastTime;
	}

	/**
	 * Exposes the cooldown window so callers can use the same 3-minute value.
	 */
	public long getDownTime() {
		return downTime;
	}
}
