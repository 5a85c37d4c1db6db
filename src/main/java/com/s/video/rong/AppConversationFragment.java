/*
 * Customizes the RongCloud conversation screen in two ways. Three input callbacks post events on
 * the app's event bus and then delegate to the default handling, so subscribers hear about a click
 * before the superclass acts on it. The message list adapter is also replaced: after the library
 * binds each row, the replacement re-aligns the row, changes avatar visibility and, in system
 * conversations, sets the content width by message direction.
 */
package com.s.video.rong;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.s.video.event.HideGuideEvent;
import com.s.video.library.event.QueckMessageEvent;
import com.s.video.library.manager.EventBusManager;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.sight.R;

public class AppConversationFragment extends ConversationFragment {

    @Override
    public void onPluginToggleClick(View v, ViewGroup pluginBoard) {
        // Only the plugin toggle posts HideGuideEvent; any other view that reaches this callback
        // goes straight to the superclass.
        if (v.getId() == R.id.rc_plugin_toggle){
            EventBusManager.Instance().post(new HideGuideEvent());
        }
        super.onPluginToggleClick(v, pluginBoard);
    }

    @Override
    public void onPhrasesClicked(String phrases, int position) {
        // Every quick-phrase click posts the same event string, whatever the phrase or its
        // position.
        EventBusManager.Instance().post(new QueckMessageEvent("click_queck_message"));
        super.onPhrasesClicked(phrases, position);
    }

    @Override
    public void onSendToggleClick(View v, String text) {
        // The event is posted only when the send button itself is clicked; other views that reach
        // this callback just go to the superclass.
        if (v.getId() == R.id.rc_send_toggle){
            EventBusManager.Instance().post(new QueckMessageEvent("click_message_sent"));
        }
        super.onSendToggleClick(v, text);
    }

    //系统消息接收时内容全宽显示，并按消息方向调整头像与对齐
    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        MessageListAdapter adapter = new MessageListAdapter(context){
            @Override
            protected void bindView(View v, int position, UIMessage data) {
                // The superclass binds first so the holder tag and default visibilities exist; the
                // changes below override what it set and would be lost if made before it.
                super.bindView(v, position, data);

                ViewHolder holder = (ViewHolder) v.getTag();
                // The content container is cached as a keyed tag, so findViewById runs only the
                // first time a recycled row view is bound.
                ProviderContainerView view = (ProviderContainerView) v.getTag(R.id.rc_content);

                if (view == null){
                    view = v.findViewById(R.id.rc_content);
                    v.setTag(R.id.rc_content, view);
                }

                // Without a holder the row is left exactly as the library bound it.
                if (holder != null){
                    // The cast requires the content container to sit in a LinearLayout; these
                    // params are changed in place and are applied only in the system branch.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                    if (data.getConversationType() == Conversation.ConversationType.SYSTEM){
                        if (data.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE){
                            holder.rightIconView.setVisibility(View.GONE);
                            ((LinearLayout)holder.layout).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        }else {
                            holder.rightIconView.setVisibility(View.VISIBLE);
                            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            ((LinearLayout)holder.layout).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        }
                        if (view != null){
                            view.setLayoutParams(lp);
                        }
                    }else {
                        if (data.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE){
                            holder.rightIconView.setVisibility(View.INVISIBLE);
                            ((LinearLayout)holder.layout).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        }else {
                            holder.leftIconView.setVisibility(View.INVISIBLE);
                            ((LinearLayout)holder.layout).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        }
                    }
                }
            }
        };
        return adapter;
    }

}
