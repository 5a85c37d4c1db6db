/*
 * A gender filter dialog with a close button and a confirm button, which reports its outcome
 * through an optional OnOperateListener. Confirm asks MainPresenter to apply a video filter, and
 * every presenter reply comes back through findDataCallBack, which branches on the result's code
 * and tag. A reply with code 20001 either opens the coins screen directly or first requests the
 * product list. That list reply arrives in the same callback and opens a purchase screen for one
 * chosen product. A successful filter reply reports gender 1 to the listener and closes the
 * dialog.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.lang.reflect.Type;
import java.util.List;

public class GenderFilterDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView
{
    /**
     * Optional callback; may stay null, so every use below checks it first.
     */
    private OnOperateListener onOperateListener;

    public GenderFilterDialog()
    {
    }

    public void setOnOperateListener(OnOperateListener onOperateListener)
    {
        this.onOperateListener = onOperateListener;
    }

    @Override
    public MainPresenter createPresenter()
    {
        return new MainPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 0 is DialogFragment.STYLE_NORMAL, so the look comes only from the given theme.
        setStyle(0, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_gender_filter, container, false);
        // Color 0 is fully transparent, so only the inflated layout's own background shows; this
        // assumes the fragment is shown as a dialog, since getDialog() is used unchecked.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView; both buttons share ClickListener,
        // which tells them apart by view id.
        View view = getView();
        View confirmView = view.findViewById(R.id.dialog_gender_filter_confirm_view);
        view.findViewById(R.id.dialog_gender_filter_close_view).setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener
    {
        @Override
        public void onNoDoubleClick(View view)
        {
            if(view.getId() == R.id.dialog_gender_filter_close_view)
            {
                if(onOperateListener != null)
                    onOperateListener.cancel();

                dismissAllowingStateLoss();
            }
            else if(view.getId() == R.id.dialog_gender_filter_confirm_view)
            {
                String lab = UIHelper.getString(R.string.lab_female);
                // Confirm always sends filter value 1 with the female label; the dialog stays open
                // until findDataCallBack handles the reply.
                mPresenter.videoFilter(1, lab, true);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object mDataInfo)
    {
        // A reply counts as failed unless isSuccess() is true and the code is exactly 200.
        if(!result.isSuccess() || result.getCode() != 200)
        {
            if(result.getCode() == 20001)
            {
                boolean showFirstGiftPack = Tools.getBooleanData(Tools.getCacheKey("showFirstGiftPack"), false);
                boolean showLimitSaleGiftPack = Tools.getBooleanData(Tools.getCacheKey("showLimitSaleGiftPack"), false);
                // The coins screen opens directly only when both cached flags are true; otherwise
                // the product list is requested, and its reply re-enters this method tagged
                // findProductInfos.
                if(showFirstGiftPack && showLimitSaleGiftPack)
                {
                    Bundle data = new Bundle();
                    data.putString("entrance", "match_select_gender");
                    Tools.startPlayCoinsActivity(data);
                }
                else
                    mPresenter.findProductInfos(true);
            }
            else
                UIHelper.showToast(result, R.string.network_request_failed);
            return;
        }

        if("findProductInfos".equals(result.getTag()))
        {
            Type type = new TypeToken<List<ProductOutInfo>>() {}.getType();
            List<ProductOutInfo> productOutInfos = new Gson().fromJson(result.getData(), type);
            ProductOutInfo productOutInfo = null;
            // The loop stops at the first product with a first-charge flag, a limit-time flag or
            // that exact id; with no match it ends holding the last element (three unflagged items
            // leave the third), and a null or empty list leaves it null.
            for(int i = 0; productOutInfos != null && i < productOutInfos.size(); i++)
            {
                productOutInfo = productOutInfos.get(i);
                if(productOutInfo.isFirstChargeFlag() || productOutInfo.isLimitTimeFlag() || "bloomer_coins_1000".equals(productOutInfo.getProductId()))
                    break;
            }
            // Only a null or empty product list reaches the else branch, which falls back to the
            // same coins entrance as the cached-flag path.
            if(productOutInfo != null)
            {
                Intent intent = new Intent(App.mContext, CoinsDoingActivity.class);
                intent.putExtra("productOutInfo", productOutInfo);
                intent.putExtra("firstGiftPack", true);
                startActivity(intent);
            }
            else
            {
                Bundle data = new Bundle();
                data.putString("entrance", "match_select_gender");
                Tools.startPlayCoinsActivity(data);
            }
            return;
        }
        // Any other successful reply, such as the videoFilter response, reports gender 1 and
        // closes the dialog.
        if(onOperateListener != null)
            onOperateListener.success(1);
        dismissAllowingStateLoss();
    }

    /**
     * Callbacks to the host: success after the filter call succeeds, cancel when the close button
     * is pressed.
     */
    public interface OnOperateListener
    {
        void success(int gender);

        void cancel();
    }
}
