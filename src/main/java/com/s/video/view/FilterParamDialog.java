/*
 * Builds a single-choice preference picker whose options depend on the "type" argument: 1 lists
 * gender rows and 2 lists regional rows, with the "value" argument preselecting one. Each row gets
 * a click listener from paramCheck that selects it and clears its siblings, so the confirm button
 * can read the label of the one selected row. A confirmed label either goes straight to
 * FilterParamListener and the dialog is dismissed, or, for gendered labels when Tools.isAnchor()
 * is false, goes to MainPresenter.videoFilter. Presenter results land in findDataCallBack, which
 * forwards reply data to the listener or, for code 20001, sends the user toward a product or coins
 * screen.
 */
package com.s.video.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.bloomer.CoinsDoingActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.ProductOutInfo;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own IBaseView, so results from MainPresenter are delivered back to this fragment
 * through findDataCallBack.
 */
public class FilterParamDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    /**
     * Receives either the chosen label text or a presenter reply turned into a string, and the
     * dialog dismisses itself right after each call.
     */
    public interface FilterParamListener {
        void filterParam(String data);
    }

    /**
     * Optional. When null, a gender label accepted under Tools.isAnchor() still dismisses the
     * dialog, but "both" and regional choices neither notify anyone nor dismiss.
     */
    private FilterParamListener filterParamListener;

    public void setFilterParamListener(FilterParamListener filterParamListener) {
        this.filterParamListener = filterParamListener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the shared dialog theme
        // to take effect.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_filter_param, container, false);
        // Clears the window background so that only the inflated layout's own shapes are visible.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        String currentData = null;
        int dataType = 1;// 1->gender 2->regional
        // Missing arguments keep the defaults, which are no preselected value and the gender
        // picker.
        Bundle arguments = super.getArguments();
        if (arguments != null) {
            currentData = arguments.getString("value");
            dataType = arguments.getInt("type", 1);
        }
        TextView titleView = view.findViewById(R.id.dialog_filter_param_title_tv);
        View confirmView = view.findViewById(R.id.dialog_filter_param_confirm_view);
        final ViewGroup contentView = view.findViewById(R.id.dialog_filer_param_content_view);

        // Any type other than 1 gets the regional title and icon. Only 2 adds rows, so other types
        // leave the list empty and confirm then does nothing.
        titleView.setText(dataType == 1 ? R.string.lab_gender_preference : R.string.lab_regional_preference);
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(dataType == 1 ? R.mipmap.home_preference_gender_title : R.mipmap.home_preference_regional_title, 0, 0, 0);

        if (dataType == 1)
            initGenderView(currentData, contentView);
        else if (dataType == 2)
            initAreaView(currentData, contentView);

        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Acts only on the first selected row. paramCheck keeps at most one row selected,
                // and the break after the branches stops the loop in every case.
                for (int i = 0; i < contentView.getChildCount(); i++) {
                    View childView = contentView.getChildAt(i);
                    if (!childView.isSelected()) continue;
                    TextView nameView = childView.findViewById(R.id.filter_param_item_name_tv);
                    String data = nameView.getText().toString();
                    // Labels are matched against localized strings, so the male→2, female→1,
                    // goddess→3 codes sent to videoFilter follow the displayed text, not a stored
                    // id.
                    if (UIHelper.getString(R.string.lab_male).equals(data)) {
                        // When Tools.isAnchor() is true, the label skips the presenter and goes
                        // straight to the listener.
                        if (Tools.isAnchor()) {
                            if (filterParamListener != null)
                                filterParamListener.filterParam(data);
                            dismissAllowingStateLoss();
                        } else {
                            // The dialog stays open here and closes only if findDataCallBack later
                            // forwards data to the listener.
                            mPresenter.videoFilter(2, data, true);
                        }
                    } else if (UIHelper.getString(R.string.lab_female).equals(data)) {
                        if (Tools.isAnchor()) {
                            if (filterParamListener != null)
                                filterParamListener.filterParam(data);
                            dismissAllowingStateLoss();
                        } else {
                            mPresenter.videoFilter(1, data, true);
                        }
                    } else if (UIHelper.getString(R.string.lab_goddess).equals(data)) {
                        if (Tools.isAnchor()) {
                            if (filterParamListener != null)
                                filterParamListener.filterParam(data);
                            dismissAllowingStateLoss();
                        } else {
                            mPresenter.videoFilter(3, data, true);
                        }
                    } else if (filterParamListener != null) {
                        filterParamListener.filterParam(data);
                        dismissAllowingStateLoss();
                    }
                    break;
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initGenderView(String currentData, final ViewGroup contentView) {
        // Inflated without a parent, so the item's root layout attributes are not applied, and
        // addView gives the row default layout params.
        View bothParamView = LayoutInflater.from(App.mContext).inflate(R.layout.filter_gender_item, null);
        TextView bothNameView = bothParamView.findViewById(R.id.filter_param_item_name_tv);
        TextView bothCoinsView = bothParamView.findViewById(R.id.filter_gender_item_coins_view);
        bothNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_preference_gender_both, 0, 0, 0);
        bothNameView.setText(R.string.lab_both);
        contentView.addView(bothParamView);
        // The coins badge is always hidden for "both", while the female and male badges are hidden
        // only when Tools.isAnchor() is true.
        bothCoinsView.setVisibility(View.GONE);
        paramCheck(bothParamView, contentView);

        View femaleParamView = LayoutInflater.from(App.mContext).inflate(R.layout.filter_gender_item, null);
        TextView femaleNameView = femaleParamView.findViewById(R.id.filter_param_item_name_tv);
        TextView femaleCoinsView = femaleParamView.findViewById(R.id.filter_gender_item_coins_view);
        femaleNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_preference_gender_female, 0, 0, 0);
        femaleNameView.setText(R.string.lab_female);
        contentView.addView(femaleParamView);
        paramCheck(femaleParamView, contentView);
        if (Tools.isAnchor())
            femaleCoinsView.setVisibility(View.GONE);

        View maleParamView = LayoutInflater.from(App.mContext).inflate(R.layout.filter_gender_item, null);
        TextView maleNameView = maleParamView.findViewById(R.id.filter_param_item_name_tv);
        TextView maleCoinsView = maleParamView.findViewById(R.id.filter_gender_item_coins_view);
        maleNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_preference_gender_male, 0, 0, 0);
        maleNameView.setText(R.string.lab_male);
        contentView.addView(maleParamView);
        paramCheck(maleParamView, contentView);
        if (Tools.isAnchor())
            maleCoinsView.setVisibility(View.GONE);

        // Preselects the row matching currentData. A null value, or any other text such as a
        // regional label, falls back to "both".
        View defaultView;
        if (UIHelper.getString(R.string.lab_male).equals(currentData)) {
            defaultView = maleParamView;
        } else if (UIHelper.getString(R.string.lab_female).equals(currentData)) {
            defaultView = femaleParamView;
        } else {
            defaultView = bothParamView;
        }
        defaultView.setSelected(true);
    }

    /**
     * Makes a row exclusive: a click selects that row and deselects every other child of
     * contentView, comparing views by reference.
     */
    private void paramCheck(final View paramView, final ViewGroup contentView) {
        paramView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                for (int i = 0; i < contentView.getChildCount(); i++) {
                    View childView = contentView.getChildAt(i);
                    childView.setSelected(paramView == childView);
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initAreaView(String currentData, final ViewGroup contentView) {
        View globalParamView = LayoutInflater.from(App.mContext).inflate(R.layout.filter_area_item, null);
        TextView globalNameView = globalParamView.findViewById(R.id.filter_param_item_name_tv);
        globalNameView.setText(R.string.lab_global);
        contentView.addView(globalParamView);
        paramCheck("regional", globalParamView, false, contentView);

        View localParamView = LayoutInflater.from(App.mContext).inflate(R.layout.filter_area_item, null);
        TextView localNameView = localParamView.findViewById(R.id.filter_param_item_name_tv);
        localNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.buyvip_mark, 0);
        localNameView.setText(R.string.lab_local);
        contentView.addView(localParamView);
        paramCheck("regional", localParamView, true, contentView);

        // Local is preselected unless currentData equals the global label. So a null or unmatched
        // value shows local selected, even for a user who could not pick it by tapping.
        if (UIHelper.getString(R.string.lab_global).equals(currentData)) {
            globalParamView.setSelected(true);
        } else {
            localParamView.setSelected(true);
        }
    }

    /**
     * On a VIP-guarded row, a tap by a user whose vipState is neither 1 nor 2 opens the VIP screen
     * with the local_region_preference entrance and leaves the selection unchanged. Otherwise the
     * tap behaves like the two-argument paramCheck.
     */
    private void paramCheck(String paramName, final View paramView, final boolean isVipPrivilege, final ViewGroup contentView) {
        paramView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int vipState = AppUserManager.Instance().vipState();
                if (isVipPrivilege && vipState != 1 && vipState != 2) {
                    Map<String, String> map = new HashMap<>();
                    map.put("entrance", "local_region_preference");
                    Tools.startPlayVipActivity(0, map);
                } else {
                    for (int i = 0; i < contentView.getChildCount(); i++) {
                        View childView = contentView.getChildAt(i);
                        childView.setSelected(paramView == childView);
                    }
                }
            }
        });
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        if (result.isSuccess() && result.getCode() == 200) {
            // A product-list reply is parsed from JSON, and the first product with the
            // first-charge flag, the limit-time flag or the bloomer_coins_1000 id is passed to
            // CoinsDoingActivity as a first gift pack.
            if ("findProductInfos".equals(result.getTag())) {
                Type type = new TypeToken<List<ProductOutInfo>>() {
                }.getType();
                List<ProductOutInfo> viewDataList = new Gson().fromJson(result.getData(), type);
                // Falls back to the last product when none is flagged
                ProductOutInfo productOutInfo = null;
                for (int i = 0; i < viewDataList.size(); i++) {
                    productOutInfo = viewDataList.get(i);
                    if (productOutInfo.isFirstChargeFlag() || productOutInfo.isLimitTimeFlag()
                            || "bloomer_coins_1000".equals(productOutInfo.getProductId())) {
                        break;
                    }
                }
                // An empty list leaves productOutInfo null, so the general coins screen opens
                // instead.
                if (productOutInfo != null) {
                    Intent intent = new Intent(App.mContext, CoinsDoingActivity.class);
                    intent.putExtra("productOutInfo", productOutInfo);
                    intent.putExtra("firstGiftPack", true);
                    super.startActivity(intent);
                } else {
                    Bundle args = new Bundle();
                    args.putString("entrance", "match_select_gender");
                    Tools.startPlayCoinsActivity(args);
                }
            } else if (filterParamListener != null) {
                filterParamListener.filterParam(data.toString());
                dismissAllowingStateLoss();
            }
        } else if (result.getCode() == 20001) {
            // If both gift-pack flags are cached as true, the coins screen opens directly.
            // Otherwise the product list is requested, and a reply tagged findProductInfos is
            // handled by the branch above.
            boolean showFirstGiftPack = Tools.getBooleanData(Tools.getCacheKey("showFirstGiftPack"), false);
            boolean showLimitSaleGiftPack = Tools.getBooleanData(Tools.getCacheKey("showLimitSaleGiftPack"), false);
            if (showFirstGiftPack && showLimitSaleGiftPack) {
                Bundle args = new Bundle();
                args.putString("entrance", "match_select_gender");
                Tools.startPlayCoinsActivity(args);
            } else mPresenter.findProductInfos(true);
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
