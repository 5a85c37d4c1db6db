/*
 * Stand-in for RongCloud IMKit's ProviderTag annotation (2.x/4.x API), in-process: marks a message item
 * provider with the content type it draws and how the conversation list places its rows.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike the kit's annotation, this stub lacks showProgress and showReadState.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();

    /** Show the sender's portrait beside the row. */
    boolean showPortrait() default true;

    /** Center the row instead of placing it by direction. */
    boolean centerInHorizontal() default false;
}
