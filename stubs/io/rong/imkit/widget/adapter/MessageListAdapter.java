/*
 * Stand-in for RongCloud IMKit's MessageListAdapter (2.x/4.x API), in-process: the rows of the conversation
 * screen (rc_item_message.xml: left portrait, the item provider's view in a ProviderContainerView, right
 * portrait). Each content is drawn by the template registered for its type; clicks go to that template.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.sight.R;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<UIMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessage().getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.layout = view.findViewById(R.id.rc_layout);
        holder.leftIconView = view.findViewById(R.id.rc_left);
        holder.rightIconView = view.findViewById(R.id.rc_right);
        holder.contentView = view.findViewById(R.id.rc_content);
        view.setTag(holder);
        return view;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void bindView(View v, final int position, final UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        final Message message = data.getMessage();
        final MessageContent content = message.getContent();
        final IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());

        boolean send = message.getMessageDirection() == Message.MessageDirection.SEND;
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        boolean showPortrait = tag == null || tag.showPortrait();
        holder.leftIconView.setVisibility(showPortrait && !send ? View.VISIBLE : View.GONE);
        holder.rightIconView.setVisibility(showPortrait && send ? View.VISIBLE : View.GONE);
        if (tag != null && tag.centerInHorizontal()) {
            holder.layout.setGravity(Gravity.CENTER);
        } else {
            holder.layout.setGravity((send ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        }
        if (showPortrait) {
            UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            Uri portrait = sender == null ? null : sender.getPortraitUri();
            ImageView portraitView = (ImageView) (send ? holder.rightIconView : holder.leftIconView);
            Glide.with(context).load(portrait).into(portraitView);
        }

        if (provider == null) {
            TextView unknown = (TextView) holder.contentView.inflate(UNKNOWN);
            unknown.setText(R.string.rc_message_unknown);
            return;
        }
        final View itemView = holder.contentView.inflate(provider);
        provider.bindView(itemView, position, content, data);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                provider.onItemClick(view, position, content, data);
            }
        });
    }

    /** Draws a content that has no registered template. */
    private static final IContainerItemProvider UNKNOWN = new IContainerItemProvider() {
        @Override
        public View newView(Context context, ViewGroup group) {
            return new TextView(context);
        }
    };

    public static class ViewHolder {
        public LinearLayout layout;
        public View leftIconView;
        public View rightIconView;
        public ProviderContainerView contentView;
    }
}
