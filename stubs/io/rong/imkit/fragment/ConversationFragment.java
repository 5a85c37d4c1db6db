/*
 * Stand-in for RongCloud IMKit's ConversationFragment (2.x/4.x API), in-process: the chat with one target, as
 * its host activity's rong://<package>/conversation/<type>?targetId=… URI names it. It lists the connected
 * user's history with the target (redrawn when the store changes, marked read while shown) and has the
 * RongExtension input bar: send button, quick phrases and plugins.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.sight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageListAdapter adapter;
    private RongExtension extension;
    private EditText input;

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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Uri uri = requireActivity().getIntent().getData();
        if (uri != null && uri.getLastPathSegment() != null) {
            conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
            targetId = uri.getQueryParameter("targetId");
        }
        View view = inflater.inflate(R.layout.rc_fragment_conversation, container, false);
        ListView listView = view.findViewById(R.id.rc_list);
        adapter = onResolveAdapter(requireContext());
        listView.setAdapter(adapter);
        input = view.findViewById(R.id.rc_edit_text);
        extension = view.findViewById(R.id.rc_extension);
        extension.bind(this, conversationType, targetId);
        RongIMClient.getInstance().addStoreObserver(storeObserver);
        return view;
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

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    /** Sends the typed text, if any, and empties the input. */
    public void onSendToggleClick(View v, String text) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            sendText(text);
            input.setText("");
        }
    }

    /** Shows or hides the plugin board. */
    public void onPluginToggleClick(View v, ViewGroup pluginBoard) {
        pluginBoard.setVisibility(pluginBoard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Sends the chosen quick phrase. */
    public void onPhrasesClicked(String phrases, int position) {
        sendText(phrases);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        IPluginModule plugin = extension == null ? null : extension.pluginOf(requestCode);
        if (plugin != null) {
            plugin.onActivityResult(requestCode & 0xff, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        IPluginModule plugin = extension == null ? null : extension.pluginOf(requestCode);
        if (plugin != null) {
            plugin.onRequestPermissionResult(this, extension, requestCode & 0xff, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void sendText(String text) {
        if (conversationType == null || targetId == null) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)),
                null, null, null);
    }

    private void refresh() {
        if (adapter == null || conversationType == null || targetId == null) {
            return;
        }
        if (isResumed()) {
            // What is on screen counts as read.
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
        }
        List<UIMessage> rows = new ArrayList<>();
        // Every refresh loads all the stored history for the target, whereas the kit's own
        // fragment loads it in pages as the list is scrolled back.
        for (Message message : RongIMClient.getInstance().getHistoryMessages(conversationType, targetId)) {
            rows.add(UIMessage.obtain(message));
        }
        adapter.setMessages(rows);
    }
}
