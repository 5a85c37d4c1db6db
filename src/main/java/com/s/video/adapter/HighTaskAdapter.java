/*
 * Shows HighTaskInfo entries as rows with an app name, a description, a rounded icon and a reward
 * button. Binding switches the button between a disabled completed mark and an enabled "+revenue"
 * button with a coin icon. Tapping the button logs an Advanced_Tasks_Page statistics event, tagged
 * with the entrance given to the constructor, and then opens the task's tracking URL with an
 * ACTION_VIEW intent started from the adapter's context.
 */
package com.s.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.entity.HighTaskInfo;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.StringUtils;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class HighTaskAdapter extends GeneralRecyclerAdapter<HighTaskInfo, HighTaskAdapter.ViewHolder> {
    /**
     * Source label attached to statistics events; it is left out of the event when
     * StringUtils.isEmpty reports it empty.
     */
    private String entrance;

    public HighTaskAdapter(Context context, String entrance) {
        super(context);
        this.entrance = entrance;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_child_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Builds a fresh map for each event holding the given action, for example "click_coins", plus
     * the entrance when present, and passes it to Tools.statisticsEvent.
     */
    private void clickAdvancedTasksPageEvent(String action) {
        Map<String, Object> event = new HashMap<>();
        event.put("action", action);
        if(!StringUtils.isEmpty(entrance)) {
            event.put("entrance", entrance);
        }
        Tools.statisticsEvent("Advanced_Tasks_Page", event);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        HighTaskInfo highTaskInfo = super.getItemObj(position);
        viewHolder.titleTv.setText(highTaskInfo.getAppName());
        viewHolder.contentTv.setText(highTaskInfo.getDescription());
        // Glide applies the RoundedCorners(20) and CenterCrop transformations in the listed order,
        // and the placeholder shows while the icon loads.
        RequestOptions option = new RequestOptions().placeholder(R.mipmap.task_default_corner).transform(new RoundedCorners(20), new CenterCrop());
        Glide.with(App.mContext).load(highTaskInfo.getIcon()).apply(option).into(viewHolder.iconIv);
        // Only the exact state "completed" disables the button; any other state, including null,
        // shows the reward, so a revenue of 50 shows "+50" with the coin icon. Both branches set
        // the drawable, the text and the enabled flag, so a recycled holder never keeps the other
        // state.
        if ("completed".equals(highTaskInfo.getState())) {
            viewHolder.confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.confirmBt.setEnabled(false);
            viewHolder.confirmBt.setText("\u221A");
        } else {
            viewHolder.confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.coinsprice_icon, 0, 0, 0);
            viewHolder.confirmBt.setText("+" + highTaskInfo.getRevenue());
            viewHolder.confirmBt.setEnabled(true);
        }
        viewHolder.confirmBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The listener uses the task captured at bind time. The event is logged before
                // startActivity, so it is recorded even if starting the activity then fails.
                Uri uri = Uri.parse(highTaskInfo.getTrackingURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                clickAdvancedTasksPageEvent("click_coins");
                mContext.startActivity(intent);
            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView  contentTv;
        Button    confirmBt;
        TextView  titleTv;
        ImageView iconIv;

        public ViewHolder(View itemView) {
            super(itemView);
            contentTv = itemView.findViewById(R.id.task_child_item_content_tv);
            confirmBt = itemView.findViewById(R.id.task_child_item_confirm_bt);
            titleTv   = itemView.findViewById(R.id.task_child_item_title_tv);
            iconIv    = itemView.findViewById(R.id.task_child_item_icon_iv);
        }
    }
}
