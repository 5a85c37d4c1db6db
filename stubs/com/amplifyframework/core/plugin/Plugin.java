package com.amplifyframework.core.plugin;

import android.content.Context;

import com.amplifyframework.AmplifyException;

/**
 * Stand-in for Amplify's plugin type (com.amplifyframework:core is not used here): a plugin is
 * added to Amplify and configured with the app's context.
 */
public interface Plugin {
    void configure(Context context) throws AmplifyException;
}
