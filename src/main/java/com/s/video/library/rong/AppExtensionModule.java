/*
 * Supplies the chat input extension with a plugin list that holds only AppImagePlugin, for every
 * conversation type, without calling the default module's list.
 */
package com.s.video.library.rong;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class AppExtensionModule extends DefaultExtensionModule {

    @Override

    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<IPluginModule>();

        pluginModules.add(new AppImagePlugin());

        return pluginModules;
    }

}
