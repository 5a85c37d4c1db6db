/*
 * Shows a paged list of the user's gifts for the gift type passed in the arguments, and loads the
 * first page as soon as the views are set up. The refresh view requests pages through onRefresh
 * and onLoadMore, and the presenter queries gifts for that type. findDataCallBack then parses each
 * successful page into the list. It also posts a MyGiftCount event carrying the page's total count
 * and the gift type.
 */
package com.s.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.MyGiftAdapter;
import com.s.video.bloomer.R;
import com.s.video.entity.MyGiftInfo;
import com.s.video.entity.PageParam;
import com.s.video.event.MyGiftCount;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.fragment.BaseMvpFragment;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.presenter.MainPresenter;

import java.lang.reflect.Type;

public class GiftFragment extends BaseMvpFragment<IBaseView, MainPresenter>
        implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRefreshView generalRefreshView;
    private GeneralRecyclerAdapter baseAdapter;
    private int giftType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gifts, container, false);
    }

    @Override
    protected void initViews(@NonNull View rootView) {
        // Requires arguments to be set; a missing giftType key falls back to 1. The type is given
        // to the adapter and to every gift query.
        giftType = super.getArguments().getInt("giftType", 1);
        generalRefreshView = rootView.findViewById(R.id.general_refresh_content_view);
        baseAdapter = new MyGiftAdapter(App.mContext, giftType);
        generalRefreshView.setBaseAdapter(baseAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        // The first page is requested right here in initViews rather than in a loadData override.
        generalRefreshView.loadData();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * Both callbacks send the same query; only the page number from the refresh view differs.
     */
    @Override
    public void onRefresh(int pageno, int pageSize) {
        mPresenter.findMyGift(new PageParam(pageno, pageSize), giftType);
    }

    @Override
    public void onLoadMore(int pageno, int pageSize) {
        mPresenter.findMyGift(new PageParam(pageno, pageSize), giftType);
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Completes the refresh state before the success check so that failures also stop the
        // indicator.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            Type type = new TypeToken<PageDates<MyGiftInfo>>() {
            }.getType();
            PageDates<MyGiftInfo> pageDates = new Gson().fromJson(result.getData(), type);
            // Posted for every successful page, load-more pages included. Each event carries the
            // total count from the reply together with the gift type.
            EventBusManager.Instance().post(new MyGiftCount(pageDates.getTotalCount(), giftType));
            generalRefreshView.setRecyclerData(pageDates);
        }
    }
}
