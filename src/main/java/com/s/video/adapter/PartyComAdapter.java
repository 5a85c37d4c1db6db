/*
 * Supplies a fixed list of strings read from the array_party_commons resource once in the
 * constructor and stored in the inherited objects list. getView builds a new white, vertically
 * centered, full-width TextView whose height comes from the item_45 dimension.
 */
package com.s.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s.video.bloomer.R;
import com.s.video.library.adapter.GeneralAdapter;
import com.s.video.library.application.App;
import com.s.video.library.utils.UIHelper;

import java.util.Arrays;

public class PartyComAdapter extends GeneralAdapter<String> {

    public PartyComAdapter(Context context) {
        super(context);
        String[] partyComArray = UIHelper.getStringArray(R.array.array_party_commons);
        // The items are added once, in resource order, so they cannot change after construction.
        objects.addAll(Arrays.asList(partyComArray));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call creates a new TextView instead of reusing a row.
        TextView commonInfoTv = new TextView(App.mContext);
        commonInfoTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.getDimensionPixelOffset(R.dimen.item_45)));
        commonInfoTv.setTextColor(Color.WHITE);
        // The one-argument setTextSize uses scaled pixels (sp), so 14 follows the user's font-size
        // setting.
        commonInfoTv.setTextSize(14);
        commonInfoTv.setGravity(Gravity.CENTER_VERTICAL);
        commonInfoTv.setText((String) super.getItem(position));
        return commonInfoTv;
    }
}
