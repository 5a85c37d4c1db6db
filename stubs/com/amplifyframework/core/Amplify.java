package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.core.plugin.Plugin;
import com.amplifyframework.storage.StorageCategory;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Amplify's entry class (com.amplifyframework:core is not used here). Plugins are
 * added, then configure hands them the app's context. Only the Storage category is used; its
 * plugin keeps files on this device (see AWSS3StoragePlugin).
 */
public final class Amplify {

    public static final StorageCategory Storage = new StorageCategory();

    private static final List<Plugin> PLUGINS = new CopyOnWriteArrayList<>();

    public static void addPlugin(Plugin plugin) throws AmplifyException {
        PLUGINS.add(plugin);
        if (plugin instanceof AWSS3StoragePlugin) {
            Storage.setPlugin((AWSS3StoragePlugin) plugin);
        }
    }

    /**
     * Unlike Amplify, this reads no configuration file and may run more than once; it only passes
     * the context to each added plugin.
     */
    public static void configure(Context context) throws AmplifyException {
        for (Plugin plugin : PLUGINS) {
            plugin.configure(context);
        }
    }
}
