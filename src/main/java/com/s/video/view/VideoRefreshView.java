/*
 * Wraps a vertically paging RecyclerView with a loading animation, a placeholder for empty or
 * failed loads, four random avatar images and a button that opens DiscoverNewActivity. A host
 * calls setBaseAdapter, then initAppRecyclerView, registers a LoadingListener and calls loadData.
 * The listener fetches the data, and the host reports back through refreshComplete and
 * setRecyclerData. The adapter's item count is the shared state that decides whether a refresh
 * starts and whether the placeholder appears. setLoadingType is the one place that switches
 * between the animation, the placeholder and neither.
 */
package com.s.video.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.DiscoverNewActivity;
import com.s.video.bloomer.R;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;
import com.s.video.utils.ViewPagerLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class VideoRefreshView extends RelativeLayout {

    protected  RecyclerView appRecyclerView;
    private View discoverView;
    private View defaultView;
    private LoadingListener loadingListener;
    private GeneralRecyclerAdapter baseAdapter;
    private LottieAnimationView lottieView;
    private ViewPagerLayoutManager layoutManager;

    public VideoRefreshView(Context context) {
        super(context);
    }

    public VideoRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
    }

    public VideoRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context,attrs);
    }

    public VideoRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context,attrs);
    }

    /**
     * 初始化Views
     */
    public void initViews(Context context, AttributeSet attrs) {
        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, which is why the lookups below can search this view.
        LayoutInflater.from(context).inflate(R.layout.video_refresh_view, this, true);
        appRecyclerView = super.findViewById(R.id.video_refresh_recycler_view);
        discoverView = super.findViewById(R.id.video_refresh_view_discover_bt);
        defaultView = super.findViewById(R.id.video_refresh_default_view);
        lottieView = super.findViewById(R.id.video_refresh_loading_view);
        // Null falls through to the last branch of setLoadingType, so the view starts with both
        // the animation and the placeholder hidden.
        setLoadingType(null);
        initImageView();
        initListener();
    }

    /**
     * Fills avatar slots video_refresh_view_1_iv to video_refresh_view_4_iv, found by resource
     * name, each loaded from a 200 by 200 resize URL, center-cropped and rounded with a 30 px
     * radius.
     */
    private void initImageView() {
        String[] previewImage = UIHelper.getStringArray(R.array.preview_woman_avatar_urls);
        List<String> randomUrls = findRandomUrlData(previewImage);
        for (int i = 0; i < randomUrls.size(); i++) {
            String imageUrl = randomUrls.get(i);
            CenterCrop centerCrop = new CenterCrop();
            RoundedCorners roundedCorners = new RoundedCorners(30);
            ImageView avatarImageView = super.findViewById(Tools.getResourceIdIDByName("video_refresh_view_" + (i + 1) + "_iv"));
            RequestOptions headRequestOptions = new RequestOptions().placeholder(R.mipmap.female_head_default_videoshortnone).transform(centerCrop, roundedCorners);
            Glide.with(App.mContext).load(getCropUrl(imageUrl, 200)).apply(headRequestOptions).into(avatarImageView);
        }
    }

    /**
     * Draws random indices until the set holds four distinct URLs, so the array needs at least
     * four distinct entries for the loop to end; a repeated draw is absorbed by the set. The list
     * order follows HashSet iteration, not the order of the draws.
     */
    private ArrayList<String> findRandomUrlData(String[] previewImage) {
        Random random = new Random();
        int count = previewImage.length;
        Set<String> tempSet = new HashSet<>();
        ArrayList<String> list = new ArrayList<>();
        while (tempSet.size() < 4) {
            tempSet.add(previewImage[random.nextInt(count)]);
        }
        list.addAll(tempSet);
        return list;
    }

    /**
     * Appends a fixed-size resize query; for url "a.jpg" and size 200 it returns
     * "a.jpg?x-oss-process=image/resize,m_fixed,h_200,w_200".
     */
    private String getCropUrl(String url, int size) {
        return url + "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size;
    }

    public RecyclerView getAppRecyclerView() {
        return appRecyclerView;
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        discoverView.setOnClickListener(new ClickListener());
    }

    /**
     * 刷新监听器
     */
    public interface LoadingListener {
        void onRefresh();
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setBaseAdapter(GeneralRecyclerAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    public GeneralRecyclerAdapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * Binds whichever adapter is held at call time, so setBaseAdapter must come first; a later
     * setBaseAdapter changes dataCount and setRecyclerData but not what the RecyclerView shows.
     * getLayoutManager returns null until this runs.
     */
    public void initAppRecyclerView() {

        layoutManager = new ViewPagerLayoutManager(App.mContext, OrientationHelper.VERTICAL);
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setAdapter(baseAdapter);
    }

    public ViewPagerLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * 1.请求数据
     */
    public void loadData() {
        //数据源如果为空时需要加载
        if(dataCount() == 0 && lottieView.isAnimating() == false){
            // The isAnimating check stops a second onRefresh while an earlier request still shows
            // the animation; if the adapter already has items, nothing happens at all.
            if (loadingListener != null) {
                loadingListener.onRefresh();
            }
            //显示加载动画
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
        }
    }

    /**
     * Get the data source length
     */
    private int dataCount(){
        // A missing adapter counts as zero items, so loadData can still trigger a refresh before
        // setBaseAdapter.
        return baseAdapter == null ? 0 : baseAdapter.getItemCount();
    }


    /**
     * Failed and empty give the same result: the placeholder is shown and the animation is stopped
     * and hidden.
     */
    enum RefreshEnum{
        Loading, Failed, empty
    }

    /**
     *  2.设置加载状态
     * @param refreshType RefreshEnumt对象
     */
    private void setLoadingType(RefreshEnum refreshType) {
        //播放加载动画
        if(refreshType == RefreshEnum.Loading){
            lottieView.playAnimation();
            defaultView.setVisibility(View.GONE);
            lottieView.setVisibility(View.VISIBLE);
        } else if(refreshType == RefreshEnum.Failed){
            //影藏加载动画
            lottieView.cancelAnimation();
            defaultView.setVisibility(View.VISIBLE);
            lottieView.setVisibility(View.GONE);
        } else if(refreshType == RefreshEnum.empty){
            //影藏加载动画
            lottieView.cancelAnimation();
            defaultView.setVisibility(View.VISIBLE);
            lottieView.setVisibility(View.GONE);
        } else {
            //影藏加载动画
            lottieView.cancelAnimation();
            // Null and any value not matched above end here, with both views hidden.
            defaultView.setVisibility(View.GONE);
            lottieView.setVisibility(View.GONE);
        }
    }

    /**
     * 3.设置刷新结果（刷新失败动画）
     */
    public void refreshComplete(Result result) {
        // Success needs both the flag and code 200. On failure the placeholder appears only when
        // the list is empty; if items are already shown, the state is left as it is.
        if(result.isSuccess() && result.getCode() == 200){
            setLoadingType(null);
        } else if(dataCount() == 0){
            //显示刷新失败动画
            setLoadingType(RefreshEnum.Failed);
        }
    }

    /**
     * 4.设置数据
     */
    public void setRecyclerData(PageDates<?> data) {
        // Requires setBaseAdapter first. The emptiness check reads the adapter's count after
        // onRefresh, so an empty page shows the placeholder; a non-empty page leaves the current
        // state unchanged.
        baseAdapter.onRefresh(data.getDataList(), false);
        //判断是否为空数据
        if(dataCount() == 0){
            setLoadingType(RefreshEnum.empty);
        }
    }

    /**
     * 5.按钮点击事件监听
     */
    class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if(v.getId() == R.id.video_refresh_view_discover_bt) {
                Intent intent = new Intent(App.mContext, DiscoverNewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            }
        }
    }

}
