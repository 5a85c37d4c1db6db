/*
 * Treats null, empty and the text "null" in any case as empty, and substitutes an empty string for
 * them.
 */
package com.s.video.library.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String stringFormat(String str) {
        if (isEmpty(str))
            return emptyFormat();
        else {
            return str;
        }
    }

    public static boolean isEmpty(String str) {
        boolean isEmpty = TextUtils.isEmpty(str);
        // A non-empty string counts as empty only when it reads "null" ignoring case, so "NULL" is
        // empty and "nullable" is not.
        if (!isEmpty)
            return str.equalsIgnoreCase("null");
        return isEmpty;
    }

    public static String emptyFormat() {
        return "";
    }
}
