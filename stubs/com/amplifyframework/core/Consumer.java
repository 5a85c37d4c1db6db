package com.amplifyframework.core;

/**
 * Stand-in for Amplify's result callback (com.amplifyframework:core is not used here).
 */
public interface Consumer<T> {
    void accept(T value);
}
