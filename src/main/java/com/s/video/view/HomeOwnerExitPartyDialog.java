/*
 * Asks the host of a party to confirm leaving it, showing the party's title, room ID and tag label
 * together with the host's avatar. onCreate first builds a lookup from tag number to MutableArray
 * out of the party-tag dictionary held by AppDataManager. onActivityCreated then reads sourceType,
 * userInfo and partyInfo from the arguments and fills the views. Confirm dismisses and then calls
 * OnConfirmListener, while the close button only dismisses.
 */
package com.s.video.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.bloomer.R;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.library.application.App;
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppDataManager;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 房主退出派对确认弹框
 */
public class HomeOwnerExitPartyDialog extends NormalDialogFragment {

    private OnConfirmListener onConfirmListener;
    /**
     * Built once per instance in onCreate, before any view exists, so it is ready when
     * onActivityCreated looks up the party's tag.
     */
    private SparseArray<MutableArray> sparseArray;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sparseArray = getSparseArray();
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_home_owner_exit_party, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();

        View confirmBt = rootView.findViewById(R.id.dialog_home_owner_exit_party_confirm_bt);
        TextView titleTv = rootView.findViewById(R.id.dialog_home_owner_exit_party_title_tv);
        View closeBt = rootView.findViewById(R.id.dialog_home_owner_exit_party_close_bt);
        ImageView avatarIv = rootView.findViewById(R.id.dialog_home_owner_exit_party_avatar_iv);
        TextView tagsTv = rootView.findViewById(R.id.dialog_home_owner_exit_party_tags_tv);
        TextView idTv = rootView.findViewById(R.id.dialog_home_owner_exit_party_id_tv);

        Bundle bundle = super.getArguments();
        // Arguments must be non-null. A missing sourceType reads as 0, which hides the close
        // button; only the value 1 shows it.
        int sourceType = bundle.getInt("sourceType", 0);
        closeBt.setVisibility(sourceType == 1 ? View.VISIBLE : View.GONE);

        // Both parcelables are optional. When either is null, the views it would fill keep their
        // layout defaults.
        BaseUserInfo userInfo = bundle.getParcelable("userInfo");
        PartyInfo partyInfo = bundle.getParcelable("partyInfo");

        if (null != userInfo) {
            initAvatar(userInfo.getCropUrl(150), avatarIv);
        }

        if (null != partyInfo) {
            // The party's tag may be absent from the keys loaded from the dictionary.
            MutableArray mutableArray = sparseArray.get(partyInfo.getTag());

            idTv.setText("ID:" + partyInfo.getRoomId());
            if (null != mutableArray) {
                tagsTv.setText(mutableArray.getKey());
            }
            titleTv.setText(partyInfo.getName());
        }

        confirmBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The dialog is dismissed before onConfirm runs, so whatever the listener does
                // happens after dismissal has been requested.
                dismissAllowingStateLoss();
                if (null != onConfirmListener) {
                    onConfirmListener.onConfirm();
                }
            }
        });

        closeBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                dismissAllowingStateLoss();
            }
        });
    }

    private void initAvatar(String cropUrl, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.man_circle_default)
                .transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext).load(cropUrl).apply(requestOptions).into(imageView);
    }

    /**
     * Parses the dictionary value as JSON of the form [[title, key, extra?], ...]. For example,
     * the entry ["Music", "3"] is stored under int key 3 as new MutableArray("3", "Music", null).
     * A third element becomes extra, and a later entry with the same key replaces an earlier one.
     * An inner list with fewer than two strings throws IndexOutOfBoundsException.
     */
    private SparseArray<MutableArray> getSparseArray() {
        SparseArray<MutableArray> sparseArray = new SparseArray<>();

        final int type = TypeID.SDItemTYPE_INTEREST.getType();
        final int id = DataID.SDItemDictionaryTypePARTYTAGS.getId();

        // The anonymous TypeToken subclass keeps the generic type List<List<String>> at runtime,
        // so Gson builds nested string lists rather than untyped objects.
        Type items = new TypeToken<List<List<String>>>() {
        }.getType();

        KeyValue keyValue = AppDataManager.Instance().findDataById(id, type);
        List<List<String>> objects = new Gson().fromJson(keyValue.getValue(), items);
        for (int i = 0; i < objects.size(); i++) {
            List<String> list = objects.get(i);
            String k = list.get(1);
            String title = list.get(0);
            String extra = list.size() > 2 ? list.get(2) : null;
            MutableArray mutableArray = new MutableArray(k, title, extra);
            // SparseArray is keyed by int, so the string key is parsed. A non-numeric key throws
            // NumberFormatException and aborts onCreate.
            sparseArray.put(Integer.parseInt(k), mutableArray);
        }
        return sparseArray;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
