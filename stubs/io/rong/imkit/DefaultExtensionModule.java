/*
 * Stand-in for RongCloud IMKit's DefaultExtensionModule (2.x/4.x API), in-process: the module registered
 * first. The kit's own plugins are not part of this stand-in, so it offers none; the app swaps it for its own
 * subclass.
 */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // Offers no plugins, while IMKit's module supplies its built-in ones.
        return new ArrayList<>();
    }
}
