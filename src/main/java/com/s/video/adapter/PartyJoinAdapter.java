/*
 * Fills a list of parties shown by MyJoinPartyActivity. A PartyInfo with tag 0 becomes a
 * placeholder row from the unavailable-room layout, with nothing bound, and every other party
 * becomes a full item row. The same tag dictionary as the home list is loaded once at construction
 * and labels each row. Row taps are handed to the hosting MyJoinPartyActivity through
 * joinPartyDetail, while the edit action on the user's own party starts EditPartyActivity
 * directly.
 */
package com.s.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.s.video.bloomer.MyJoinPartyActivity;
import com.s.video.bloomer.R;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppDataManager;
import com.s.video.library.utils.UIHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PartyJoinAdapter extends GeneralRecyclerAdapter<PartyInfo, RecyclerView.ViewHolder> {

    /**
     * Built once while the adapter is constructed, so dictionary changes made afterwards are not
     * seen by this adapter.
     */
    private SparseArray<MutableArray> sparseArray = getSparseArray();

    public PartyJoinAdapter(Context context) {
        super(context);
    }

    /**
     * Element 1 of each JSON inner list is the key, element 0 the value and an optional element 2
     * the extra, stored under the key parsed as an int. A non-numeric key or a list shorter than
     * two entries throws, and a repeated key overwrites the earlier entry.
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
        // View type 1 (tag 0) gets the placeholder layout and any other type the party item. This
        // numbering differs from the home list, where 0 is the banner.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unavailable_room_item, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.party_home_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        PartyInfo partyInfo = super.getItemObj(position);
        // Tag 0 gives 1 and any other tag gives 2; the own-room flag does not change the layout
        // here.
        return partyInfo.getTag() == 0 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final PartyInfo partyInfo = super.getItemObj(position);

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // A party's tag may be absent from the dictionary; its row then shows no tag.
            MutableArray mutableArray = sparseArray.get(partyInfo.getTag());

            // Unlike the home list, the real heat value is shown even for the user's own party.
            itemViewHolder.hotTv.setText(String.valueOf(partyInfo.getHotValue()));
            initPartyCover(partyInfo.getCropUrl(150), itemViewHolder.coverIv, partyInfo.isMyRoomFlag());
            itemViewHolder.descTv.setText(partyInfo.getDescription());

            itemViewHolder.signTagTv.setText(mutableArray != null ? mutableArray.getKey() : null);
            itemViewHolder.nameTv.setText(partyInfo.getName());

            // Requires the animation image to hold an AnimationDrawable, or the cast throws
            // ClassCastException.
            AnimationDrawable drawable = (AnimationDrawable) itemViewHolder.animationIv.getDrawable();
            if (!drawable.isRunning())
                drawable.start();

            // editView is null-checked because the holder reads it without knowing whether the
            // layout has it. Only the user's own party gets an edit action, and other rows have
            // the listener cleared.
            if (itemViewHolder.editView != null) {
                if (partyInfo.isMyRoomFlag()) {
                    itemViewHolder.editView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            Intent intent = new Intent(App.mContext, EditPartyActivity.class);
                            intent.putExtra("partyInfo", partyInfo);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.mContext.startActivity(intent);
                        }
                    });
                } else {
                    itemViewHolder.editView.setOnClickListener(null);
                }
            }

            // The cast requires the adapter's mContext to be a MyJoinPartyActivity; any other
            // context throws ClassCastException on tap.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    ((MyJoinPartyActivity) mContext).joinPartyDetail(partyInfo);
                }
            });
        }
    }

    /**
     * Glide applies rounded corners first, then a circle crop for the user's own room or a center
     * crop otherwise, and the same flag picks the placeholder.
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
     * Has no background or system-tag views; only editView is null-checked when bound.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView animationIv;
        TextView signTagTv;
        TextView hotTv;

        ImageView coverIv;
        TextView nameTv;
        TextView descTv;

        View editView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            animationIv = itemView.findViewById(R.id.party_home_item_animation_iv);
            signTagTv = itemView.findViewById(R.id.party_home_item_sign_tag_tv);
            editView = itemView.findViewById(R.id.party_home_item_edit_tv);

            coverIv = itemView.findViewById(R.id.party_home_item_cover_iv);
            descTv = itemView.findViewById(R.id.party_home_item_desc_tv);
            nameTv = itemView.findViewById(R.id.party_home_item_name_tv);
            hotTv = itemView.findViewById(R.id.party_home_item_hot_tv);
        }
    }

    /**
     * Holds the placeholder row for tag-0 entries, which onBindViewHolder leaves untouched.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);

        }
    }
}
