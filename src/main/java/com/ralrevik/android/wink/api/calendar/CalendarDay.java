package com.ralrevik.android.wink.api.calendar;

import android.content.Context;

import com.ralrevik.android.wink.api.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Represents a specific day of the week. This is basically a wrapper around integer weekday.
 */
public class CalendarDay implements Comparable {
    // days keyed by RFC5545 name, and the full name date formatter.
    public static HashMap<String, CalendarDay> mAllDays = RFC5545KeyedDays();
    public static SimpleDateFormat fullFormatter = new SimpleDateFormat("EEEE");
    // weekday day index starting from SUNDAY=1 (to match Calendar constants)
    public int mDayOfWeek;

    /**
     * Create a day from the given weekday index.
     *
     * @param dayOfWeek weekday index starting from SUNDAY=1 (to match Calendar constants)
     */
    public CalendarDay(int dayOfWeek) {
        mDayOfWeek = dayOfWeek;
    }

    /**
     * @return list of week days starting from the first day of the week to the last day of the week.
     */
    public static ArrayList<CalendarDay> allDays() {
        ArrayList<CalendarDay> res = new ArrayList<CalendarDay>();
        // get a calendar
        Calendar cal = Calendar.getInstance();
        // set it to the first day index for the locale
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        // increment the days
        for (int i = 0; i < 7; i++) {
            // create the day
            CalendarDay day = new CalendarDay(cal.get(Calendar.DAY_OF_WEEK));
            res.add(day);
            // Adding to DAY_OF_WEEK rolls into the next week, so Saturday (7) is followed by
            // Sunday (1) and all seven indexes appear once.
            cal.add(Calendar.DAY_OF_WEEK, 1);
        }
        return res;
    }

    /**
     * Gets a hash from the days in RFC5545 form (ie Monday="MO")
     *
     * @return HashMap
     */
    public static HashMap<String, CalendarDay> RFC5545KeyedDays() {
        HashMap<String, CalendarDay> days = new HashMap<String, CalendarDay>();
        for (CalendarDay day : allDays()) {
            days.put(day.getRFC5545Name(), day);
        }

        return days;
    }

    /**
     * Sets up a hash of the days.
     *
     * @param dayList comma separated list of RFC5545 day names
     * @return HashMap of the corresponding cal day objects.
     */
    public static HashMap<String, CalendarDay> days(String dayList) {
        HashMap<String, CalendarDay> calDays = new HashMap<>();
        for (String day : dayList.split(",")) {
            // Keys are used exactly as split, with no trimming or case change. A name not in
            // mAllDays is stored with a null value, and repeated names collapse to one entry.
            calDays.put(day, mAllDays.get(day));
        }
        return calDays;

    }

    @Override
    public int compareTo(Object o) {
        int diff = 0;
        // Anything that is not a CalendarDay compares as equal (0).
        if (o instanceof CalendarDay) {
            int firstDay = Calendar.getInstance().getFirstDayOfWeek();
            // Rebase both days on the locale's first weekday so sorting follows the displayed week
            // order, not raw Calendar constants.
            int thisDay = mod((getDayOfWeek() - firstDay), 7);
            int otherDay = mod(((CalendarDay) o).getDayOfWeek() - firstDay, 7);
            if (thisDay > otherDay) {
                diff = 1;
            } else if (thisDay < otherDay) {
                diff = -1;
            }
        }
        return diff;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof CalendarDay && mDayOfWeek == ((CalendarDay) o).mDayOfWeek);
    }

    /**
     * Gets the weekday index according to the Java Calendar constants.
     */
    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    /**
     * @return Get the full display name for the day. (ie. "Sunday")
     */
    public String getName() {
        return getName(fullFormatter);
    }

    /**
     * @return Get a single letter display name for the day. (ie "S")
     */
    public String getOneLetterName(Context context) {
        String single;
        // Takes the first letter of the localized full name, so two days can share a letter.
        single = getName(fullFormatter).substring(0, 1);
        return single;
    }

    /**
     * Return the day of the week in RFC5545 format (ie. Monday="MO")
     */
    public String getRFC5545Name() {
        String name = null;
        switch (mDayOfWeek) {
            case Calendar.SUNDAY:
                name = "SU";
                break;
            case Calendar.MONDAY:
                name = "MO";
                break;
            case Calendar.TUESDAY:
                name = "TU";
                break;
            case Calendar.WEDNESDAY:
                name = "WE";
                break;
            case Calendar.THURSDAY:
                name = "TH";
                break;
            case Calendar.FRIDAY:
                name = "FR";
                break;
            case Calendar.SATURDAY:
                name = "SA";
                break;
        }
        // Stays null for an index outside SUNDAY..SATURDAY.
        return name;
    }

    /**
     * @return Gets the short day name from the string resources.
     */
    public String getShortName(Context context) {
        int nameId = 0;
        switch (mDayOfWeek) {
            case Calendar.SUNDAY:
                nameId = R.string.sunday_short;
                break;
            case Calendar.MONDAY:
                nameId = R.string.monday_short;
                break;
            case Calendar.TUESDAY:
                nameId = R.string.tuesday_short;
                break;
            case Calendar.WEDNESDAY:
                nameId = R.string.wednesday_short;
                break;
            case Calendar.THURSDAY:
                nameId = R.string.thursday_short;
                break;
            case Calendar.FRIDAY:
                nameId = R.string.friday_short;
                break;
            case Calendar.SATURDAY:
                nameId = R.string.saturday_short;
                break;
        }

        // nameId stays 0 for an index outside SUNDAY..SATURDAY, and 0 is not a valid resource id.
        return context.getResources().getString(nameId);
    }

    /**
     * Ensures you get the positive result by allowing negative numbers.
     */
    public int mod(int a, int b) {
        // Java's % keeps the dividend's sign, so adding b makes the result land in 0..b-1. For
        // example, with Monday (2) as the first day, Sunday gives (1 - 2) % 7 = -1, then (-1 + 7)
        // % 7 = 6, so Sunday sorts last.
        return (a % b + b) % b;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Gets the name from a dateformat.
     */
    public String getName(SimpleDateFormat formatter) {
        Calendar c = GregorianCalendar.getInstance();
        // Moves within the current week; only the weekday matters to the formatters used here.
        c.set(Calendar.DAY_OF_WEEK, mDayOfWeek);
        Date d = c.getTime();
        String date = formatter.format(d);
        return date;
    }


}
