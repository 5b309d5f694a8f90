/*
 * Base class for schedule views that turns a time of day into a vertical pixel offset. The offset
 * uses the height given by the subclass's getComputedHeight. topMargin places event rows.
 * getScrollTime gives the time the view should scroll to first.
 */
package com.ralrevik.android.wink.core.ui.schedule;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.base.BaseUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class ScheduleView extends RelativeLayout {
    public ScheduleView(Context context) {
        super(context);
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract float getComputedHeight();

    /**
     * For a date today at 06:00 with duration 30 minutes, a 25-hour timeline and a height of 2500:
     * the offset is 6.5 hours, so the result is 2500 × 6.5 / 25 = 650. That matches where
     * DayEventsLayout draws its 6 AM line.
     */
    public int topMargin(Date date, int duration, long timelineInMillis) {
        Calendar midnight = GregorianCalendar.getInstance();
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.set(Calendar.HOUR_OF_DAY, 0);

        // Offset of the time of day from midnight, shifted by the given duration
        float offset = BaseUtils.mod(date.getTime() - midnight.getTimeInMillis(), DateUtils.DAY_IN_MILLIS) + duration;
        return (int) (getComputedHeight() * offset / timelineInMillis);
    }

    /**
     * Returns today at 06:00. ScheduleDayView.init scrolls to this time so the early-morning hours
     * start out of view.
     */
    public Date getScrollTime() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }
}
