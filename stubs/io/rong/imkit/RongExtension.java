/*
 * Stand-in for RongCloud IMKit's RongExtension (2.x/4.x API), in-process: the input bar of the conversation
 * screen (rc_fragment_conversation.xml): plugin toggle and board, quick-phrase toggle and list, text input
 * and send button. Clicks go to the ConversationFragment's callbacks; plugins start activities and ask for
 * permissions through it, and get the results back by their request code.
 */
package io.rong.imkit;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.sight.R;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends LinearLayout {

    private ConversationFragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<IPluginModule> plugins = new ArrayList<>();

    public RongExtension(Context context) {
        super(context);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ties the bar to its fragment and conversation, and fills the plugin board (from the registered extension
     * modules) and the phrase list.
     */
    public void bind(ConversationFragment fragment, Conversation.ConversationType conversationType, String targetId) {
        this.fragment = fragment;
        this.conversationType = conversationType;
        this.targetId = targetId;

        final EditText input = findViewById(R.id.rc_edit_text);
        final ViewGroup pluginBoard = findViewById(R.id.rc_plugin_board);
        final ViewGroup phrasesBoard = findViewById(R.id.rc_phrases_board);

        findViewById(R.id.rc_send_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RongExtension.this.fragment.onSendToggleClick(v, input.getText().toString());
            }
        });
        findViewById(R.id.rc_plugin_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phrasesBoard.setVisibility(GONE);
                RongExtension.this.fragment.onPluginToggleClick(v, pluginBoard);
            }
        });
        findViewById(R.id.rc_phrases_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginBoard.setVisibility(GONE);
                phrasesBoard.setVisibility(phrasesBoard.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });

        plugins.clear();
        pluginBoard.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> modulePlugins = module.getPluginModules(conversationType);
            if (modulePlugins != null) {
                plugins.addAll(modulePlugins);
            }
        }
        for (final IPluginModule plugin : plugins) {
            TextView item = newItem(plugin.obtainTitle(getContext()));
            item.setGravity(Gravity.CENTER);
            Drawable icon = plugin.obtainDrawable(getContext());
            item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plugin.onClick(RongExtension.this.fragment, RongExtension.this);
                }
            });
            pluginBoard.addView(item);
        }

        phrasesBoard.removeAllViews();
        List<String> phrases = RongExtensionManager.getInstance().getPhraseList();
        for (int i = 0; i < phrases.size(); i++) {
            final String phrase = phrases.get(i);
            final int position = i;
            TextView item = newItem(phrase);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    phrasesBoard.setVisibility(GONE);
                    RongExtension.this.fragment.onPhrasesClicked(phrase, position);
                }
            });
            phrasesBoard.addView(item);
        }
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * @return a request code that carries the plugin's place on the board, so the fragment can hand the
     * result back to it (see pluginOf)
     */
    public int getPluginRequestCode(int requestCode, IPluginModule plugin) {
        int index = plugins.indexOf(plugin);
        if (index < 0) {
            throw new IllegalArgumentException("plugin is not on this board");
        }
        // Only the low 8 bits of requestCode are kept, so 300 silently becomes 44, while IMKit
        // throws for codes of 256 or more. Example: the plugin at index 2 with code 5 gives (3 <<
        // 8) | 5 = 773, and pluginOf(773) gives back index 2.
        return ((index + 1) << 8) | (requestCode & 0xff);
    }

    /** @return the plugin a request code from getPluginRequestCode belongs to, or null */
    public IPluginModule pluginOf(int pluginRequestCode) {
        int index = (pluginRequestCode >> 8) - 1;
        return index >= 0 && index < plugins.size() ? plugins.get(index) : null;
    }

    public void requestPermissionForPluginResult(String[] permissions, int requestCode, IPluginModule plugin) {
        fragment.requestPermissions(permissions, getPluginRequestCode(requestCode, plugin));
    }

    public void showRequestPermissionFailedAlter(String content) {
        new AlertDialog.Builder(getContext())
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private TextView newItem(String text) {
        TextView item = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        item.setPadding(padding, padding, padding, padding);
        item.setText(text);
        return item;
    }
}
