/*
 * Stand-in for RongCloud IMKit's RongContext (2.x/4.x API), in-process: holds the message templates (item
 * providers) by the content type their ProviderTag names; the kit's own text provider is there from the start.
 */
package io.rong.imkit;

import android.util.Log;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.model.MessageContent;

import java.util.LinkedHashMap;
import java.util.Map;

public class RongContext {

    /**
     * Exists from class load here, while IMKit's getInstance stays null until RongIM.init creates
     * the context.
     */
    private static final RongContext INSTANCE = new RongContext();

    private final Map<Class<?>, IContainerItemProvider.MessageProvider> templates = new LinkedHashMap<>();

    private RongContext() {
        registerMessageTemplate(new TextMessageItemProvider());
    }

    public static RongContext getInstance() {
        return INSTANCE;
    }

    synchronized void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            Log.w("RongContext", provider.getClass().getName() + " has no @ProviderTag; not registered");
            return;
        }
        templates.put(tag.messageContent(), provider);
    }

    /**
     * @return the provider registered for the type or, failing that, for its nearest registered supertype;
     * null if none
     */
    public synchronized IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider provider = templates.get(c);
            if (provider != null) {
                return provider;
            }
        }
        return null;
    }
}
