/*
 * Builds eager lists of integers, or of strings formatted from them, from a to b inclusive; the
 * overloads without a step use a step of one.
 */
package com.ralrevik.android.wink.core.util;

import java.util.ArrayList;
import java.util.Collection;

public final class Range {
    public static Collection<String> ofFormattedInt(int a, int b, String format) { return ofFormattedInt(a, b, 1, format); }

    public static Collection<Integer> ofInt(int i, int j) {
        return ofInt(i, j, 1);
    }

    public static Collection<String> ofFormattedInt(int a, int b, int step, String format) {
        ArrayList<String> result = new ArrayList<>();
        // Step must be positive, and a > b yields an empty list. For example, (1, 10, 3, "%02d")
        // yields 01, 04, 07, 10.
        for (int i=a; i<=b; i+=step) {
            result.add(String.format(format, i));
        }
        return result;
    }

    public static Collection<Integer> ofInt(int a, int b, int step) {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i=a; i<=b; i+=step) {
            result.add(i);
        }
        return result;
    }
}
