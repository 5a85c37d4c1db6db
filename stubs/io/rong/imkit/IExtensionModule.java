/*
 * Stand-in for RongCloud IMKit's IExtensionModule (2.x/4.x API), in-process: an extension module gives the
 * plugins that the conversation screen's plugin board shows.
 */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {

    /**
     * Only this method is declared, while IMKit's interface also has init, connect and attach
     * callbacks.
     */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
