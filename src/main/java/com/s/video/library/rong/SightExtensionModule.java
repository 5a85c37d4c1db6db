/*
 * Rong extension module whose plugin list is empty for every conversation type.
 */
package com.s.video.library.rong;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The extension module of Rong's sight (short video) kit. The sight recorder plugin is part of
 * that kit, which the app does not have, so this module offers no plugin; the chat keeps the
 * plugins of AppExtensionModule.
 */
public class SightExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // Returns a new list on each call, so a caller that adds to it changes nothing here.
        return new ArrayList<>();
    }
}
