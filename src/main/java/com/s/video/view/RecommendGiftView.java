/*
 * A reusable view that shows one discounted gift offer: its icon, a struck-through original price
 * and the current price. Any constructor only inflates recommend_gift_item into itself;
 * initGiftView(GiftInfo) must be called afterwards to fill the texts and wire the buttons. Close
 * hides the view with GONE, and send passes the gift to the listener registered through
 * setOnSendGiftListener, if any.
 */
package com.s.video.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.entity.GiftInfo;
import com.s.video.library.application.App;
import com.s.video.library.listener.NoDoubleClickListener;

public class RecommendGiftView extends RelativeLayout {

    /**
     * May stay null; the send button then does nothing.
     */
    private OnSendGiftListener onSendGiftListener;

    public void setOnSendGiftListener(OnSendGiftListener onSendGiftListener) {
        this.onSendGiftListener = onSendGiftListener;
    }

    public RecommendGiftView(Context context) {
        super(context);
        initGiftView();
    }

    public RecommendGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGiftView();
    }

    public RecommendGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGiftView();
    }

    public RecommendGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initGiftView();
    }


    private void initGiftView() {
        // Inflated with the application context rather than the constructor's context, and
        // attached directly to this RelativeLayout.
        LayoutInflater.from(App.mContext).inflate(R.layout.recommend_gift_item, this);
    }


    /**
     * Binds a single gift; calling it again with another gift replaces the texts, the image
     * request and both click listeners.
     */
    public void initGiftView(final GiftInfo giftInfo) {
        TextView originCoinsView = super.findViewById(R.id.recommend_gift_item_origin_coins_tv);
        TextView nowCoinsView = super.findViewById(R.id.recommend_gift_item_now_coins_tv);
        ImageView iconView = super.findViewById(R.id.recommend_gift_item_icon_iv);
        View closeView = super.findViewById(R.id.recommend_gift_item_close_ib);
        View sendView = super.findViewById(R.id.recommend_gift_item_send_bt);


        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_gift_default_small)
                .transform(new CenterCrop());
        Glide.with(App.mContext)
                .load(giftInfo.getIconUrl(100))
                .apply(options)
                .into(iconView);

        // setFlags replaces every paint flag, so anti-aliasing is set again next to the
        // strike-through.
        originCoinsView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        originCoinsView.setText(String.valueOf(giftInfo.getOriginCoins()));
        nowCoinsView.setText(String.valueOf(giftInfo.getCoins()));

        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Hiding uses GONE, so the view also gives up its space; nothing here makes it
                // visible again.
                RecommendGiftView.this.setVisibility(View.GONE);
            }
        });
        sendView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The listener is read at click time, so one set after initGiftView still receives
                // the gift.
                if (RecommendGiftView.this.onSendGiftListener != null) {
                    RecommendGiftView.this.onSendGiftListener.onSendGift(giftInfo);
                }
            }
        });
    }


    public interface OnSendGiftListener {
        /**
         * 发送礼物
         * @param giftInfo
         */
        void onSendGift(GiftInfo giftInfo);
    }
}
