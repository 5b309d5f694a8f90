package com.ralrevik.android.wink.core.ui.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One day of the schedule: header labels, then rows of robot scenes placed vertically by time of
 * day.
 */
public abstract class ScheduleDayView extends ScheduleView {

    public TextView mDayLabel;
    public ViewGroup mExternalTemperatureWrapper;
    public TextView mExternalTemperatureLabel;
    public TextView mExternalTemperatureValue;
    public ViewGroup mCostWrapper;
    public TextView mCostLabel;
    public TextView mCostValue;
    public DayEventsLayout mEventLayout;
    public ScheduleDayViewListener mListener;

    public ScheduleDayView(Context context) {
        super(context);
        init(context);
    }

    public ScheduleDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScheduleDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.schedule_day_view, this, true);

        mDayLabel = findViewById(R.id.day_label);
        mExternalTemperatureWrapper = findViewById(R.id.external_temperature_wrapper);
        mExternalTemperatureLabel = findViewById(R.id.external_temperature_label);
        mExternalTemperatureValue = findViewById(R.id.external_temperature_value);
        mCostWrapper = findViewById(R.id.cost_wrapper);
        mCostLabel = findViewById(R.id.cost_label);
        mCostValue = findViewById(R.id.cost_value);
        mEventLayout = findViewById(R.id.events_layout);

        final ScrollView scrollView = findViewById(R.id.scroll_view);
        if (scrollView != null) {
            // Posted so the scroll runs after layout. It scrolls to getScrollTime: with a height
            // H, 6:30 of 25 hours gives 0.26 H.
            scrollView.post(new Runnable() {
                public void run() {
                    Date scrollTime = getScrollTime();
                    // The 30-minute shift matches the half-slot offset of the hour lines in
                    // DayEventsLayout.
                    int duration = 30 * 60 * 1000;
                    // The timeline spans 25 hours
                    long timelineInMillis = 25 * 60 * 60 * 1000;
                    int topMargin = topMargin(scrollTime, duration, timelineInMillis);
                    scrollView.scrollBy(0, topMargin);
                }
            });
        }
    }

    @Override
    public float getComputedHeight() {
        return getContext().getResources().getDimension(R.dimen.day_view_height);
    }

    public void setExternalTemperature(Double temperature) {
        mExternalTemperatureValue.setText(TempUtil.formattedTemperatureWithUnit(temperature));
        mExternalTemperatureWrapper.setVisibility(VISIBLE);
    }

    public void setTotalCost(Double energyCost) {
        mCostValue.setText(String.format ("%.2f", energyCost));
        mCostWrapper.setVisibility(VISIBLE);
    }

    /**
     * Every key must be present in robotMap, because a missing one yields a null robot here.
     */
    public void setRobots(Calendar day, HashMap<String, Robot> robotMap, List<String> keys) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMMM d");
        mDayLabel.setText(dayFormat.format(day.getTime()));
        mExternalTemperatureLabel.setText(R.string.high_temperature);

        Calendar today = Calendar.getInstance();
        // Days before this value show energy spent. Today and later show an estimate.
        Calendar viewedDay = BaseUtils.getDay(today);
        if (day.before(viewedDay)) {
            mCostLabel.setText(R.string.energy_spent);
        }
        else {
            mCostLabel.setText(R.string.estimated_spending);
        }

        // The schedule will be redrawn, so let's clean up the current view:
        mEventLayout.setCurrentDay(day);
        // Clears old rows so that repeated calls do not stack them.
        mEventLayout.removeAllViews();

        // First we sort the scenes in a hash map where the keys are different times, and
        // the respective values are lists of scenes (for the same time):
        HashMap<Date, List<Robot>> sortedRobots = new HashMap<>();
        for (String key : keys) {
            Robot robot = robotMap.get(key);

            Calendar calendar = robot.getCalendarEvent().getCalendar();
            // Moves each event onto the viewed day, so that all times compare within one date.
            calendar.set(Calendar.YEAR, day.get(Calendar.YEAR));
            //noinspection MagicConstant
            calendar.set(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_YEAR));

            int minutes = calendar.get(Calendar.MINUTE);
            // Rounds down to the quarter hour, for example 7:44 to 7:30, so that nearby events
            // share a key.
            minutes = minutes - minutes % 15;
            calendar.set(Calendar.MINUTE, minutes);
            Date date = calendar.getTime();

            List<Robot> list = sortedRobots.get(date);
            if (list == null) {
                list = new ArrayList<>();
            }

            list.add(robot);
            sortedRobots.put(date, list);
        }

        // Now each key is a different time (with 15-minute granularity) and the relative
        // values are their corresponding lists of robots happening in that same time.
        // Next, we want to sort these times so we can process each one of them at a time, in order:
        List<Date> robotTimes = new ArrayList<>(sortedRobots.keySet());
        Collections.sort(robotTimes);

        // The times can be grouped in "sequential groups". Each group is a list of times that are
        // less than 1 hour apart from each other.
        // We then display each sequential group horizontally in the same row.
        ArrayList<List<Date>> timeGroups = new ArrayList<>();

        // We divide the times into sequential groups:
        for (int i = 0; i < robotTimes.size(); ++i) {
            Date previousTime = null;
            Date time = robotTimes.get(i);
            if (i > 0) {
                previousTime = robotTimes.get(i - 1);
            }

            // Each time is compared to its predecessor, not to the group start. So 7:00, 7:45 and
            // 8:30 all form one group, spanning 1.5 hours.
            if ((previousTime != null) && (time.getTime() - previousTime.getTime() < 3600000)) {
                // Times that are less than 1 hour apart are treated as sequential, and belong to the
                // same group:
                List<Date> lastGroup = timeGroups.get(timeGroups.size() - 1);
                lastGroup.add(time);
            }
            else {
                // This is the first of a new "sequential group of times":
                List<Date> newGroup = new ArrayList<>();
                newGroup.add(time);
                timeGroups.add(newGroup);
            }
        }

        // Finally, we process each "time group" at a time, displaying its robots in one row:
        for (List<Date> times : timeGroups) {
            // Let's compute how many robots must be displayed in the current group of times:
            int numberOfRobots = 0;
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The total for the whole group drives both compact mode (more than 2) and the
            // ellipsis (more than 7).
            for (Date date : times) {
                List<Robot> list = sortedRobots.get(date);
                numberOfRobots += list.size();
            }

            // Now let's process each time in the current group:
            for (Date time : times) {
                int duration = 30 * 60 * 1000;
                // The timeline spans 25 hours
                long timelineInMillis = 25 * 60 * 60 * 1000;
                // Each scene gets its own top margin, so scenes in one row still sit at their own
                // time.
                int topMargin = topMargin(time, duration, timelineInMillis);

                List<Robot> list = sortedRobots.get(time);
                boolean isCompact = numberOfRobots > 2;
                // Compared to the current instant, so only events earlier than now count as past.
                final boolean isPast = time.before(new Date());
                int count = list.size();
                int viewCount = linearLayout.getChildCount();

                /* We stop adding robots if we have 7 or more. The view will then be too small to
                 * handle anything else, and would lose too much information if we try to add any
                 * more views. */
                for (int i = 0; i < count && viewCount < 7; ++i) {
                    final DaySceneView view = new DaySceneView(getContext());

                    /* If this is the 7th view of the current group and the group holds more than
                     * 7 robots, the remaining ones cannot be displayed due to space constraints
                     * on screen, so let's configure this view as an "ellipsis (...)": */
                    if ((linearLayout.getChildCount() == 6) && (numberOfRobots > 7)) {
                        view.configureAsEllipsis(isPast);
                    }
                    else {
                        final Robot robot = list.get(i);
                        robot.getMemberCount();
                        view.configure(getContext(), robot, isPast, isCompact);

                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mListener.onRobotSelected(robot);
                            }
                        });
                    }

                    // A zero width with weight 1 splits the row equally between its scenes.
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    params.topMargin = topMargin;
                    linearLayout.addView(view, params);
                    viewCount = linearLayout.getChildCount();
                }
            }

            // Add the layout with its robots horizontally (and with proportionally correct height):
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            mEventLayout.addView(linearLayout, frameLayoutParams);
        }
    }

    /**
     * Listener interface to be implemented by an event listener
     */
    public interface ScheduleDayViewListener {
        void onRobotSelected(Robot robot);
    }

    /**
     * Sets a callback listener to be triggered whenever a robot is selected
     *
     * @param listener The listener notified when a robot is selected
     */
    public void setScheduleDayViewListener(ScheduleDayViewListener listener) {
        mListener = listener;
    }
}
