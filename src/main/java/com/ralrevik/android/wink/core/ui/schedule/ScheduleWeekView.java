/*
 * Builds a one-week schedule view with a header showing the current week's date range and a row of
 * one-letter day names, today's in blue. It also creates one tappable column per day that can hold
 * robot icons. init inflates the layout, then creates the day header and the columns in the same
 * CalendarDay order, tagging each column with its CalendarDay. setRobots later finds the columns
 * by that tag and places one icon per scheduled robot at a vertical offset computed from its time
 * of day. Taps on a column go to the listener passed to setScheduleWeekViewListener.
 */
package com.ralrevik.android.wink.core.ui.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.calendar.CalendarDay;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleWeekView extends ScheduleView
{
    public ScheduleWeekViewListener mListener;
    public TextView mWeekLabel;
    public LinearLayout mDaysLayout;
    public WeekEventsLayout mEventsLayout;

    /**
     * Receives the day-of-week value of the tapped column, in the same numbering init compares
     * against Calendar.DAY_OF_WEEK to pick today's colour.
     */
    public interface ScheduleWeekViewListener
    {
        void onDaySelected(int dayOfWeek);
    }

    public ScheduleWeekView(Context context)
    {
        super(context);
        init(context);
    }

    public ScheduleWeekView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ScheduleWeekView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The height comes only from the week_view_height dimension resource, whatever robots are
     * shown.
     */
    @Override
    public float getComputedHeight()
    {
        return getContext().getResources().getDimension(R.dimen.week_view_height);
    }

    /**
     * Called from every constructor. It appends one header letter and one column per
     * CalendarDay.allDays() entry, so a second call on the same view would add a second set.
     */
    public final void init(Context context)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this view and the
        // lookups below search inside it.
        final View base = layoutInflater.inflate(R.layout.schedule_week_view, this, true);

        mWeekLabel = (TextView)base.findViewById(R.id.week_label);
        mDaysLayout = (LinearLayout)base.findViewById(R.id.days_layout);
        mEventsLayout = (WeekEventsLayout)base.findViewById(R.id.events_layout);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // If the layout has no scroll_view, no initial scroll happens.
        if (scrollView != null)
        {
            // Posting defers the scroll until after layout. Before layout the scroll view's
            // content has no height, so scrolling at once would have nothing to move.
            scrollView.post(new Runnable()
            {
                public void run()
                {
                    // The two constants equal one hour and 26 hours in milliseconds, the same
                    // values setRobots passes, so the view opens at the offset an icon at
                    // getScrollTime() would get.
                    int target = topMargin(getScrollTime(), 3600000, 93600000L);
                    scrollView.scrollBy(0, target);
                }
            });
        }

        Calendar c = Calendar.getInstance();
        // Today's day of week is read before c is moved to the week start. It is used only to
        // colour today's letter.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        // Setting DAY_OF_WEEK to the locale's first day keeps c inside the current week, so the
        // label runs from that day to six days later, each end shown as month name and day.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        final SimpleDateFormat weekLabelFormat = new SimpleDateFormat("MMMM d");
        final String startWeekStr = weekLabelFormat.format(c.getTime());
        c.add(Calendar.DATE, 6);
        final String endWeekStr = weekLabelFormat.format(c.getTime());
        mWeekLabel.setText(startWeekStr + " - " + endWeekStr);

        for (CalendarDay calendarDay : CalendarDay.allDays())
        {
            final TextView dayTV = new TextView(context);
            dayTV.setAllCaps(true);
            dayTV.setText(calendarDay.getOneLetterName(context));
            int color = calendarDay.getDayOfWeek() == dayOfWeek ? R.color.wink_blue : R.color.wink_light_slate;
            dayTV.setTextColor(context.getResources().getColor(color));
            dayTV.setGravity(Gravity.CENTER_HORIZONTAL);
            // Zero width with weight 1 makes every letter share the width equally. The columns
            // below use the same weights, so each letter sits above its column.
            final LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            mDaysLayout.addView(dayTV, dayParams);

            // Copied into a final local so each click listener reports its own column's day.
            final int columnDayOfWeek = calendarDay.getDayOfWeek();
            final FrameLayout weekDayLayout = new FrameLayout(context);
            // findViewWithTag compares tags with equals. setRobots builds a new CalendarDay for
            // the lookup, so it finds this column only when CalendarDay equality matches on the
            // day of week.
            weekDayLayout.setTag(calendarDay);
            // Tapping a column reports its day-of-week value; mListener must be set before then.
            weekDayLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mListener.onDaySelected(columnDayOfWeek);
                }
            });
            LinearLayout.LayoutParams weekDayLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            mEventsLayout.addView(weekDayLayout, weekDayLayoutParams);
        }
    }

    /**
     * Rebuilds all robot icons. robotIdsForDays.get(0) belongs to the locale's first day of the
     * current week, get(1) to the next day, and so on, and every id listed must be a key in
     * robots.
     */
    public void setRobots(HashMap<String, Robot> robots, List<List<String>> robotIdsForDays)
    {
        // Existing icons are removed first, so repeated calls replace the icons rather than
        // stacking them.
        for (int i = 0; i < mEventsLayout.getChildCount(); i++)
        {
            FrameLayout dayLayout = (FrameLayout)mEventsLayout.getChildAt(i);
            dayLayout.removeAllViews();
        }

        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.set(Calendar.DAY_OF_WEEK, dayCalendar.getFirstDayOfWeek());
        for (int day = 0; day < robotIdsForDays.size(); day++)
        {
            final CalendarDay calendarDay = new CalendarDay(dayCalendar.get(Calendar.DAY_OF_WEEK));
            FrameLayout weekDayLayout = (FrameLayout)mEventsLayout.findViewWithTag(calendarDay);
            List<String> robotIds = robotIdsForDays.get(day);
            for (String robotId : robotIds)
            {
                Robot robot = robots.get(robotId);
                Calendar c = robot.getCalendarEvent().getCalendar();
                // Moving the event onto this day's year and day of year keeps its time of day, so
                // the past/future check below compares the real slot in this week against now.
                c.set(Calendar.YEAR, dayCalendar.get(Calendar.YEAR));
                c.set(Calendar.DAY_OF_YEAR, dayCalendar.get(Calendar.DAY_OF_YEAR));
                // Minutes are snapped to a quarter-hour slot: 46–59 become 45, 31–45 become 30,
                // 16–30 become 15 and 0–15 become 0. For example, 7:38 becomes 7:30 and 7:30
                // becomes 7:15.
                int minutes = c.get(Calendar.MINUTE) > 45 ? 45 : c.get(Calendar.MINUTE) > 30
                        ? 30 : c.get(Calendar.MINUTE) <= 15 ? 0 : 15;
                c.set(Calendar.MINUTE, minutes);

                int topMargin = topMargin(c.getTime(), 3600000, 93600000L);

                ImageView icon = new ImageView(getContext());
                boolean enabed = robot.getDisplayBooleanValue("enabled");
                if (enabed)
                {
                    // An enabled robot whose slot this week is already before now gets the past
                    // icon, and a later slot gets the future icon.
                    int icon_res = c.getTime().before(new Date()) ? R.drawable.white_schedule_icon_past : R.drawable.white_schedule_icon_future;
                    icon.setImageResource(icon_res);
                }
                else
                {
                    icon.setImageResource(R.drawable.white_schedule_icon_disabled);
                }

                // Becomes true as soon as any air_conditioner member reports schedule_enabled
                // false. With no such members, or a null list, it stays false.
                boolean allScheduleActionsOff = false;
                List<Member> acMembers = robot.getMembersOfTypes(Collections.singleton("air_conditioner"));
                if (acMembers != null)
                {
                    for (Member member : acMembers)
                    {
                        allScheduleActionsOff |= !member.retrieveObject().getDisplayBooleanValue("schedule_enabled");
                    }
                }
                // 77 of 255 is about 30% opacity. Full opacity is left as the ImageView default,
                // so alpha is set only in the dimmed case.
                final int IMAGE_ALPHA_OFF = 77;
                final int IMAGE_ALPHA_ON = 255;
                int alpha = allScheduleActionsOff ? IMAGE_ALPHA_OFF : IMAGE_ALPHA_ON;
                if (allScheduleActionsOff)
                {
                    icon.setImageAlpha(alpha);
                }


                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                // The icon is centred in its column and raised 12 dp above the offset computed for
                // its slot.
                params.setMargins(0, topMargin - Utils.pixelsFromDP(getContext(), 12), 0, 0);
                weekDayLayout.addView(icon, params);
            }
            // Adding one DAY_OF_WEEK moves ahead one day and rolls into the next month or year
            // when needed.
            dayCalendar.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    public void setScheduleWeekViewListener(ScheduleWeekViewListener listener)
    {
        mListener = listener;
    }

}
