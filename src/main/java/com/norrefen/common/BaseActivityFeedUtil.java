/*
 * Static helpers for activity-feed text: picking one of two string resources by a flag, turning a
 * date into a day header that reads today or yesterday when it matches, and joining names into an
 * English list with "and".
 */
package com.norrefen.common;

import android.content.Context;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseActivityFeedUtil {

    /**
     * The three joiners work together in joinWithAnd: two items use " and ", while longer lists
     * use commas plus ", and" before the last item.
     */
    public static Joiner joinComma = Joiner.on(", ");
    public static Joiner joinAndForTwo = Joiner.on(" and ");
    public static Joiner joinAndForMoreThanTwo = Joiner.on(", and ");

    public static String getBooleanString(Context context, boolean bool, int stringIdTrue, int stringIdFalse) {
        return bool ? context.getString(stringIdTrue) : context.getString(stringIdFalse);
    }

    public static String getDateHeaderString(Context context, Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMMM d");
        String format = simpleDateFormat.format(date);
        Calendar calT = Calendar.getInstance();
        Calendar calY = Calendar.getInstance();
        calY.add(Calendar.DATE, -1);
        // Today and yesterday go through the same pattern, so only weekday, month and day number
        // are compared and time of day is ignored; a date formatting as "Tuesday, March 4" on that
        // same day becomes the today resource.
        if (simpleDateFormat.format(calT.getTime()).equals(format)) {
            format = context.getString(R.string.today);
        } else if (simpleDateFormat.format(calY.getTime()).equals(format)) {
            format = context.getString(R.string.yesterday);
        }
        return format;
    }

    public static String joinWithAnd(List<String> list) {
        // Null and empty strings are dropped first, so the size checks below count real items
        // only; with none left the result is null.
        ImmutableList<String> nonNullList = new ImmutableList.Builder<String>()
                .addAll(Iterables.filter(list, new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return !Strings.isNullOrEmpty(input);
            }
        })).build();
        if (nonNullList.size() == 0) {
            return null;
        }
        if (nonNullList.size() == 1) {
            return Iterables.getOnlyElement(nonNullList);
        }
        if (nonNullList.size() == 2) {
            return joinAndForTwo.join(nonNullList);
        }
        // For ["a", "", "b", "c"] the filtered list is a, b, c; "a, b" and "c" then join to "a, b,
        // and c".
        ImmutableList<String> others = nonNullList.subList(0, nonNullList.size() - 1);
        String last = nonNullList.get(nonNullList.size() - 1);
        return joinAndForMoreThanTwo.join(joinComma.join(others), last);
    }
}
