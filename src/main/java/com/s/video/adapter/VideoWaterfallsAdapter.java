/*
 * Feeds a RecyclerView with short-video cards and a fallback card, which is used for any item
 * whose type is not zero. Each video card binds a looping player through a proxied URL, poster and
 * avatar images, name, age and country, a like toggle, and a call or chat button chosen by online
 * state. A like tap goes through LickOperateListener, which flips the flag held in the like view's
 * tag, asks a MainPresenter to store it, and on success may schedule a push-call screen. All
 * listeners of one adapter share callUserSparse, so scheduling at one position blocks scheduling
 * at neighbouring positions. Binding casts the context to AppCompatActivity, and the call button
 * casts it to VideoWaterfallsActivity.
 */
package com.s.video.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.DiscoverNewActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.VideoWaterfallsActivity;
import com.s.video.entity.LikeChooseInfo;
import com.s.video.entity.VideoCommendInfo;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.BaseMvpListener;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.FlowLikeView;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.JzvdStdTikTok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class VideoWaterfallsAdapter extends GeneralRecyclerAdapter<VideoCommendInfo, RecyclerView.ViewHolder> {

    /**
     * Maps adapter positions to the user IDs for which a delayed push-call was already scheduled;
     * the shown code only ever adds entries.
     */
    private  SparseArray<String> callUserSparse = new SparseArray<>();

    public VideoWaterfallsAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type comes from the item's getType via getItemViewType; 0 gets the video layout, and
        // every other value falls through to the empty layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_waterfalls_item, parent, false);
            return new VideoViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_empty_item, parent, false);
        return new EmptyViewHolder(v);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof VideoViewHolder) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) vh;
            final VideoCommendInfo videoCommendInfo = getItemObj(position);
            final BaseUserInfo userInfo = videoCommendInfo.getUserInfo();
            // The player gets the item URL passed through the application's proxy; both forms are
            // logged side by side.
            String url = App.getProxy(App.mContext).getProxyUrl(videoCommendInfo.getUrl());
            UIHelper.log("VideoWaterfallsAdapter:" + videoCommendInfo.getUrl() + "----" + url);
            JZDataSource mJzDataSource = new JZDataSource(url, null);
            // Looping makes the clip restart at its end instead of stopping on the last frame.
            mJzDataSource.looping = true;
            videoViewHolder.contentVg.setTag(userInfo);
            videoViewHolder.stdTikTok.setUp(mJzDataSource, 0);
            videoViewHolder.stdTikTok.posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.andr_shortvideo_bg_default)
                    .centerCrop();
            Glide.with(App.mContext).load(userInfo.getCropUrl(500)).apply(options).into(videoViewHolder.stdTikTok.posterImageView);
            videoViewHolder.nameAgeTv.setText(getNameAge(userInfo.getNickName(), String.valueOf(userInfo.getAge())));
            videoViewHolder.countryTv.setText(userInfo.getCountryName());
            RequestOptions options1 = new RequestOptions().placeholder(R.drawable.svg_man_avatar_nor)
                    .circleCrop();
            Glide.with(App.mContext).load(userInfo.getCropUrl(80))
                    .apply(options1)
                    .into(videoViewHolder.avatarIv);
            // The listener's base class is built from this activity, so the adapter must be
            // created with an AppCompatActivity context.
            AppCompatActivity activity = (AppCompatActivity) mContext;
            // A fresh LikeChooseInfo is made on every bind and stored as the like view's tag; the
            // click listener and the double-tap handler both read the flag from that tag, and
            // findDataCallBack compares against it by identity to detect that the holder was
            // rebound.
            LikeChooseInfo likeChooseInfo = new LikeChooseInfo(userInfo.getUserId(), videoCommendInfo.isLikeFlag());
            videoViewHolder.likeView.setOnClickListener(new LickOperateListener(activity, videoViewHolder.likeView, callUserSparse, position,
                    videoCommendInfo, userInfo));
            videoViewHolder.likeView.setImageResource(videoCommendInfo.isLikeFlag() ? R.mipmap.videochat_like_selected
                    : R.mipmap.videochat_like_nomal);
            videoViewHolder.likeView.setTag(likeChooseInfo);
            // Online users get the call icon, which starts a video call through the hosting
            // activity; offline users get the message icon, which opens a chat with an empty
            // extras map.
            if (videoCommendInfo.isOnlineStatus()) {
                videoViewHolder.operateView.setImageResource(R.mipmap.shortvideo_call);
                videoViewHolder.operateView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        ((VideoWaterfallsActivity) mContext).startVideoCall(userInfo);
                    }
                });
            } else {
                videoViewHolder.operateView.setImageResource(R.mipmap.shortvideo_message);
                videoViewHolder.operateView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        String userId = userInfo.getUserId();
                        String nick = userInfo.getNickName();
                        Tools.startChatActivity(userId, userInfo.getCropUrl(80), nick, new HashMap<String, String>());
                    }
                });
            }

            videoViewHolder.avatarIv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                            .appendPath("UserDetail")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("userId", userInfo.getUserId())
                            .appendQueryParameter("callPath", "13")
                            .appendQueryParameter("entrance", "other")
                            .appendQueryParameter("nickName", userInfo.getNickName());
                    Uri startUp = builder.build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, startUp);
                    // Needed because the activity is started from the application context, which
                    // has no task of its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
            });

            // The same view is captured, so the tap handler reads whatever tag the view holds when
            // the tap happens, not the one set at bind time.
            final ImageView likeView = videoViewHolder.likeView;
            videoViewHolder.stdTikTok.setOnDoubleClickListener(new JzvdStdTikTok.OnDoubleClickListener() {
                @Override
                public void onDoubleClick(MotionEvent event) {
                    int width = UIHelper.getDimensionPixelOffset(R.dimen.item_200);
                    int height = UIHelper.getDimensionPixelOffset(R.dimen.item_200);
                    LikeChooseInfo chooseInfo = (LikeChooseInfo) likeView.getTag();
                    // A double tap only likes and never unlikes: the click is forwarded only while
                    // the flag is false, but the floating heart is shown either way.
                    if (!chooseInfo.isLikeFlag()) {
                        likeView.performClick();
                    }
                    FlowLikeView flowLikeView = new FlowLikeView(App.mContext);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                    // Centres the heart horizontally on the touch and puts the touch point at 70%
                    // of its height; for example, a 200 px box tapped at (300, 400) gets a left
                    // margin of 200 and a top margin of 260, and margins go negative near the top
                    // or left edge.
                    layoutParams.leftMargin = (int) (event.getX() - width / 2d);
                    layoutParams.topMargin = (int) (event.getY() - height * 0.7d);
                    // The heart is given the card's content group and added to it before
                    // addLikeView is called on it.
                    flowLikeView.setContentVg(videoViewHolder.contentVg);
                    flowLikeView.setLayoutParams(layoutParams);
                    videoViewHolder.contentVg.addView(flowLikeView);
                    flowLikeView.addLikeView();
                }
            });
        } else {
            ((EmptyViewHolder) vh).discoverView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent startUp = new Intent(App.mContext, DiscoverNewActivity.class);
                    startUp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(startUp);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type unchanged; onCreateViewHolder reads only whether it equals
        // 0.
        VideoCommendInfo videoCommendInfo = getItemObj(position);
        return videoCommendInfo.getType();
    }

    /**
     * Joins name and age, for example "Anna" and "25" give "Anna, 25"; an empty age or "0" leaves
     * the name alone.
     */
    private String getNameAge(String name, String age) {
        StringBuffer sb = new StringBuffer(name);
        if (!StringUtils.isEmpty(age) && !"0".equals(age)) {
            sb.append(", " + age);
        }
        return sb.toString();
    }

    /**
     * Serves both as the like button's click listener and as the view that receives the
     * presenter's result; each bind creates one, bound to that bind's position, item and user.
     */
    static class LickOperateListener extends BaseMvpListener<IBaseView, MainPresenter> implements IBaseView {

        private ImageView likeView;
        private BaseUserInfo baseUserInfo;
        private int position;
        private VideoCommendInfo videoCommendInfo;
        private SparseArray<String> callUserSparse;

        public LickOperateListener(AppCompatActivity activity, ImageView likeView
                , SparseArray<String> callUserSparse, int position ,VideoCommendInfo videoCommendInfo,final BaseUserInfo baseUserInfo) {
            super(activity);
            this.position = position;
            this.likeView = likeView;
            this.baseUserInfo = baseUserInfo;
            this.callUserSparse = callUserSparse;
            this.videoCommendInfo = videoCommendInfo;
        }

        @Override
        public MainPresenter createPresenter() {
            return new MainPresenter();
        }

        @Override
        public void onNoDoubleClick(View view) {
            // The flag is flipped in place before the request, so the presenter receives the
            // intended new state; a view without a tag ignores the click.
            LikeChooseInfo likeChooseInfo = (LikeChooseInfo) view.getTag();
            if (likeChooseInfo != null) {
                boolean like = !likeChooseInfo.isLikeFlag();
                likeChooseInfo.setLikeFlag(like);
                mPresenter.likeChooseOperate(likeChooseInfo, false);
            }
        }

        @Override
        public void findDataCallBack(Result result, Object obj) {
            // Success needs both isSuccess and code 200; anything else shows a failure toast built
            // from the result.
            if (result.isSuccess() && result.getCode() == 200) {
                LikeChooseInfo chooseInfo = (LikeChooseInfo) obj;
                // The item's flag is updated regardless of the view, so a later rebind of this
                // item shows the new state.
                videoCommendInfo.setLikeFlag(chooseInfo.isLikeFlag());
                // The icon is updated only while the view still holds this exact object; after
                // recycling, the view holds a newer LikeChooseInfo and is left alone.
                if (likeView.getTag() == chooseInfo) {
                    likeView.setImageResource(chooseInfo.isLikeFlag() ? R.mipmap.videochat_like_selected
                            : R.mipmap.videochat_like_nomal);
                    likeView.setTag(chooseInfo);
                }
                UIHelper.showToast(UIHelper.getString(chooseInfo.isLikeFlag() ?
                        R.string.lab_water_liked_her : R.string.lab_water_canceled));
                if (chooseInfo.isLikeFlag()) {
                    BaseUserInfo baseUserInfo = videoCommendInfo.getUserInfo();
                    // Continues only when the liked user's state is 4 and the item is marked
                    // online; otherwise the like ends after the toast.
                    if (!(baseUserInfo.getState() == 4) ||
                            !(videoCommendInfo.isOnlineStatus())) {
                        return;
                    }
                    int position = this.position;
                    // Checks this position and both neighbours; for example, if position 5 is
                    // already recorded, likes at 4, 5 and 6 schedule nothing, while likes at 3 or
                    // 7 still can.
                    String currentUser = callUserSparse.get(position);
                    String preUserId = callUserSparse.get(position - 1);
                    String nextUserId = callUserSparse.get(position + 1);
                    if (!StringUtils.isEmpty(preUserId)
                            || !StringUtils.isEmpty(nextUserId)
                            || !StringUtils.isEmpty(currentUser)) {
                        return;
                    }
                    // The position is recorded before posting, so a second success during the
                    // five-second wait is already blocked.
                    callUserSparse.put(this.position, videoCommendInfo.getUserInfo().getUserId());
                    // The Handler uses the looper of the thread running this callback, and the
                    // task fires after 5000 ms using the user taken from the item.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Builds a PushCall link that carries the user's age, gender, avatar,
                            // country, ID and nickname, plus callPath 106, and opens it in a new
                            // task.
                            Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                                    .appendPath("PushCall")
                                    .appendPath("params".toLowerCase(Locale.US))
                                    .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                                    .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                                    .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                                    .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                                    .appendQueryParameter("callPath", "106")
                                    .appendQueryParameter("userId", baseUserInfo.getUserId())
                                    .appendQueryParameter("nickName", baseUserInfo.getNickName());
                            Uri startUp = builder.build();
                            Intent intent = new Intent(Intent.ACTION_VIEW, startUp);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.mContext.startActivity(intent);
                        }
                    },5 * 1000);
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        private View discoverView;
        private View defaultView;//加载默认展示

        public EmptyViewHolder(@NonNull View view) {
            super(view);
            // The button and default view come from the empty-card layout; the four preview images
            // are filled in separately below.
            discoverView = view.findViewById(R.id.video_refresh_view_discover_bt);
            defaultView = view.findViewById(R.id.video_refresh_default_view);
            initImageView(view);
        }

        private void initImageView(View view) {
            // Picks four preview avatar URLs from the string array resource and loads one into
            // each preview image.
            String[] arrays = UIHelper.getStringArray(R.array.preview_woman_avatar_urls);
            List<String> urls = findRandomUrlData(arrays);
            for(int i = 0; i < urls.size(); i++) {
                final String url = urls.get(i);
                CenterCrop centerCrop = new CenterCrop();
                // Builds the IDs video_refresh_view_1_iv through video_refresh_view_4_iv and
                // resolves them by name, so the layout must define all four.
                final String viewIdStr = "video_refresh_view_" + (i + 1) + "_iv";
                // The images are centre-cropped, then rounded with a 30 px corner radius.
                RoundedCorners roundedCorners = new RoundedCorners(30);
                ImageView imageView = view.findViewById(Tools.getResourceIdIDByName(viewIdStr));
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.female_head_default_videoshortnone)
                        .transform(centerCrop, roundedCorners);
                Glide.with(App.mContext).load(getCropUrl(url, 200)).apply(options).into(imageView);
            }
        }

        /**
         * Draws uniformly with replacement until four distinct URLs are collected, so the array
         * needs at least four distinct entries for the loop to end; the result follows HashSet
         * order, not draw order.
         */
        private ArrayList<String> findRandomUrlData(String[] optional) {
            Random random = new Random();
            int length = optional.length;
            Set<String> urls = new HashSet<>();
            ArrayList<String> arrayList = new ArrayList<>();
            while (urls.size() < 4) {
                urls.add(optional[random.nextInt(length)]);
            }
            arrayList.addAll(urls);
            return arrayList;
        }

        private String getCropUrl(String imgUrl, int value) {
            // Appends a fixed-size resize query, for example value 200 gives
            // "?x-oss-process=image/resize,m_fixed,h_200,w_200", assuming the URL has no query of
            // its own.
            return imgUrl + "?x-oss-process=image/resize,m_fixed,h_" + value + ",w_" + value;
        }
    }

    /**
     * Looks up every view of a video card once per holder; contentVg also carries the user info as
     * its tag and hosts the floating hearts.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {

        JzvdStdTikTok stdTikTok;//播放器
        ImageView likeView;//喜欢
        ImageView avatarIv;
        TextView countryTv;
        TextView nameAgeTv;
        ImageView operateView;
        ViewGroup contentVg;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            stdTikTok = itemView.findViewById(R.id.videoplayer);
            likeView = itemView.findViewById(R.id.video_waterfalls_like_ib);
            avatarIv = itemView.findViewById(R.id.video_waterfalls_avatar_iv);
            countryTv = itemView.findViewById(R.id.video_waterfalls_country_tv);
            nameAgeTv = itemView.findViewById(R.id.video_waterfalls_name_age_tv);
            operateView = itemView.findViewById(R.id.video_waterfalls_operate_ib);
            contentVg = itemView.findViewById(R.id.video_waterfalls_content_view);
        }
    }
}
