/*
 * Stand-in for RongCloud IMKit's ConversationListFragment (2.x/4.x API), in-process: the connected user's
 * conversations from the in-process store (pinned first, then newest), of the types that setUri's
 * rong://<package>/conversationlist?<type>=… URI names (all types before setUri), in a plain list built in
 * code: portrait, title (user-info cache), summary of the latest message (its template) and unread count.
 * Clicks go to RongIM's ConversationListBehaviorListener; an unhandled row click opens the conversation
 * URI. Conversations of a type are always listed one by one (the URI's aggregate flag is not modelled).
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A store observer added in onCreateView and removed in onDestroyView calls refresh, and posts it
 * to the main looper when called from another thread; onResume and setUri also call refresh.
 * refresh does nothing until onCreateView has made the adapter, so a setUri call before then only
 * records the types. Each refresh clears rows, refills them from the store's conversation list and
 * redraws, and every click handler reads those same rows.
 */
public class ConversationListFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Conversation.ConversationType> types = new ArrayList<>();
    private final List<UIConversation> rows = new ArrayList<>();
    private ConversationAdapter adapter;

    private final RongIMClient.StoreObserver storeObserver = new RongIMClient.StoreObserver() {
        @Override
        public void onStoreChanged() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                refresh();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    };

    /** Sets the conversation types to list, as the URI's query parameter names. */
    public void setUri(Uri uri) {
        types.clear();
        for (String name : uri.getQueryParameterNames()) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equals(name)) {
                    types.add(type);
                }
            }
        }
        refresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(requireContext());
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation conversation = rows.get(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(view.getContext(), view, conversation)) {
                    openConversation(view.getContext(), conversation);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(view.getContext(), view, rows.get(position));
            }
        });
        RongIMClient.getInstance().addStoreObserver(storeObserver);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeStoreObserver(storeObserver);
        super.onDestroyView();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        rows.clear();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            if (!types.isEmpty() && !types.contains(conversation.getConversationType())) {
                continue;
            }
            UserInfo info = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            String title = info != null && info.getName() != null ? info.getName() : conversation.getTargetId();
            rows.add(new UIConversation(conversation, title, info == null ? null : info.getPortraitUri()));
        }
        adapter.notifyDataSetChanged();
    }

    private void openConversation(Context context, UIConversation conversation) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(conversation.getConversationType().getName())
                .appendQueryParameter("title", conversation.getUIConversationTitle())
                .appendQueryParameter("targetId", conversation.getConversationTargetId())
                .build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private final class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public UIConversation getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViews row = convertView != null ? (RowViews) convertView.getTag() : newRow(parent.getContext());
            final UIConversation conversation = getItem(position);
            Glide.with(row.portrait).load(conversation.getIconUrl()).into(row.portrait);
            row.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    if (listener != null) {
                        listener.onConversationPortraitClick(v.getContext(), conversation.getConversationType(),
                                conversation.getConversationTargetId());
                    }
                }
            });
            row.portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    return listener != null && listener.onConversationPortraitLongClick(v.getContext(),
                            conversation.getConversationType(), conversation.getConversationTargetId());
                }
            });
            row.title.setText(conversation.getUIConversationTitle());
            row.summary.setText(summary(row.summary.getContext(), conversation.getConversation().getLatestMessage()));
            int unread = conversation.getUnReadMessageCount();
            row.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return row.root;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private CharSequence summary(Context context, Message latest) {
            if (latest == null || latest.getContent() == null) {
                return "";
            }
            IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(latest.getContent().getClass());
            if (provider == null) {
                return context.getString(io.rong.sight.R.string.rc_message_unknown);
            }
            CharSequence summary = provider.getContentSummary(context, latest.getContent());
            return summary == null ? "" : summary;
        }

        private RowViews newRow(Context context) {
            int pad = dp(context, 12);
            RowViews row = new RowViews();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(pad, pad, pad, pad);

            row.portrait = new ImageView(context);
            row.portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(row.portrait, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            row.title = new TextView(context);
            row.title.setTypeface(Typeface.DEFAULT_BOLD);
            row.title.setSingleLine(true);
            row.summary = new TextView(context);
            row.summary.setSingleLine(true);
            texts.addView(row.title);
            texts.addView(row.summary);
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            row.unread = new TextView(context);
            row.unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            root.addView(row.unread);

            row.root = root;
            root.setTag(row);
            return row;
        }

        private int dp(Context context, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }

    private static final class RowViews {
        View root;
        ImageView portrait;
        TextView title;
        TextView summary;
        TextView unread;
    }
}
