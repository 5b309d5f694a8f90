/*
 * Pairs a display name with a time zone and keeps a text snapshot of the current time there, taken
 * at construction and refreshed only by calling computeCurrentTime again.
 */
package com.ralrevik.android.wink.core.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneCity {

    public String mDisplayName;
    public TimeZone mTimeZone;
    public String mCurrentTime;

    public TimeZoneCity(String displayName, TimeZone timeZone) {
        mDisplayName = displayName;
        mTimeZone = timeZone;
        computeCurrentTime();
    }

    public void computeCurrentTime() {
        // Two-digit 12-hour time with an AM/PM marker in the default locale, for example 03:45PM.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mma", Locale.getDefault());
        sdf.setTimeZone(mTimeZone);
        mCurrentTime = sdf.format(new Date());
    }

    public String getCurrentTime() {
        return mCurrentTime;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getTimeZoneID() {
        return mTimeZone.getID();
    }

    /**
     * Null matches every city; otherwise a case-insensitive substring test, uppercasing both sides
     * with US rules, so "york" matches "New York".
     */
    public boolean matchesQuery(String query) {
        if(query == null) {
            return true;
        }
        return mDisplayName.toUpperCase(Locale.US).contains(query.toUpperCase(Locale.US));
    }

}
