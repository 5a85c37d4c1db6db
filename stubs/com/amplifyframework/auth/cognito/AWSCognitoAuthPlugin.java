package com.amplifyframework.auth.cognito;

import android.content.Context;

import com.amplifyframework.core.plugin.Plugin;

/**
 * Stand-in for Amplify's Cognito auth plugin (not used here). There is no sign-in service here
 * and nothing calls the Auth category, so configuring it does nothing.
 */
public class AWSCognitoAuthPlugin implements Plugin {

    /**
     * Does nothing in this stub, unlike the real plugin, which sets up Cognito sign-in here.
     */
    @Override
    public void configure(Context context) {
    }
}
