/*
 * Fills a list of parties with three kinds of row. A PartyInfo whose tag is 0 becomes a banner
 * row, the user's own party gets its own item layout, and every other party gets the standard item
 * layout. A tag dictionary, loaded once when the adapter is built, maps a party's numeric tag to a
 * MutableArray whose key is shown as the row's tag text. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it, while item and
 * banner taps start activities from the application context.
 */
package com.s.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.bloomer.EditPartyActivity;
import com.s.video.bloomer.PartyDetailActivity;
import com.s.video.bloomer.R;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppDataManager;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PartyHomeAdapter extends GeneralRecyclerAdapter<PartyInfo, RecyclerView.ViewHolder> {

    /**
     * Built once while the adapter is constructed, so every bind looks tags up here instead of
     * parsing the dictionary JSON again.
     */
    private SparseArray<MutableArray> sparseArray = getSparseArray();

    public PartyHomeAdapter(Context context) {
        super(context);
    }

    /**
     * Parses the dictionary value as JSON of the form [[value, key, extra?], ...]: element 1
     * becomes the key, element 0 the value and an optional element 2 the extra, and the entry is
     * stored under the key parsed as an int. Each inner list needs at least two entries and a
     * numeric element 1, otherwise get or parseInt throws, and a repeated key overwrites the
     * earlier entry. Example: [["Music","7"]] stores MutableArray("7","Music",null) under 7.
     */
    private SparseArray<MutableArray> getSparseArray() {
        SparseArray<MutableArray> sparseArray = new SparseArray<>();
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        KeyValue keyValue = AppDataManager.Instance().findDataById(DataID.SDItemDictionaryTypePARTYTAGS.getId(), TypeID.SDItemTYPE_INTEREST.getType());
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), type);
        for (int i = 0; i < list.size(); i++) {
            List<String> values = list.get(i);
            String key = values.get(1);
            String value = values.get(0);
            String extra = values.size() > 2 ? values.get(2) : null;

            MutableArray mutableArray = new MutableArray(key, value, extra);
            sparseArray.put(Integer.parseInt(key), mutableArray);
        }
        return sparseArray;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is the banner row, 1 the user's own party and anything else a regular party.
        // Types 1 and 2 share ItemViewHolder, so views absent from one of the layouts come back
        // null.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_banner_item, parent, false);
            return new PartyHomeAdapter.BannerViewHolder(view);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_party_home_item, parent, false);
            return new ItemViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.party_home_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        PartyInfo partyInfo = super.getItemObj(position);
        // Tag 0 means the banner slot whatever the room flag. For example, tag 0 gives 0, tag 5
        // with isMyRoomFlag gives 1, and tag 5 without it gives 2.
        return partyInfo.getTag() == 0 ? 0 : partyInfo.isMyRoomFlag() ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final PartyInfo partyInfo = super.getItemObj(position);

            // These null checks let one holder class serve both item layouts.
            if (itemViewHolder.bgView != null) {
                itemViewHolder.bgView.setBackgroundResource(partyInfo.isSystemFlag() ? R.drawable.android_392b3d_ripple_oval_style : R.drawable.android_2c212f_ripple_oval_style);
            }

            if (itemViewHolder.sysTagView != null) {
                itemViewHolder.sysTagView.setVisibility(partyInfo.isSystemFlag() ? View.VISIBLE : View.GONE);
            }

            // A party's tag may be absent from the dictionary; its row then shows no tag.
            MutableArray mutableArray = sparseArray.get(partyInfo.getTag());

            // The user's own party always shows a heat of 0 instead of its real value.
            int hotValue = partyInfo.isMyRoomFlag() ? 0 : partyInfo.getHotValue();
            itemViewHolder.hotTv.setText(String.valueOf(hotValue));

            // The own-room flag also selects the circle crop and a separate placeholder in
            // initPartyCover.
            initPartyCover(partyInfo.getCropUrl(150), itemViewHolder.coverIv, partyInfo.isMyRoomFlag());
            itemViewHolder.descTv.setText(partyInfo.getDescription());

            itemViewHolder.signTagTv.setText(mutableArray != null ? mutableArray.getKey() : null);
            itemViewHolder.nameTv.setText(partyInfo.getName());

            // The cast requires the animation image to hold an AnimationDrawable, or binding
            // throws ClassCastException.
            AnimationDrawable drawable = (AnimationDrawable) itemViewHolder.animationIv.getDrawable();
            if (!drawable.isRunning())
                drawable.start();

            // Only the user's own party gets an edit action; other rows get a null listener, so
            // tapping their edit view does nothing.
            if (itemViewHolder.editView != null) {
                if (partyInfo.isMyRoomFlag()) {
                    itemViewHolder.editView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            Intent intent = new Intent(App.mContext, EditPartyActivity.class);
                            intent.putExtra("partyInfo", partyInfo);
                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from the application context rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.mContext.startActivity(intent);
                        }
                    });
                } else {
                    itemViewHolder.editView.setOnClickListener(null);
                }
            }

            // A tap anywhere on the row opens the detail screen with the same PartyInfo extra.
            itemViewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(App.mContext, PartyDetailActivity.class);
                    intent.putExtra("partyInfo", partyInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof BannerViewHolder) {
            // The banner row shows only banners whose showPosition mentions 3, and a new
            // BannerAdapter is attached every time this row is bound.
            List<BannerInfo> list = getBannerInfos(3);
            ((BannerViewHolder) holder).bannerView.setAdapter(new BannerAdapter(list))
                    .setIndicator(new CircleIndicator(App.mContext))
                    .setBannerRound(15)
                    .addPageTransformer(new AlphaPageTransformer());

            ((BannerViewHolder) holder).bannerView.setOnBannerListener(new OnBannerListener<BannerInfo>() {
                @Override
                public void OnBannerClick(BannerInfo data, int position) {
                    // Banners without a forward address do nothing when tapped, and no event is
                    // logged for them.
                    if (StringUtils.isEmpty(data.getForwardAddress())) {
                        return;
                    }
                    Tools.clickUserActivityEvent("action", data.getTitle());

                    // The address is parsed and rebuilt into a string before it is paired with the
                    // title in a WebInfo.
                    Uri.Builder builder = Uri.parse(data.getForwardAddress()).buildUpon();
                    WebInfo webInfo = new WebInfo(data.getTitle(), builder.build().toString());
                    startWebActivity(webInfo);
                }
            });
        }
    }

    private void startWebActivity(WebInfo webInfo) {
        Uri.Builder builder = Uri.parse("bloomer://".concat(App.mContext.getApplicationInfo().processName)).buildUpon();
        builder.appendPath("TurntableWeb").appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo));
        Uri uri = builder.build();

        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent2);
    }

    /**
     * Returns a new list, which is empty when the user's banner list is null or empty. Matching is
     * by substring, so for showPosition 3 the strings "1,3" and "13" both match while "1,2" does
     * not.
     */
    public List<BannerInfo> getBannerInfos(int showPosition) {
        List<BannerInfo> bannerInfoList = AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getBannerList();
        List<BannerInfo> resultData = new ArrayList<>();
        if (bannerInfoList != null && bannerInfoList.size() > 0) {
            for (BannerInfo bannerInfo : bannerInfoList) {
                String positions = bannerInfo.getShowPosition();
                if (!StringUtils.isEmpty(positions) && positions.contains(String.valueOf(showPosition))) {
                    resultData.add(bannerInfo);
                }
            }
        }
        return resultData;
    }

    /**
     * Glide applies the transformations in list order: rounded corners of the item_10 dimension
     * first, then a circle crop for the user's own room or a center crop otherwise. Loading with
     * the application context ties the request to the application's lifecycle, not to a screen.
     */
    private void initPartyCover(String data, ImageView coverIv, boolean isMeRoom) {
        List<Transformation> transformationList = new ArrayList();
        transformationList.add(new RoundedCorners(UIHelper.getDimensionPixelOffset(R.dimen.item_10)));
        transformationList.add(isMeRoom ? new CircleCrop() : new CenterCrop());

        Transformation[] transformations = transformationList.toArray(new Transformation[0]);
        RequestOptions requestOptions = new RequestOptions().placeholder(isMeRoom ? R.mipmap.party_default_mine : R.mipmap.party_default_list).transform(transformations);
        Glide.with(App.mContext).load(data).apply(requestOptions).into(coverIv);
    }

    /**
     * Shared by both item layouts. bgView, editView and sysTagView are null-checked when bound,
     * while the other views are used without checks.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView animationIv;
        TextView signTagTv;
        TextView hotTv;
        View bgView;

        ImageView coverIv;
        TextView nameTv;
        TextView descTv;

        View editView;

        View sysTagView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            animationIv = itemView.findViewById(R.id.party_home_item_animation_iv);
            sysTagView = itemView.findViewById(R.id.party_home_item_system_tag_iv);

            signTagTv = itemView.findViewById(R.id.party_home_item_sign_tag_tv);
            bgView = itemView.findViewById(R.id.party_home_item_bg_layout);
            editView = itemView.findViewById(R.id.party_home_item_edit_tv);

            coverIv = itemView.findViewById(R.id.party_home_item_cover_iv);
            descTv = itemView.findViewById(R.id.party_home_item_desc_tv);
            nameTv = itemView.findViewById(R.id.party_home_item_name_tv);
            hotTv = itemView.findViewById(R.id.party_home_item_hot_tv);
        }
    }

    /**
     * Holds only the banner view, which is configured again on each bind.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        Banner bannerView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerView = itemView.findViewById(R.id.activity_banner_item_banner_view);
        }
    }
}
