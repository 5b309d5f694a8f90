/*
 * Date and time helpers for the default time zone and locale: they clamp dates to the start or end
 * of a day, month or year, format day and time labels, and compare calendars. Interval helpers
 * turn a count of seconds into localized text: getTimeIntervalString picks the single largest
 * whole unit, getCompoundIntervalString lists every nonzero unit, and both map a TimeState through
 * getQuantityRes to a resource before getTimeQuantityString formats it. getRelativeDateString
 * feeds the gap between two dates into the single-unit form. Small numeric helpers give the median
 * of three values and a non-negative modulo.
 */
package com.ralrevik.android.wink.api.base;

import android.content.Context;
import android.text.format.DateUtils;

import com.ralrevik.android.wink.api.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseUtils {

    /**
     * Units for interval text; NOW maps to a plain string resource, the rest to plural resources.
     */
    public enum TimeState {
        NOW,
        SECOND,
        MINUTE,
        HOUR,
        DAY,
        YEAR
    }

    static final public Logger log = LoggerFactory.getLogger(BaseUtils.class);

    static public Calendar getDay(Calendar cal) {
        // Mutates and returns the passed calendar, clearing its time fields to midnight in that
        // calendar's own zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    static public Date getDay(Date date) {
        // Works on a fresh calendar in the default zone, so the input Date is left unchanged.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    static public Date getEndOfMonth(Date date) {
        Calendar now = Calendar.getInstance();
        // Works on a copy of the date, so the caller's Date is not modified; the result is the
        // last millisecond of the month's last day in the default zone.
        now.setTime(new Date(date.getTime()));

        // End of current month
        now.set(Calendar.HOUR_OF_DAY, now.getActualMaximum(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, now.getActualMaximum(Calendar.MINUTE));
        now.set(Calendar.SECOND, now.getActualMaximum(Calendar.SECOND));
        now.set(Calendar.MILLISECOND, now.getActualMaximum(Calendar.MILLISECOND));
        now.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
        now.set(Calendar.DATE, now.getActualMaximum(Calendar.DATE));

        return now.getTime();
    }

    static public Date getEndOfYear(Date date) {
        // Moves the day of year and each time field to its maximum, giving the last millisecond of
        // the year in the default zone.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(date.getTime()));

        // End of current year
        now.set(Calendar.DAY_OF_YEAR, now.getActualMaximum(Calendar.DAY_OF_YEAR));
        now.set(Calendar.HOUR_OF_DAY, now.getActualMaximum(Calendar.HOUR_OF_DAY));
        now.set(Calendar.HOUR_OF_DAY, now.getActualMaximum(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, now.getActualMaximum(Calendar.MINUTE));
        now.set(Calendar.SECOND, now.getActualMaximum(Calendar.SECOND));
        now.set(Calendar.MILLISECOND, now.getActualMaximum(Calendar.MILLISECOND));


        return now.getTime();
    }

    static public int getHourDiffBetweenTwoDates(Date date1, Date date2) {
        long diff = date1.getTime() - date2.getTime();

        // Integer division truncates toward zero: a 5,400,000 ms gap (1.5 hours) gives 1, and the
        // reversed argument order gives -1.
        return (int) (diff / (3600 * 1000));
    }


    static public String getFullDayString(long timeStamp) {
        // Takes seconds since the epoch; zero is shown as "---", and "MMMM d" gives the full month
        // name and day in the default locale.
        if( timeStamp == 0) {
            return "---";
        } else {
            Date date = new Date(timeStamp * 1000);
            SimpleDateFormat format = new SimpleDateFormat("MMMM d", Locale.getDefault());
            format.setTimeZone(TimeZone.getDefault());

            return format.format(date);
        }
    }

    static public Date getStartOfMonth(Date date) {

        Date dateFromParam = new Date(date.getTime());

        Calendar now = Calendar.getInstance();
        now.setTime(dateFromParam);

        // Start of current month
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // Time of day is cleared before moving to day one, giving midnight on the first of the
        // month.
        now.set(Calendar.DAY_OF_MONTH, now.getActualMinimum(Calendar.DAY_OF_MONTH));
        now.set(Calendar.DATE, now.getActualMinimum(Calendar.DATE));

        log.debug("SM Date: " + now.getTime().toString());
        return now.getTime();

    }
    static public Date getStartOfYear(Date date) {
        // Uses a fresh default-zone calendar on a copy of the date, then moves the day of year and
        // each time field to its minimum, giving midnight on the first day of the year.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(date.getTime()));

        // Start of current year
            now.set(Calendar.DAY_OF_YEAR, now.getActualMinimum(Calendar.DAY_OF_YEAR));
            now.set(Calendar.HOUR_OF_DAY, now.getActualMinimum(Calendar.HOUR_OF_DAY));
            now.set(Calendar.HOUR_OF_DAY, now.getActualMinimum(Calendar.HOUR_OF_DAY));
            now.set(Calendar.MINUTE, now.getActualMinimum(Calendar.MINUTE));
            now.set(Calendar.SECOND, now.getActualMinimum(Calendar.SECOND));
            now.set(Calendar.MILLISECOND, now.getActualMinimum(Calendar.MILLISECOND));

        return now.getTime();
    }

    static public boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 != null && cal2 != null) {
            // Each calendar's fields are read in its own zone; a null argument gives false.
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        }

        return false;
    }

    static public boolean isEqualMonth(Calendar cal1, Calendar cal2) {
        if (cal1 != null && cal2 != null) {
            // The year must match too, so the same month in two different years is not equal; a
            // null argument gives false.
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        }

        return false;
    }

    static public String getDayString(Context context, Date date) {
        if (DateUtils.isToday(date.getTime())) {
            // Today's date is replaced by the localized "today" resource; other dates use "MMM d",
            // an abbreviated month and day.
            return context.getString(R.string.today);
        }

        SimpleDateFormat format = new SimpleDateFormat("MMM d", Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());

        return format.format(date);
    }

    static public String getTimeString(Date date) {
        // 12-hour clock with an AM/PM marker in the default locale and zone.
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    static public String getCompoundIntervalString(Context context, long interval, boolean shorter) {

        // Zero or negative intervals use the NOW resource instead of a plural.
        if (interval <= 0) {
            return context.getResources().getString(getQuantityRes(TimeState.NOW, shorter));
        } else {

            // Units are added from smallest to largest, each larger one inserted at the front with
            // a space, so the text reads largest first and zero units are skipped. Example: 90061
            // seconds gives 1 day, 1 hour, 1 minute and 1 second in that order, while 3600 gives
            // only the hour part.
            StringBuilder stringBuilder = new StringBuilder();

            // Seconds
            long seconds = interval % 60;
            if (seconds != 0) {
                int quantityRes = getQuantityRes(TimeState.SECOND, shorter);
                stringBuilder.append(getTimeQuantityString(context, quantityRes, seconds));
            }

            // Minutes
            long minutes = (interval / 60) % 60;
            if (minutes != 0) {
                int quantityRes = getQuantityRes(TimeState.MINUTE, shorter);
                if (stringBuilder.length() > 0) {
                    stringBuilder.insert(0, " ");
                }
                stringBuilder.insert(0, getTimeQuantityString(context, quantityRes, minutes));
            }

            // Hours
            long hours = (interval / (60 * 60)) % 24;
            if (hours != 0) {
                int quantityRes = getQuantityRes(TimeState.HOUR, shorter);
                if (stringBuilder.length() > 0) {
                    stringBuilder.insert(0, " ");
                }
                stringBuilder.insert(0, getTimeQuantityString(context, quantityRes, hours));
            }

            // Days
            long days = (interval / (60 * 60 * 24)) % 365;
            // Days wrap at 365 and years count whole 365-day spans, with no leap-day adjustment;
            // 366 days gives 1 year and 1 day.
            if (days != 0) {
                int quantityRes = getQuantityRes(TimeState.DAY, shorter);
                if (stringBuilder.length() > 0) {
                    stringBuilder.insert(0, " ");
                }
                stringBuilder.insert(0, getTimeQuantityString(context, quantityRes, days));
            }


            // Years
            long years = (interval / (60 * 60 * 24 * 365));
            if (years > 0) {
                int quantityRes = getQuantityRes(TimeState.YEAR, shorter);
                if (stringBuilder.length() > 0) {
                    stringBuilder.insert(0, " ");
                }
                stringBuilder.insert(0, getTimeQuantityString(context, quantityRes, years));
            }

            return stringBuilder.toString();
        }
    }

    static public String getDayTimeString(Context context, Date date) {

        if (date == null) {
            return "---";
        } else {
            // The day_time_format resource receives the day label and the time string as its two
            // arguments, in that order.
            String format = context.getString(R.string.day_time_format);
            String timeString = getTimeString(date);

            if (DateUtils.isToday(date.getTime())) {
                return String.format(format, context.getString(R.string.today), timeString);
            } else {
                return String.format(format, getDayString(context, date), timeString);
            }
        }
    }


    static public int getQuantityRes(TimeState timeState, boolean shorter) {
        // Each TimeState sets a value, and the shorter flag chooses the short variant of each
        // resource.
        int quantityRes = 0;

        switch (timeState) {
            case NOW:
                quantityRes = shorter ? R.string.relative_future_short : R.string.relative_future;
                break;
            case SECOND:
                quantityRes = shorter ? R.plurals.relative_seconds_short : R.plurals.relative_seconds;
                break;
            case MINUTE:
                quantityRes = shorter ? R.plurals.relative_minutes_short : R.plurals.relative_minutes;
                break;
            case HOUR:
                quantityRes = shorter ? R.plurals.relative_hours_short : R.plurals.relative_hours;
                break;
            case DAY:
                quantityRes = shorter ? R.plurals.relative_days_short : R.plurals.relative_days;
                break;
            case YEAR:
                quantityRes = shorter ? R.plurals.relative_years_short : R.plurals.relative_years;
                break;
        }

        return quantityRes;
    }

    static public String getTimeQuantityString(Context context, int quantityRes, long quantity) {
        // The long is narrowed to int only to pick the plural form; the full long is passed as the
        // format argument.
        return context.getResources().getQuantityString(quantityRes, (int) quantity, quantity);
    }

    /**
     *
     * @param context Application context
     * @param diffInSeconds  interval in seconds
     */
    static public String getTimeIntervalString(Context context, long diffInSeconds, boolean shorter) {

        if (diffInSeconds <= 0) {
            return context.getResources().getString(getQuantityRes(TimeState.NOW, shorter));
        } else {

            int timeValue;
            TimeState timeState;

            // Only the largest fitting unit is shown, and integer division truncates before
            // rounding, so 119 seconds reads as 1 minute and 7200 seconds as 2 hours.
            if (diffInSeconds < 60) {
                // Seconds
                timeValue = (int) diffInSeconds;
                timeState = TimeState.SECOND;
            } else if (diffInSeconds / 60 < 60) {
                //MINUTE
                timeValue = Math.round(diffInSeconds / 60);
                timeState = TimeState.MINUTE;
            } else if (diffInSeconds / (60 * 60) < 24) {
                // Hours
                timeValue = Math.round(diffInSeconds / (60 * 60));
                timeState = TimeState.HOUR;
            } else if (diffInSeconds / (60 * 60 * 24) < 365) {
                // Days
                timeValue = Math.round(diffInSeconds / (60 * 60 * 24));
                timeState = TimeState.DAY;
            } else {
                // Years
                timeValue = Math.round(diffInSeconds / (60 * 60 * 24 * 365));
                timeState = TimeState.YEAR;
            }

            int quantityRes = getQuantityRes(timeState, shorter);

            return getTimeQuantityString(context, quantityRes, timeValue);
        }
    }

    static public String getTimeDayString(Context context, Date date) {

        if (date == null) {
            return "---";
        } else {
            String timeString = getTimeString(date);

            if (DateUtils.isToday(date.getTime())) {
                return timeString;
            } else {

                // Dates other than today put the time first and the "MMM d" day second, joined by
                // an English "on".
                return String.format("%s on %s", timeString, BaseUtils.getDayString(context, date));

            }

        }
    }

    static public String getRelativeDateString(Context context, Date deprecatedDate, boolean shorter) {
        Date now = new Date();
        return getRelativeDateString(context, deprecatedDate, now, shorter);
    }

    static public double middle(double n1, double n2, double n3) {

        double retVal = n1;

        // Returns the median of the three; for (3, 1, 2), 1 is not between 3 and 2 and 3 is not
        // between 1 and 2, so n3 = 2 is returned.
        if (((n2 > n1) && (n2 < n3)) || ((n2 < n1) && (n2 > n3))) {
            retVal = n2;
        } else if (((n1 >= n2) && (n1 < n3)) || ((n1 <= n2) && (n1 > n3))) {
            retVal = n1;
        } else {
            retVal = n3;
        }

        return retVal;
    }

    static public int middle(int n1, int n2, int n3) {

        int median = n1;

        // Same selection as the double overload, written with named flags.
        boolean n2MiddleValue = ((n2 > n1) && (n2 < n3)) || ((n2 < n1) && (n2 > n3));
        boolean n1MiddleValue = ((n1 >= n2) && (n1 < n3)) || ((n1 <= n2) && (n1 > n3));
        if (n2MiddleValue) {
            median = n2;
        } else if (n1MiddleValue) {
            median = n1;
        } else {
            median = n3;
        }

        return median;
    }

    static public long mod(long value, long modBy) {
        // Adding modBy before the second % lifts Java's negative remainders into range: mod(-1,
        // 60) gives 59 and mod(61, 60) gives 1. For a positive modBy the result lies in [0,
        // modBy).
        return (value % modBy + modBy) % modBy;
    }

    static public String getRelativeDateString(Context context, Date historicalDate, Date now, boolean shorter) {
        // The absolute gap is used, so past and future dates give the same text; milliseconds are
        // truncated to whole seconds, so a gap under one second reads as NOW.
        return getTimeIntervalString(context, Math.abs((now.getTime() - historicalDate.getTime()) / 1000), shorter);
    }
}
