/*
 * Shows a lucky-spin prompt whose content is chosen from the TurntableOwnerInfo in the fragment
 * arguments: either a gift image with the award text, or a spinning turntable with the draws-left
 * text. The hasAwardsFlag argument decides which of the two wins when the user has both awards and
 * draws. The chosen page address is stored as the confirm view's tag, and the click listener later
 * reads it back. A confirm click with an address logs analytics keyed by eventName and opens the
 * turntable web view. Both buttons then dismiss the dialog and notify the optional listener.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.entity.TurntableOwnerInfo;
import com.s.video.library.application.App;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AlertLotteryDialog extends DialogFragment {

    /**
     * These views are looked up in onActivityCreated before the content helpers run, because the
     * helpers tag confirmView.
     */
    private View confirmView, cancelView;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Stays false when no arguments are given, so remaining draws take precedence by default.
     */
    private boolean hasAwardsFlag = false;
    /**
     * Both content helpers dereference this without a null check, so the arguments must carry
     * ownerInfo.
     */
    private TurntableOwnerInfo ownerInfo;
    /**
     * Selects which analytics events fire; when it is empty, no exposure or click_go event is
     * sent.
     */
    private String eventName;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_lottery, container, false);
        Objects.requireNonNull(super.getDialog()).getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = super.getArguments();
        View view = super.getView();
        assert view != null;

        if (args != null) {
            hasAwardsFlag = args.getBoolean("hasAwardsFlag", false);
            ownerInfo = (TurntableOwnerInfo) args.getSerializable("ownerInfo");
            eventName = args.getString("eventName");
            // The exposure event uses eventName itself as the event name, with action
            // page_exposure.
            if (!StringUtils.isEmpty(eventName)) {
                pageExposureEvent(eventName, "page_exposure");
            }
        }
        TextView contentTv = view.findViewById(R.id.dialog_alert_lottery_content_tv);
        confirmView = view.findViewById(R.id.dialog_alert_lottery_confirm_ib);
        cancelView = view.findViewById(R.id.dialog_alert_lottery_close_ib);

        // Example: with isHasAwards true and getLotteryNum 3, a true flag shows the gift screen
        // and a false flag shows the spinning turntable.
        if (hasAwardsFlag) {
            hasAwardsLotteryNum(ownerInfo, view, contentTv);
        } else {
            lotteryNumHasAwards(ownerInfo, view, contentTv);
        }

        initListener();
    }


    /**
     * Records which entry point led to the lucky-spin page, under the key entrance.
     */
    private void clickLuckySpinPageEvent(String eventName) {
        Map<String, Object> args = new HashMap<>();
        args.put("entrance", eventName);
        Tools.statisticsEvent("LuckySpin_Page", args);
    }


    private void pageExposureEvent(String eventName, String action) {
        Map<String, Object> args = new HashMap<>();
        args.put("action", action);
        Tools.statisticsEvent(eventName, args);
    }

    /**
     * Has the same shape as pageExposureEvent; only the action value passed in differs.
     */
    private void clickGoEvent(String eventName, String action) {
        Map<String, Object> args = new HashMap<>();
        args.put("action", action);
        Tools.statisticsEvent(eventName, args);
    }

    // Awards take precedence over remaining lottery draws
    private void hasAwardsLotteryNum(TurntableOwnerInfo turntableOwnerInfo, View view, TextView contentTv) {
        // For awards, every child of the content layout is hidden except the rotate image, which
        // is switched to the gift icon.
        if (turntableOwnerInfo.isHasAwards()) {
            ViewGroup imgGroup = view.findViewById(R.id.dialog_alert_lottery_content_layout);
            int viewCount = imgGroup.getChildCount();
            for (int index = 0; index < viewCount; index++) {
                View child = imgGroup.getChildAt(index);
                if (child.getId() == R.id.dialog_alert_lottery_rotate_iv) {
                    ((ImageView) child).setImageResource(R.mipmap.icon_turntable_gift);
                } else {
                    child.setVisibility(View.GONE);
                }
            }
            // The award variant of the page address adds a pageType parameter.
            confirmView.setTag("http://www.campaign-site.example/activity/bloomer_mobile/trun?pageType=2");
            contentTv.setText(R.string.lab_lottery_title4);
        } else {
            // If there are neither awards nor draws, the tag and text stay at their layout
            // defaults, so a confirm click only dismisses.
            if (turntableOwnerInfo.getLotteryNum() > 0) {
                confirmView.setTag("http://www.campaign-site.example/activity/bloomer_mobile/trun");
                contentTv.setText(R.string.lab_lottery_title3);
                // The turntable animation runs only in the draws case; the gift case leaves the
                // image static.
                view.findViewById(R.id.dialog_alert_lottery_rotate_iv).startAnimation(AnimationUtils.loadAnimation(App.mContext, R.anim.anim_turntable));
            }
        }
    }

    // Remaining lottery draws take precedence over awards
    private void lotteryNumHasAwards(TurntableOwnerInfo turntableOwnerInfo, View view, TextView contentTv) {
        // This mirrors hasAwardsLotteryNum with the two checks in the opposite order; both
        // branches set the same tags and text.
        if (turntableOwnerInfo.getLotteryNum() > 0) {
            confirmView.setTag("http://www.campaign-site.example/activity/bloomer_mobile/trun");
            contentTv.setText(R.string.lab_lottery_title3);
            view.findViewById(R.id.dialog_alert_lottery_rotate_iv).startAnimation(AnimationUtils.loadAnimation(App.mContext, R.anim.anim_turntable));
        } else {
            if (turntableOwnerInfo.isHasAwards()) {
                ViewGroup imgGroup = view.findViewById(R.id.dialog_alert_lottery_content_layout);
                int viewCount = imgGroup.getChildCount();
                for (int index = 0; index < viewCount; index++) {
                    View child = imgGroup.getChildAt(index);
                    if (child.getId() == R.id.dialog_alert_lottery_rotate_iv) {
                        ((ImageView) child).setImageResource(R.mipmap.icon_turntable_gift);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
                confirmView.setTag("http://www.campaign-site.example/activity/bloomer_mobile/trun?pageType=2");
                contentTv.setText(R.string.lab_lottery_title4);
            }
        }
    }


    private void initListener() {
        // Both buttons share one listener class, which tells them apart by view id.
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.dialog_alert_lottery_confirm_ib) {
                // The tag is unset when neither awards nor draws were present.
                String url = (String) v.getTag();
                if (!StringUtils.isEmpty(url)) {
                    // Three known event names map to entrance values for the LuckySpin_Page event;
                    // any other name logs no entrance event.
                    if ("Push_Call_Luckyspin_Guide_Interactiv".equals(eventName)) {
                        clickLuckySpinPageEvent("push_call");
                    }
                    if ("Home_Coins_Return_Guide_Interactiv".equals(eventName)) {
                        clickLuckySpinPageEvent("home_coins_return");
                    }
                    if ("Recharge_Success_Luckyspin_Guide_Interactiv".equals(eventName)) {
                        clickLuckySpinPageEvent("recharge_success");
                    }
                    // The web page is titled with the lab_lucky_spin string, whichever address
                    // variant was tagged.
                    WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_lucky_spin), url);
                    if (!StringUtils.isEmpty(eventName)) {
                        clickGoEvent(eventName, "click_go");
                    }
                    Tools.startTurntableWebView(webInfo);
                }
            }
            // Here the dialog is dismissed before the callback runs, and onConfirmClick fires for
            // the close button too.
            dismissAllowingStateLoss();
            if (onButtonClickListener != null) {
                onButtonClickListener.onConfirmClick();
            }
        }
    }


    public interface OnButtonClickListener {
        void onConfirmClick();
    }

}
