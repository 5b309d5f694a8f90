package com.ralrevik.android.wink.api.util;

import java.util.Locale;

public class ApiUtils {

    /**
     * Compares dotted versions part by part as numbers, e.g. "0.9.1" is less than "0.86.0". A
     * missing or non-numeric part counts as 0.
     *
     * @return negative, zero or positive as a is lower, equal or higher than b
     */
    public static int compareFirmwareVersions(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int diff = Integer.compare(part(partsA, i), part(partsB, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    public static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("[^0-9].*$", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isCanada() {
        return "CA".equals(Locale.getDefault().getCountry());
    }
}
