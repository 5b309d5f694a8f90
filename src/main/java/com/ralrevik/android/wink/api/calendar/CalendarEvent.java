/*
 * Models a scheduled event whose start and end can each be a clock time or a sunrise/sunset time
 * at given coordinates, recurring on a set of weekdays. The string constructor parses an
 * iCalendar-style rule made of DTSTART, DTEND, RRULE and custom X-WINK lines into the fields, and
 * RFC5545String writes the fields back into the same line format. mDays, keyed by each day's RFC
 * 5545 name, drives recurrence: getNextOccurrence, isActive and the description methods all read
 * it. Dates are held as Date instants; most calendar arithmetic uses the device default zone,
 * while the RFC 5545 formatter and time setters use the stored time zone ID.
 */
package com.ralrevik.android.wink.api.calendar;

import android.content.Context;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.ralrevik.android.wink.api.R;
import com.ralrevik.android.wink.api.base.BaseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarEvent
{

    public static final Logger log = LoggerFactory.getLogger(CalendarEvent.class);

    public static enum TimeType { Time, Sunrise, Sunset }
    /**
     * Both default to Time; either becomes Sunrise or Sunset only through an X-WINK-STSTART or
     * X-WINK-STEND line or the matching setter.
     */
    public TimeType mStartTimeType = TimeType.Time, mEndTimeType = TimeType.Time;

    public Date mDate, mEndDate;
    /**
     * Keyed by getRFC5545Name(), so selecting the same day twice keeps one entry; an empty map
     * means a one-off event.
     */
    public HashMap<String,CalendarDay> mDays;
    /**
     * Resolved lazily by getTimezoneID to the device default zone when null.
     */
    public String mTimeZoneID;

    public Double mStartLatitude, mStartLongitude;
    public Double mEndLatitude, mEndLongitude;

    /**
     * Duration-style strings such as "PT2H30M", or "-PT2H30M" for an offset before the sun event;
     * built by setStartOffSet and setEndOffSet and decoded by offsetHours and offsetMinutes.
     */
    public String mStartOffset, mEndOffset;

    public CalendarEvent()
    {
        // Starts now, with an empty day map, so the event does not recur.
        this(new Date());
    }

    public CalendarEvent(Date date)
    {
        this(date, new HashMap<String, CalendarDay>());
    }

    public CalendarEvent(Date date, HashMap<String, CalendarDay> days)
    {
        mDate = date;
        mDays = days;
    }

    public CalendarEvent(Date date, Date endDate, HashMap<String, CalendarDay> days)
    {
        mDate = date;
        mEndDate = endDate;
        mDays = days;
    }

    /**
     * Parses the rule line by line; a null rule leaves mDays, the dates and the zone null, and an
     * unknown line is ignored.
     */
    public CalendarEvent(String scheduledRule)
    {
        if (scheduledRule != null)
        {
            mDays = new HashMap<>();
            String[] lines = scheduledRule.split("\n");
            for (String line : lines)
            {
                // "DTSTART;TZID=" is 13 characters, so substring(13) leaves "zone:timestamp".
                if (line.startsWith("DTSTART;TZID="))
                {
                    String timeString = line.substring(13);
                    String[] parts = timeString.split(":");
                    if (parts.length == 2)
                    {
                        // Storing the zone before parsing matters: getRFC5545DateFormat reads
                        // getTimezoneID, so the timestamp is read as local time in this zone.
                        mTimeZoneID = parts[0];
                        try
                        {
                            mDate = getRFC5545DateFormat().parse(parts[1]);
                        }
                        catch (ParseException e)
                        {
                            // unparseable date, leave it unchanged
                        }
                    }
                    else
                    {
                        log.error("invalid tzid format: " + timeString);
                    }

                }
                else if (line.startsWith("DTSTART"))
                {
                    String[] parts = line.split(":");
                    if (parts.length == 2)
                    {
                        // A DTSTART line without TZID is read as GMT.
                        mTimeZoneID = "GMT";
                        try
                        {
                            mDate = getRFC5545DateFormat().parse(parts[1]);
                        }
                        catch (ParseException e)
                        {
                            // unparseable date, leave it unchanged
                        }
                    }
                    else
                    {
                        log.debug("we tried, but there's just no hope");
                    }
                }

                else if (line.startsWith("DTEND;TZID="))
                {
                    // "DTEND;TZID=" is 11 characters; the zone in this line is not stored, so the
                    // end is parsed in whatever getTimezoneID returns, which is the zone an
                    // earlier DTSTART line set or else the device default.
                    String timeString = line.substring(11);
                    String[] parts = timeString.split(":");
                    if (parts.length == 2)
                    {
                        try
                        {
                            mEndDate = getRFC5545DateFormat().parse(parts[1]);
                        }
                        catch (ParseException e)
                        {
                            // unparseable date, leave it unchanged
                        }
                    }
                    else
                    {
                        log.error("invalid tzid format: " + timeString);
                    }

                }
                else if (line.startsWith("DTEND"))
                {
                    String[] parts = line.split(":");
                    if (parts.length == 2)
                    {
                        mTimeZoneID = "GMT";
                        try
                        {
                            mEndDate = getRFC5545DateFormat().parse(parts[1]);
                        }
                        catch (ParseException e)
                        {
                            // unparseable date, leave it unchanged
                        }
                    }
                    else
                    {
                        log.debug("we tried, but there's just no hope");
                    }
                }

                else if (line.startsWith("RRULE:"))
                {
                    // substring(6) drops "RRULE:", leaving parts such as FREQ=... and BYDAY=...
                    // separated by ';'.
                    String[] rruleParts = line.substring(6).split(";");
                    for (String rrulePart : rruleParts)
                    {
                        if (rrulePart.startsWith("FREQ="))
                        {
                            String freq = rrulePart.substring(5);
                            if ("WEEKLY".equals(freq))
                            {
                                // Only the second part is checked for BYDAY; when present, the
                                // BYDAY branch below fills mDays.
                                if (rruleParts.length >= 2 && rruleParts[1].startsWith("BYDAY="))
                                {
                                    // defer to weekday logic
                                }
                                else
                                {
                                    // assume just one day for weekly if no byday clause
                                    Calendar cal = getCalendar();
                                    // The weekday comes from mDate, so a DTSTART line must come
                                    // before RRULE; otherwise getCalendar falls back to the
                                    // current time and picks today's weekday.
                                    int dow = cal.get(Calendar.DAY_OF_WEEK);

                                    CalendarDay day = new CalendarDay(dow);
                                    mDays.put(day.getRFC5545Name(), day);
                                }

                            }
                            else if ("DAILY".equals(freq))
                            {
                                mDays = CalendarDay.RFC5545KeyedDays();
                            }
                            else
                            {
                                log.warn("warning, invalid recurrence type: " + freq);
                            }
                        }
                        else if (rrulePart.startsWith("BYDAY="))
                        {
                            // Replaces the whole map, so a BYDAY part overrides anything an
                            // earlier FREQ part put in mDays.
                            mDays = CalendarDay.days(rrulePart.substring(6)); // skip "BYDAY="
                        }
                    }
                }

                else if (line.startsWith("X-WINK-STSTART:"))
                {
                    // Expected form is "sunrise;lat;lng" or "sunset;lat;lng"; any first word other
                    // than "sunrise" counts as sunset, and coordinates are read only when all
                    // three parts are present.
                    String[] hackParts = line.substring(15).split(";");
                    mStartTimeType = TimeType.Sunset;
                    if ("sunrise".equals(hackParts[0]))
                    {
                        mStartTimeType = TimeType.Sunrise;
                    }
                    if (hackParts.length == 3)
                    {
                        // Any comma is turned into a period so a comma decimal separator still
                        // parses; a coordinate Double.valueOf cannot read throws
                        // NumberFormatException out of the constructor.
                        mStartLatitude = Double.valueOf(hackParts[1].replace(",","."));
                        mStartLongitude = Double.valueOf(hackParts[2].replace(",","."));
                    }
                }
                else if (line.startsWith("X-WINK-STEND:"))
                {
                    String[] hackParts = line.substring(13).split(";");
                    mEndTimeType = TimeType.Sunset;
                    if ("sunrise".equals(hackParts[0]))
                    {
                        mEndTimeType = TimeType.Sunrise;
                    }
                    if (hackParts.length == 3)
                    {
                        mEndLatitude  = Double.valueOf(hackParts[1].replace(",","."));
                        mEndLongitude = Double.valueOf(hackParts[2].replace(",","."));
                    }
                }

                else if (line.startsWith("X-WINK-STSTART-OFFSET:"))
                {
                    // 22 is the length of "X-WINK-STSTART-OFFSET:", so only the offset text is
                    // kept.
                    mStartOffset = line.substring(22, line.length());
                }
                else if (line.startsWith("X-WINK-STEND-OFFSET:"))
                {
                    // 20 is the length of "X-WINK-STEND-OFFSET:".
                    mEndOffset = line.substring(20, line.length());
                }
            }
        }
    }

    /**
     * Returns a new list, so changes to it do not touch mDays; order follows the HashMap, not the
     * week.
     */
    public ArrayList<CalendarDay> getDays()
    {
        ArrayList<CalendarDay> days = new ArrayList<>();
        days.addAll(mDays.values());
        return days;
    }

    public Date getDate()
    {
        // A null start is replaced with the current time and stored, so later calls see the same
        // instant.
        if (mDate == null)
        {
            mDate = new Date();
        }
        return mDate;
    }

    public void setEndDate(Date date)
    {
        mEndDate = date;
        // Truncates to the whole minute in the device default zone, so an end at 9:15:42.5 is
        // stored as 9:15:00.000.
        Calendar cal = Calendar.getInstance();
        cal.setTime(mEndDate);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        mEndDate = cal.getTime();
    }

    public Date getEndDate()
    {
        // Lazily stores the current time, so calling this getter turns a missing end into a real
        // one.
        if (mEndDate == null)
        {
            mEndDate = new Date();
        }
        return mEndDate;
    }


    public void setDate(Date date)
    {
        mDate = date;
        //Make sure seconds and milisecond are zero
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND, 0);
        mDate = cal.getTime();
    }

    /**
     * A null type leaves every field unchanged; a missing array or element sets that coordinate to
     * 0 rather than null.
     */
    public void setStartTimeType(TimeType startTimeType, Double[] startLocation)
    {
        if (startTimeType == null)
        {
            return;
        }

        mStartTimeType = startTimeType;
        mStartLatitude  = startLocation != null && startLocation.length > 0 && startLocation[0] != null ? startLocation[0] : 0;
        mStartLongitude = startLocation != null && startLocation.length > 1 && startLocation[1] != null ? startLocation[1] : 0;

        if (!TimeType.Time.equals(mStartTimeType) && (mStartLatitude == null || mStartLongitude == null))
        {
            throw new RuntimeException("Lat/Lng must not be null when StartTimeType is not set to Time");
        }
    }

    public TimeType getTimeType()
    {
        return mStartTimeType;
    }

    public Double[] getStartLocation()
    {
        // Returns a new two-element array of latitude then longitude, either of which may be null.
        return new Double[] { mStartLatitude, mStartLongitude };
    }

    public Double getStartLatitude()
    {
        return mStartLatitude;
    }

    public Double getStartLongitude()
    {
        return mStartLongitude;
    }

    public void setEndTimeType(TimeType endTimeType, Double[] endLocation)
    {
        if (endTimeType == null)
        {
            return;
        }

        mEndTimeType = endTimeType;
        mEndLatitude  = endLocation != null && endLocation.length > 0 && endLocation[0] != null ? endLocation[0] : 0;
        mEndLongitude = endLocation != null && endLocation.length > 1 && endLocation[1] != null ? endLocation[1] : 0;

        if (!TimeType.Time.equals(mEndTimeType) && (mEndLatitude == null || mEndLongitude == null))
        {
            throw new RuntimeException("Lat/Lng must not be null when EndTimeType is not set to Time");
        }
    }

    public TimeType getEndTimeType()
    {
        return mEndTimeType;
    }

    public Double[] getEndLocation()
    {
        return new Double[] { mEndLatitude, mEndLongitude };
    }

    public Double getEndLatitude()
    {
        return mEndLatitude;
    }

    public Double getEndLongitude()
    {
        return mEndLongitude;
    }


    public void setStartOffSet(int offsetHours, int offsetMinutes, boolean before)
    {
        // For example (1, 15, true) gives "-PT1H15M" and (0, 45, false) gives "PT0H45M".
        mStartOffset = String.format(before ? "-PT%dH%dM" : "PT%dH%dM", offsetHours, offsetMinutes);
    }

    /**
     * Skips the "-PT" or "PT" prefix, then splits on 'H': "-PT1H15M" becomes "1H15M", then ["1",
     * "15M"], giving 1. A missing offset or one without exactly one 'H' gives 0, and the result is
     * never negative; the sign comes from isOffsetNegative.
     */
    public int offsetHours(boolean startOffset)
    {
        int hours = 0;
        String offset = startOffset ? mStartOffset : mEndOffset;

        if (offset != null)
        {
            int start = isOffsetNegative(startOffset) ? 3 : 2;
            offset = offset.substring(start, offset.length());
            String[] parts = offset.split("H");
            if (parts.length == 2)
            {
                hours = Integer.parseInt(parts[0]);
            }
        }

        return hours;
    }

    public int offsetMinutes(boolean startOffset)
    {
        int minutes = 0;
        String offset = startOffset ? mStartOffset : mEndOffset;
        if (offset != null)
        {
            // The prefix does not need removing here because only the text after 'H' is read:
            // "PT2H30M" splits to ["PT2", "30M"], and dropping 'M' gives 30.
            String[] parts = offset.split("H");
            if (parts.length == 2)
            {
                minutes = Integer.parseInt(parts[1].replace("M", ""));
            }
        }

        return minutes;
    }

    public boolean isOffsetNegative(boolean startOffset)
    {
        String offset = startOffset ? mStartOffset : mEndOffset;
        return offset != null && offset.startsWith("-");
    }

    public void setEndOffSet(int offsetHours, int offsetMinutes, boolean before)
    {
        mEndOffset = String.format(before ? "-PT%dH%dM" : "PT%dH%dM", offsetHours, offsetMinutes);
    }

    /**
     * A recurring event is always active; a one-off event is active only while its start is still
     * in the future.
     */
    public boolean isActive()
    {
        Calendar now = Calendar.getInstance();
        Calendar scheduledTime = getCalendar();

        if (mDays.size() == 0 && !scheduledTime.after(now))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns the next start strictly after now, or null when a one-off event has already started.
     */
    public Date getNextOccurrence()
    {
         Calendar scheduledTime = getCalendar();
         Calendar now = Calendar.getInstance();
        
        if (mDays.size() > 0)
        {
        	int day = 0;
        	// bring scheduledTime up to today
        	scheduledTime.set(Calendar.YEAR, now.get(Calendar.YEAR));
        	scheduledTime.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));
            while(scheduledTime.before(now))
            {
            	scheduledTime.add(Calendar.DAY_OF_YEAR, 1);
        	}
        	
        	// move the time to the next matching day
        	do {
            	scheduledTime.add(Calendar.DAY_OF_YEAR, day);
            	day = 1;
        	} while(!mDays.containsValue(new CalendarDay(scheduledTime.get(Calendar.DAY_OF_WEEK))));
        }
           
        if (scheduledTime.after(now))
        {
            return scheduledTime.getTime();
        }
        
        return null;
    }

    public void setEndTime(int hour, int minute)
    {
        Calendar cal = Calendar.getInstance();
        // Hour and minute are applied in the stored zone, so setEndTime(9, 0) means 09:00 in
        // mTimeZoneID even when the device is elsewhere; seconds and milliseconds are kept from
        // the current end.
        cal.setTimeZone(java.util.TimeZone.getTimeZone(getTimezoneID()));
        cal.setTime(getEndDate());

        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        mEndDate = cal.getTime();
    }

    public void setTime(int hour, int minute)
    {
        Calendar cal = Calendar.getInstance();
        // As in setEndTime, the hour and minute are in the stored zone, and getDate() first fills
        // a null start with now.
        cal.setTimeZone(java.util.TimeZone.getTimeZone(getTimezoneID()));
        cal.setTime(getDate());

        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        mDate = cal.getTime();
    }

    /**
     * Rebuilds the end on the start's date with the end's hour and minute, then moves it one day
     * later when it would not follow the start. A start of 22:00 and an end of 06:00 give an end
     * of 06:00 on the next day. Seconds and milliseconds come from the start.
     */
    public void setEndTo24HoursAheadIfNeeded()
    {
        if (mEndDate == null)
        {
            return;
        }
        Calendar startCal = getCalendar();
        startCal.set(Calendar.HOUR_OF_DAY, getEndCalendar().get(Calendar.HOUR_OF_DAY));
        startCal.set(Calendar.MINUTE, getEndCalendar().get(Calendar.MINUTE));
        // This check compares the stored end against the start, which may be a sunrise or sunset
        // time, before mEndDate is replaced below.
        if (isEndBeforeOrEqualToStartTime())
        {
            startCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        mEndDate = startCal.getTime();
    }

    /**
     * Only clock-time starts move: a start earlier than now is pushed exactly one day, so a start
     * two or more days in the past stays in the past. A null start is stored as now.
     */
    public void addADayIfNeeded()
    {
        if (mStartTimeType == TimeType.Time)
        {
            Calendar startCal = getCalendar();
            GregorianCalendar today = new GregorianCalendar();
            java.util.TimeZone timezone = java.util.TimeZone.getTimeZone(getTimezoneID());
            today.setTimeZone(timezone);
            if (startCal.getTimeInMillis() < today.getTimeInMillis())
            {
                startCal.add(Calendar.DAY_OF_MONTH, 1);
            }
            mDate = startCal.getTime();
        }
    }
    
    /**
     * Returns the next time of day matching the start, in epoch seconds: today if it is still
     * ahead, else tomorrow.
     */
    public long getDisabledEventNextAt()
    {
    	Calendar now = Calendar.getInstance();
    	Calendar scheduledTime = getCalendar();
    	// Reading YEAR and DAY_OF_YEAR in the same zone as the scheduled calendar makes "today"
    	// the same calendar day for both.
    	now.setTimeZone(scheduledTime.getTimeZone());
    	scheduledTime.set(Calendar.YEAR, now.get(Calendar.YEAR));
    	scheduledTime.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));
        if(now.getTimeInMillis() > scheduledTime.getTimeInMillis())
        {
            scheduledTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        return scheduledTime.getTime().getTime() / 1000;
	}


    public void selectDays(List<CalendarDay> days)
    {
        for (CalendarDay day : days)
        {
            selectDay(day);
        }
    }

    public void selectDay(CalendarDay day)
    {
        // Keyed by RFC 5545 name, so selecting a day already present replaces the entry instead of
        // adding one.
        mDays.put(day.getRFC5545Name(), day);
    }

    public void deselectDay(CalendarDay day)
    {
        mDays.remove(day.getRFC5545Name());
    }

    /**
     * Turns the null for a one-off event into the localized "never" string.
     */
    public String recurrenceString(Context context)
    {
        String recurrenceString = getRecurrenceDescription(context);
        if (recurrenceString == null)
        {
            recurrenceString = context.getResources().getString(R.string.never);
        }
        
        return recurrenceString;
    }

    public String getTimeString()
    {
        if (mDate == null)
        {
            return "";
        }
        
        // Formats in the device default zone, such as "9:05 PM", independent of mTimeZoneID.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        sdf.setTimeZone(java.util.TimeZone.getDefault());
        return sdf.format(mDate);
    }

    public String getEndTimeString()
    {
        if (mEndDate == null)
        {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        sdf.setTimeZone(java.util.TimeZone.getDefault());
        return sdf.format(mEndDate);
    }

    /**
     * Calls setEndTo24HoursAheadIfNeeded first, so producing the string can change mEndDate. mDate
     * must be set, since formatting a null date throws. Dates are written as local time in the
     * stored zone, matching what the string constructor reads back.
     */
    public String RFC5545String()
    {
        setEndTo24HoursAheadIfNeeded();
        String dateComponent = getRFC5545DateFormat().format(mDate);
        String out = "DTSTART;TZID=" + getTimezoneID() + ":" + dateComponent;




        if (TimeType.Sunrise.equals(mStartTimeType) || TimeType.Sunset.equals(mStartTimeType))
        {
            if (out.length() > 0)
            {
                out += "\n";
            }
            out = out + "X-WINK-STSTART:" + (TimeType.Sunrise.equals(mStartTimeType) ? "sunrise" : "sunset");
            // Six decimals in Locale.US put a period in each coordinate, so the constructor's ';'
            // split and Double.valueOf can read them back.
            out = out + ";" + String.format(Locale.US, "%1$,.6f", mStartLatitude) + ";" + String.format(Locale.US, "%1$,.6f", mStartLongitude);
            if (mStartOffset != null)
            {
                out += "\nX-WINK-STSTART-OFFSET:" + mStartOffset;
            }
        }

        if (mEndDate != null)
        {
            String endDateComponent = getRFC5545DateFormat().format(mEndDate);

            //DTSTART;TZID=America/Los_Angeles:19970902T090000
            out = out + "\n" +
                    "DTEND;TZID=" + getTimezoneID() + ":" + endDateComponent;
        }

        // Unlike the start, the end sun line is written for any non-Time type, and the offset line
        // only follows a sun line.
        if (mEndTimeType != null && !TimeType.Time.equals(mEndTimeType))
        {
            if (out.length() > 0)
            {
                out += "\n";
            }
            out = out + "X-WINK-STEND:" + (TimeType.Sunrise.equals(mEndTimeType) ? "sunrise" : "sunset");
            out = out + ";" + String.format(Locale.US, "%1$,.6f", mEndLatitude) + ";" + String.format(Locale.US, "%1$,.6f", mEndLongitude);
            if (mEndOffset != null)
            {
                out += "\nX-WINK-STEND-OFFSET:" + mEndOffset;
            }
        }

        if (mDays != null && mDays.size() > 0)
        {
            out = out + "\nRRULE:FREQ=";

            // Exactly seven selected days are written as DAILY; any other non-empty set becomes
            // WEEKLY with a BYDAY list.
            if (mDays.size() == 7)
            {
                out = out + "DAILY";
            }
            else
            {
                out = out + "WEEKLY;BYDAY=";

                int n = 0;

                String days = "";

                ArrayList<CalendarDay> daysList = new ArrayList<CalendarDay>(mDays.values());
                // Sorting by CalendarDay's natural order makes the BYDAY list stable rather than
                // following HashMap order.
                Collections.sort(daysList);

                for (CalendarDay calendarDay : daysList)
                {
                    days = days + calendarDay.getRFC5545Name();
                    // Adds a comma after every name but the last, so three days give "A,B,C" with
                    // no trailing comma.
                    if (n < mDays.size() - 1)
                        days += ",";
                    n++;
                }

                out = out + days;
            }
        }

        return out;
    }
    
    /**
     * Checks run in order: no days gives null, seven gives everyday, one day gives the
     * every-format with its name, then weekends, then weekdays, and otherwise the sorted short
     * names joined by ", " inside the every-format.
     */
    public String getRecurrenceDescription(Context context)
    {
        final String EVERY_FORMAT = context.getResources().getString(R.string.every_format);
        
       if (mDays.size() == 0)
       {
           return null;
       }
       if (mDays.size() == 7)
       {
           return context.getResources().getString(R.string.everyday);
       }
       if (mDays.size() == 1)
       {
            // With a single entry the iterator's first value is the only day.
            return String.format(EVERY_FORMAT,mDays.values().iterator().next().getName());
       }
       if (isWeekends())
       {
            return context.getResources().getString(R.string.weekends);
       }
        if (isWeekdays())
        {
            return context.getResources().getString(R.string.weekdays);
        }

        String days = "";
        int n = 0;

        ArrayList<CalendarDay> daysList = new ArrayList<CalendarDay>(mDays.values());
        Collections.sort(daysList);

        for (CalendarDay calendarDay : daysList)
        {
            days = days + calendarDay.getShortName(context);
            if (n < mDays.size() - 1)
            {
                days += ", ";
            }
            n++;
        }

        return String.format(EVERY_FORMAT, days);
    }

    /**
     * Returns a fresh calendar each call in the device default zone, set to the current time when
     * mDate is null, so callers can change it without touching the event.
     */
    public Calendar getCalendar()
    {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(java.util.TimeZone.getDefault());
        if (mDate != null)
        {
            calendar.setTime(mDate);
        }
        return calendar;
    }

    /**
     * Unlike getCalendar, a null end is stored as now before being used.
     */
    public Calendar getEndCalendar()
    {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(java.util.TimeZone.getDefault());
        if (mEndDate == null)
        {
            mEndDate = new Date();
        }
        calendar.setTime(mEndDate);
        return calendar;
    }

    public String getTimezoneID()
    {
        if (mTimeZoneID == null)
        {
            mTimeZoneID = java.util.TimeZone.getDefault().getID();
        }
        return mTimeZoneID;
    }

    /**
     * True when the number of selected days equals the array length and each value maps to a
     * selected CalendarDay.
     */
    public final boolean matchesDays(int[] dayValues)
    {
        if (dayValues.length != mDays.keySet().size())
        {
            return false;
        }

        for (int dayValue : dayValues)
        {
            CalendarDay calendarDay = new CalendarDay(dayValue);
            if (!mDays.values().contains(calendarDay))
            {
                return false;
            }
        }

        return true;
    }

    public final SimpleDateFormat getRFC5545DateFormat()
    {
        // Builds a new formatter on each call, in the pattern "yyyyMMdd'T'HHmmss" (eight date
        // digits, 'T', six time digits) in the stored zone, with Locale.US so the digits do not
        // depend on the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        sdf.setTimeZone(java.util.TimeZone.getTimeZone(getTimezoneID()));
        return sdf;
    }

    public final boolean isWeekends()
    {
        int[] weekDays = { Calendar.SATURDAY, Calendar.SUNDAY };
        return matchesDays(weekDays);
    }

    public final boolean isWeekdays()
    {
        int[] weekDays = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY };
        return matchesDays(weekDays);
    }

    /**
     * Returns true when the end does not fall strictly after the start on the start's date.
     * Sunrise and sunset times are worked out for that date at the start coordinates and fall back
     * to the plain start time when the calculator returns null.
     */
    public boolean isEndBeforeOrEqualToStartTime()
    {   
        Calendar startCal = getCalendar();
        if (TimeType.Sunrise.equals(mStartTimeType) || TimeType.Sunset.equals(mStartTimeType))
        {
            if (mStartLatitude != null && mStartLongitude != null)
            {
                Location location = new Location(mStartLatitude, mStartLongitude);
                SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, java.util.TimeZone.getDefault());
                if (TimeType.Sunrise.equals(mStartTimeType))
                {
                    startCal = calculator.getOfficialSunriseCalendarForDate(startCal) != null ? calculator.getOfficialSunriseCalendarForDate(startCal) : startCal;
                }
                else if (TimeType.Sunset.equals(mStartTimeType))
                {
                    startCal = calculator.getOfficialSunsetCalendarForDate(startCal) != null ? calculator.getOfficialSunsetCalendarForDate(startCal) : startCal;
                }
            }
        }
        // Zeroing seconds and milliseconds lets a clock end at the same hour and minute compare
        // equal to the start.
        startCal.set(Calendar.MILLISECOND, 0);
        startCal.set(Calendar.SECOND, 0);

        Calendar endCal = (Calendar) startCal.clone();
        if (TimeType.Sunrise.equals(mEndTimeType) || TimeType.Sunset.equals(mEndTimeType))
        {
            // The end sun time is also computed at the start coordinates; without them, the stored
            // end's hour and minute are used.
            if (mStartLatitude != null && mStartLongitude != null)
            {
                Location location = new Location(mStartLatitude, mStartLongitude);
                SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, java.util.TimeZone.getDefault());
                if (TimeType.Sunrise.equals(mEndTimeType))
                {
                    endCal = calculator.getOfficialSunriseCalendarForDate(endCal) != null ? calculator.getOfficialSunriseCalendarForDate(endCal) : endCal;
                }
                else if (TimeType.Sunset.equals(mEndTimeType))
                {
                    endCal = calculator.getOfficialSunsetCalendarForDate(endCal) != null ? calculator.getOfficialSunsetCalendarForDate(endCal) : endCal;
                }
            }
            else
            {
                endCal.set(Calendar.HOUR_OF_DAY, getEndCalendar().get(Calendar.HOUR_OF_DAY));
                endCal.set(Calendar.MINUTE,getEndCalendar().get(Calendar.MINUTE));
            }
        }
        else
        {
            // For a clock end, only hour and minute are taken from mEndDate; the date stays the
            // start's, so an end of 06:00 against a start of 22:00 gives true.
            endCal.set(Calendar.HOUR_OF_DAY, getEndCalendar().get(Calendar.HOUR_OF_DAY));
            endCal.set(Calendar.MINUTE,getEndCalendar().get(Calendar.MINUTE));
        }
        return !endCal.after(startCal);
    }

    /**
     * Compares only day-of-month numbers; roll wraps within the month, so a start on the 31st is
     * compared with the 1st.
     */
    public boolean endsTommorow()
    {
        if (mEndDate != null)
        {
            Calendar startCal = getCalendar();
            Calendar endCal = getEndCalendar();

            startCal.roll(Calendar.DAY_OF_MONTH, 1);
            return endCal.get(Calendar.DAY_OF_MONTH) == startCal.get(Calendar.DAY_OF_MONTH);
        }

        return false;
    }

    /**
     * A recurring event reads like the every-format text followed by " @ " and the time string; a
     * one-off event is formatted by BaseUtils from mDate.
     */
    public String toDisplayString(Context context)
    {
        String recurrence = getRecurrenceDescription(context);
        if (recurrence != null)
        {
            return String.format(Locale.US, "%s @ %s", recurrence, getTimeString());
        }
        else
        {
            return BaseUtils.getTimeDayString(context, mDate);
        }
    }
}
