/*
 * Binds one recommended-user card per list item. Each card shows the avatar, price per minute,
 * country with a gender icon, and name and age with online and VIP marks. Below those come
 * about-me text, language and interest labels, and an album strip. onBindViewHolder fills each
 * section and hides any section without data. It hides the whole bottom area when about-me, album,
 * interests and languages are all hidden. Taps either call back into the hosting DiscoverActivity
 * or open dialogs through the host's fragment manager. Label texts come from a JSON dictionary
 * read by findMutableArray, and a scroll listener swaps the call button for the operate bar and
 * stretches a progress bar as the card scrolls.
 */
package com.s.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.bloomer.DiscoverActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.ReportActivity;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.entity.RecommendCardInfo;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.AlbumInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.DetailOrInterestInfo;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppDataManager;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;
import com.s.video.view.AppGiftsDialog;
import com.s.video.view.BlockDialog;
import com.s.video.view.OperateSelectDialog;
import com.s.video.view.ViewPhotoDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class DiscoverAdapter
        extends GeneralRecyclerAdapter<RecommendCardInfo, DiscoverAdapter.ViewHolder> {

    public DiscoverAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; attaching here
        // would add the view twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holders are recycled, so every view is set again on each bind and every visibility has both
     * a shown and a hidden branch; otherwise a card could keep the previous user's labels, album
     * or icons.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RecommendCardInfo discoverInfo = getItemObj(position);
        final BaseUserInfo baseUserInfo = discoverInfo.getUserInfo();
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.head_default_nobg)
                .transform(new CenterCrop());
        // The load is tied to the application context rather than the activity, so Glide does not
        // stop it with the activity's lifecycle.
        Glide.with(App.mContext)
                .load(baseUserInfo.getAvatar()).apply(requestOptions).into(holder.avatarIv);
        // A coinsMinutes of 30 shows as "30/min".
        holder.coinsMinutesTv.setText(baseUserInfo.getCoinsMinutes() + "/min");
        holder.locationTv.setText(baseUserInfo.getCountryName());
        // Gender 1 selects the female icon; every other value, including 0, selects the male icon.
        int rDrawableId = baseUserInfo.getGender() == 1 ? R.mipmap.gender_female_all : R.mipmap.gender_male_all;
        holder.locationTv.setCompoundDrawablesRelativeWithIntrinsicBounds(rDrawableId, 0, 0, 0);
        holder.nameAgeTv.setText(getNameAge(baseUserInfo.getNickName(), baseUserInfo.getAge()));
        int onlineDrawableId = 0;
        if (discoverInfo.isOnlineStatus()) {
            onlineDrawableId = R.mipmap.card_online;
        }
        int vipDrawableId = 0;
        // Only VIP states 1 and 2 show the mark; any other state leaves the end slot empty.
        if (baseUserInfo.getVipState() == 1 || baseUserInfo.getVipState() == 2) {
            vipDrawableId = R.mipmap.icon_vip_mark;
        }
        // A resource id of 0 leaves that slot empty, so the start slot holds the online mark and
        // the end slot the VIP mark, each only when its condition holds.
        holder.nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(onlineDrawableId, 0, vipDrawableId, 0);
        holder.aboutMeTv.setText(baseUserInfo.getAboutMe());
        // Visibility is decided from the text actually set on the view, so a null or empty
        // about-me both end as hidden.
        String aboutMeStr = holder.aboutMeTv.getText().toString();
        holder.aboutMeTv.setVisibility(StringUtils.isEmpty(aboutMeStr) ? View.GONE : View.VISIBLE);
        if (StringUtils.isEmpty(baseUserInfo.getLanguage())) {
            holder.languageView.setVisibility(View.GONE);
        } else {
            holder.languageView.setVisibility(View.VISIBLE);
            // The pair of dictionary type id and item type id selects which dictionary
            // AppDataManager returns for the lookup.
            int[] ids = {DataID.SDItemDictionaryTypeLANGUAGE.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
            // The user's language field is a comma-separated list of dictionary keys, and only
            // those keys become labels.
            List<MutableArray> ml = findMutableArray(baseUserInfo.getLanguage(), ids);
            holder.languageLabelsView.setLabels(ml, new LabelsView.LabelTextProvider<MutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                    return data.getKey();
                }
            });
        }
        ArrayList<DetailOrInterestInfo> detailOrInterestList = discoverInfo.getDetailInfoList();
        if (detailOrInterestList == null || detailOrInterestList.size() == 0) {
            holder.interestView.setVisibility(View.GONE);
        } else {
            holder.interestView.setVisibility(View.VISIBLE);
            // Entries are indexed by their code so the interests entry can be fetched directly
            // instead of scanning the list.
            SparseArray<DetailOrInterestInfo> sparseArray = getDetailInterestSparseArray(detailOrInterestList);
            DetailOrInterestInfo interests = sparseArray.get(DataID.SDItemDictionaryTypeINTERESTS.getId());
            int[] ids = {DataID.SDItemDictionaryTypeINTERESTS.getId(), TypeID.SDItemTYPE_INTEREST.getType()};
            // When the list has no interests entry, null is passed and findMutableArray returns an
            // empty list, so the section stays visible but shows no labels.
            List<MutableArray> ml = findMutableArray(interests == null ? null : interests.getValue(), ids);
            holder.interestLabelsView.setLabels(ml, new LabelsView.LabelTextProvider<MutableArray>() {

                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray data) {
                    return data.getKey();
                }
            });
        }
        final ArrayList<AlbumInfo> albumInfoList = discoverInfo.getAlbumInfos();

        if (albumInfoList == null || albumInfoList.size() == 0) {
            holder.albumView.setVisibility(View.GONE);
        } else {
            // The strip is rebuilt on every bind because the holder may still hold the photos of
            // another user.
            initAlbumImageView(holder.albumContentView, albumInfoList);
            // With three albums the count resource is formatted with the number 3.
            String album_count = UIHelper.getString(R.string.lab_album_count, albumInfoList.size());
            holder.albumView.setVisibility(View.VISIBLE);
            holder.albumCountTv.setText(album_count);
        }
        // This must run after the four sections above have set their visibility, because it reads
        // those results; the bottom area hides only when all four are gone.
        if (holder.aboutMeTv.getVisibility() == View.GONE && holder.albumView.getVisibility() == View.GONE
                && holder.interestView.getVisibility() == View.GONE && holder.languageView.getVisibility() == View.GONE) {
            holder.bottomView.setVisibility(View.GONE);
        } else {
            holder.bottomView.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind so that each one captures this card's baseUserInfo
        // rather than the user of a recycled card.
        holder.callView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((DiscoverActivity) mContext).startVideoCall(baseUserInfo);
            }
        });
        // Skipping calls userOperate(false) and liking calls userOperate(true) on the host
        // activity.
        holder.nopeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((DiscoverActivity) mContext).userOperate(false);
            }
        });
        holder.msgView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String userId = baseUserInfo.getUserId();
                String nickName = baseUserInfo.getNickName();
                HashMap<String, String> params = new HashMap<>();
                // The chat screen gets the user's id, an 80-size cropped avatar URL, the nickname
                // and an empty parameter map.
                Tools.startChatActivity(userId, baseUserInfo.getCropUrl(80), nickName,params);
            }
        });

        holder.greatView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((DiscoverActivity) mContext).userOperate(true);
            }
        });

        holder.warningView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The chooser dialog only routes the choice: block opens showBlockDialog, report
                // opens showReportDialog, both for this card's user.
                final OperateSelectDialog operateSelectDialog = new OperateSelectDialog();
                operateSelectDialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                    @Override
                    public void onBlock() {
                        showBlockDialog(baseUserInfo);
                    }

                    @Override
                    public void onReport() {
                        showReportDialog(baseUserInfo);
                    }
                });
                FragmentManager fragmentManager = ((BaseActivity) mContext).getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(operateSelectDialog, "operateSelectDialog");
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, where a plain commit would throw; the cost is that the dialog
                // may not survive a restore.
                transaction.commitAllowingStateLoss();
            }
        });
        holder.giftView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                AppGiftsDialog appGiftsDialog = new AppGiftsDialog();
                Bundle bundle = new Bundle();
                // The dialog receives type 1 and the receiving user's id as fragment arguments.
                bundle.putInt("type", 1);
                bundle.putString("objUserId", baseUserInfo.getUserId());
                appGiftsDialog.setArguments(bundle);
                FragmentManager fragmentManager = ((BaseActivity) mContext).getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(appGiftsDialog, "appGiftsDialog");
                transaction.commitAllowingStateLoss();
            }
        });
        if (Build.VERSION.SDK_INT >= 23) {
            // View.setOnScrollChangeListener exists only from API 23, so on older devices the call
            // button and progress bar keep their bound state while scrolling.
            holder.scrollView.setOnScrollChangeListener(
                    new DiscoverSScrollChange(holder.callView, holder.operateView,holder.progressView));
        }
    }

    /**
     * When blocking succeeds the host gets userOperate(false), the same call the skip button
     * makes.
     */
    private void showBlockDialog(BaseUserInfo baseUserInfo) {
        BlockDialog blockDialog=new BlockDialog();
        Bundle bundle=new Bundle();
        bundle.putString("userId",baseUserInfo.getUserId());
        blockDialog.setArguments(bundle);
        blockDialog.setOperateListener(new BlockDialog.OperateListener() {
            @Override
            public void operateSuccess() {
                ((DiscoverActivity) mContext).userOperate(false);
            }
        });
        FragmentManager fragmentManager = ((BaseActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(blockDialog, "blockDialog");
        transaction.commitAllowingStateLoss();
    }
    private void showReportDialog(BaseUserInfo baseUserInfo){
        // The activity is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK set.
        Intent intent=new Intent(App.mContext, ReportActivity.class);
        intent.putExtra("baseUserInfo",baseUserInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }
    /**
     * For each album this adds a spacer of item_15 height followed by an inflated photo item, so n
     * albums give 2n children in list order.
     */
    private void initAlbumImageView(ViewGroup albumContentView, final ArrayList<AlbumInfo> albumInfoList) {
        albumContentView.removeAllViews();
        for (final AlbumInfo albumInfo : albumInfoList) {
            View albumMargin = new View(App.mContext);
            albumContentView.addView(albumMargin);
            // addView without parameters gives the child its parent's default layout params, so
            // this cast holds only while albumContentView is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) albumMargin.getLayoutParams();
            layoutParams.height = UIHelper.getDimensionPixelOffset(R.dimen.item_15);
            albumMargin.setLayoutParams(layoutParams);
            // With a null root the item's own root layout params from XML are dropped, and addView
            // then assigns the parent's defaults.
            View contentView = LayoutInflater.from(App.mContext).inflate(R.layout.private_photo_item, null);
            final View lockView = contentView.findViewById(R.id.private_photo_item_lock_view);
            final ImageView imageView = contentView.findViewById(R.id.private_photo_item_iv);
            albumContentView.addView(contentView);
            initUserAlbum(albumInfo.getUrl(), imageView, albumInfo.isLockFlag(), lockView);
            contentView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Only locked photos react to a tap; tapping an unlocked photo does nothing.
                    if (albumInfo.isLockFlag()) {
                        final ViewPhotoDialog dialog = new ViewPhotoDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("albumInfo", albumInfo);
                        dialog.setArguments(bundle);
                        dialog.setOnButtonClickListener(new ViewPhotoDialog.OnButtonClickListener() {
                            @Override
                            public void unLockSuccess() {
                                // The flag is changed on the AlbumInfo held in the card's list, so
                                // the photo is redrawn without blur now and also stays unlocked if
                                // the card is bound again.
                                albumInfo.setLockFlag(false);
                                initUserAlbum(albumInfo.getUrl(), imageView, albumInfo.isLockFlag(), lockView);
                            }
                        });
                        FragmentManager fragmentManager = ((BaseActivity) mContext).getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(dialog, "viewPhotoDialog");
                        transaction.commitAllowingStateLoss();
                    }
                }
            });
        }

    }

    /**
     * Glide applies the transformations in list order: centre crop, then corners rounded by 20,
     * then blur (radius 25, sampling 2) only for locked photos. The lock overlay's visibility
     * follows the same flag.
     */
    private void initUserAlbum(String url,ImageView imageView, boolean lockFlag, View lockView){
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        transformations.add(new RoundedCorners(20));
        if (lockFlag) {
            transformations.add(new BlurTransformation(25, 2));
        }
        // The list becomes an array because transform takes its transformations as varargs.
        Transformation[] transformation = transformations.toArray(new Transformation[0]);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.head_default_nobg)
                .transform(transformation);
        Glide.with(App.mContext).load(url)
                .apply(options)
                .into(imageView);
        lockView.setVisibility(lockFlag?View.VISIBLE:View.GONE);
    }

    /**
     * Looks up each card's views once when the layout is inflated, so binds do not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView locationTv;
        TextView coinsMinutesTv;
        TextView nameAgeTv;
        TextView aboutMeTv;
        LabelsView interestLabelsView;
        LabelsView languageLabelsView;
        TextView albumCountTv;
        ViewGroup albumContentView;
        View operateView;
        View callView;
        View warningView;
        View nopeView;
        View greatView;
        View msgView;
        View giftView;
        View interestView;
        View languageView;
        View bottomView;
        View progressView;
        View albumView;
        ScrollView scrollView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            interestLabelsView = itemView.findViewById(R.id.discover_item_interest_labels_view);
            languageLabelsView = itemView.findViewById(R.id.discover_item_language_labels_view);
            albumContentView = itemView.findViewById(R.id.discover_item_private_photo_view);
            coinsMinutesTv = itemView.findViewById(R.id.discover_item_coins_minutes_tv);
            scrollView = itemView.findViewById(R.id.discover_item_content_scroll_view);
            albumCountTv = itemView.findViewById(R.id.discover_item_photos_count_tv);
            progressView = itemView.findViewById(R.id.discover_item_progress_view);
            interestView = itemView.findViewById(R.id.discover_item_interest_view);
            languageView = itemView.findViewById(R.id.discover_item_language_view);
            warningView = itemView.findViewById(R.id.discover_item_warning_view);
            operateView = itemView.findViewById(R.id.discover_item_operate_view);
            locationTv = itemView.findViewById(R.id.discover_item_location_tv);
            bottomView = itemView.findViewById(R.id.discover_item_bottom_view);
            aboutMeTv = itemView.findViewById(R.id.discover_item_about_me_tv);
            nameAgeTv = itemView.findViewById(R.id.discover_item_name_age_tv);
            albumView = itemView.findViewById(R.id.discover_item_album_view);
            greatView = itemView.findViewById(R.id.discover_item_great_view);
            callView = itemView.findViewById(R.id.discover_item_call_view);
            avatarIv = itemView.findViewById(R.id.discover_item_avatar_iv);
            nopeView = itemView.findViewById(R.id.discover_item_nope_view);
            giftView = itemView.findViewById(R.id.discover_item_gift_view);
            msgView = itemView.findViewById(R.id.discover_item_msg_view);
        }
    }

    /**
     * One instance is made per bind and holds the views of that card only. The bar's minimum and
     * maximum heights are read once from dimension resources.
     */
    private class DiscoverSScrollChange implements View.OnScrollChangeListener {
        private View callView;
        private View operateView;
        private View progressView;
        private int slideHeight;
        private int totalHeight;
        public DiscoverSScrollChange(View callView, View operateView, View progressView) {
            this.callView = callView;
            this.operateView = operateView;
            this.progressView = progressView;
            slideHeight=UIHelper.getDimensionPixelOffset(R.dimen.item_10);
            totalHeight=UIHelper.getDimensionPixelOffset(R.dimen.item_60);
        }

        @Override
        public void onScrollChange(View v,
                                   int scrollX, int scrollY,
                                   int oldScrollX, int oldScrollY) {
            // Scrolling by 200 pixels or more hides the call button and shows the operate bar;
            // below that the reverse, so exactly one of them is visible.
            callView.setVisibility(scrollY < 200 ? View.VISIBLE : View.GONE);
            operateView.setVisibility(scrollY >= 200 ? View.VISIBLE : View.GONE);
            // Progress bar height follows the scroll fraction, clamped between slideHeight and totalHeight
            float currentProgress = (float) scrollY / (((ScrollView) v).getChildAt(0).getHeight() - v.getHeight());
            // If slideHeight were 20 px and totalHeight 120 px, a fraction of 0.5 would give 20 +
            // 100 × 0.5 = 70 px.
            int height=(int)(slideHeight+(totalHeight-slideHeight)*currentProgress);
            // A negative scroll, or a fraction above 1, lands here and is pinned to the nearer
            // limit.
            if(height<slideHeight){
                height=slideHeight;
            }else if(height>totalHeight){
                height=totalHeight;
            }
            ViewGroup.LayoutParams layoutParams=progressView.getLayoutParams();
            layoutParams.height=height;
            progressView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Keys each entry by its code; a null list gives an empty array, and when two entries share a
     * code the later one wins.
     */
    public SparseArray<DetailOrInterestInfo> getDetailInterestSparseArray(List<DetailOrInterestInfo> detailOrInterestList) {
        SparseArray<DetailOrInterestInfo> sparseArray = new SparseArray<>();
        if (detailOrInterestList != null) {
            for (DetailOrInterestInfo detailInfo : detailOrInterestList) {
                sparseArray.put(detailInfo.getCode(), detailInfo);
            }
        }
        return sparseArray;
    }


    /**
     * The dictionary value is a JSON array of string arrays, each read as [value, key] with an
     * optional icon third. An element ["v","k","i"] becomes an entry with key k, value v and icon
     * i, and the key is what the labels display. Only entries whose key equals one of the
     * comma-separated parts of str are kept, in dictionary order. An empty str gives an empty
     * list, a key repeated in str adds that entry twice, and parts are not trimmed, so " k" does
     * not match k.
     */
    private List<MutableArray> findMutableArray(String str, int[] ids) {
        KeyValue dictionary = AppDataManager.Instance().findDataById(ids);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> inputList = new Gson().fromJson(dictionary.getValue(), type);
        List<MutableArray> ml = new ArrayList<>();
        for (int i = 0; i < inputList.size(); i++) {
            List<String> list = inputList.get(i);
            String key = list.get(1);
            String value = list.get(0);
            String icon = null;
            if (list.size() > 2) {
                icon = list.get(2);
            }
            MutableArray entry = new MutableArray(key, value, icon);
            if (!StringUtils.isEmpty(str)) {
                String[] selectedKeys = str.split(",");
                for (String selectedKey : selectedKeys) {
                    if (key.equals(selectedKey)) {
                        ml.add(entry);
                    }
                }
            }
        }
        return ml;
    }

    /**
     * Appends ", " and the age only when the age is positive, so a name with age 25 becomes "name,
     * 25" and an age of 0 leaves the name alone.
     */
    private String getNameAge(String userName, int age) {
        StringBuffer stringBuffer = new StringBuffer(userName);
        if (age > 0) {
            stringBuffer.append(", " + age);
        }
        return stringBuffer.toString();
    }

}
