/*
 * Turns snake_case identifiers into space-separated title case for display: each word is
 * lower-cased and then given an upper-case first letter.
 */
package com.norrefen.common.util;

public class StringUtils {

    /** "fire_alarm" becomes "Fire Alarm". null stays null. */
    public static String snakeCaseToTitleCase(String snakeCase) {
        if (snakeCase == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String word : snakeCase.split("_")) {
            // Leading or doubled underscores split into empty pieces; skipping them avoids extra
            // spaces, so "__a__b" gives "A B".
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // Lower-casing first means "FIRE_ALARM" also becomes "Fire Alarm".
            builder.append(capitalizeFirstLetter(word.toLowerCase()));
        }
        return builder.toString();
    }

    /** Upper-cases only the first character: "fan on" becomes "Fan on". */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
