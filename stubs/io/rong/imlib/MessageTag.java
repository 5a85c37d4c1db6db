/*
 * Stand-in for RongCloud IMLib's MessageTag annotation (2.x/4.x API), in-process: names a message content
 * type on the wire (value) and says whether the in-process store keeps it (ISPERSISTED) and counts it as
 * unread (ISCOUNTED).
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    /** Neither stored nor counted: delivered to a connected receiver only. */
    int NONE = 0;
    /** Stored in the sender's and the receiver's history. */
    int ISPERSISTED = 1;
    /** Counted as unread for the receiver (only together with ISPERSISTED). */
    int ISCOUNTED = 2;

    String value();

    int flag() default NONE;
}
