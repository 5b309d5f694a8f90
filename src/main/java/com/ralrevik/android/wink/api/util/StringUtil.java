/*
 * Null-safe emptiness checks; the whitespace check trims first, so "  " counts as empty.
 */
package com.ralrevik.android.wink.api.util;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrWhitespace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
