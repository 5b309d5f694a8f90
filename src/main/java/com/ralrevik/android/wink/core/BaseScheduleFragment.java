/*
 * Shows the scheduled robots for one object type in three tabs: a week grid, a pager with one page
 * per weekday, and a sectioned list. onCreate reads the object and navigation types from the
 * arguments. onViewCreated wires the tab bar, the week view and the day pager, and seeds seven
 * empty day lists. onResume then fetches and sorts the robots, splits them into active and past
 * sections, buckets their keys by weekday and refreshes every view. The week view, the pager pages
 * and both sections all read the shared mRobotsMap and mRobotKeysByDay.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.TabBarView;
import com.ralrevik.android.wink.core.ui.schedule.ScheduleDayView;
import com.ralrevik.android.wink.core.ui.schedule.ScheduleWeekView;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for schedule system
 */
public abstract class BaseScheduleFragment extends SectionalListFragment {

    public static final Logger log = LoggerFactory.getLogger(BaseScheduleFragment.class);

    /**
     * Passed on to the title lookup, to robot retrieval and to the edit screen; read from the
     * "navigation_type" argument in onCreate.
     */
    public String mNavigationType;
    /**
     * Expanded through ClassResolver.getAllTypes to choose which robots are fetched, and forwarded
     * to the edit screen.
     */
    public String mObjectType;

    public PastScheduleRobotSection mInactiveRobotSection;
    public ScheduleRobotSection mActiveRobotSection;

    /**
     * Seven key lists, one per weekday; index 0 is the locale's first day of the week. It is
     * seeded empty in onViewCreated so the pager can build pages before onResume fills it.
     */
    public List<List<String>> mRobotKeysByDay = new ArrayList<List<String>>();
    /**
     * Robots keyed by robot key. It is rebuilt on every onResume, and the sections, week view and
     * day pages look up rows through it.
     */
    public HashMap<String, Robot> mRobotsMap;

    public ViewPager mScheduleDayPager;
    public ScheduleWeekView mScheduleWeekView;
    public TabBarView mTabBarView;

    public DayPagerAdapter mDayPagerAdapter;

    @Override
    public void createAdapter() {
        super.createAdapter();
        // The adapter starts in the plain style; createSections changes it before adding the past
        // section.
        getAdapter().setStyle(SectionedListViewItem.Style.PLAIN);
    }

    @Override
    public void createSections() {
        mActiveRobotSection = new ScheduleRobotSection(getActivity(), getString(R.string.schedules));
        addSection(mActiveRobotSection);

        mInactiveRobotSection = new PastScheduleRobotSection(getActivity(), getString(R.string.past));
        // The style is switched after the active section is created and before the past section is
        // added.
        getAdapter().setStyle(SectionedListViewItem.Style.PLAIN_DARK);
        addSection(mInactiveRobotSection);
    }

    public DayPagerAdapter getDayPagerAdapter() {
        // Created lazily, so onViewCreated and any later caller share the same adapter instance.
        if (mDayPagerAdapter == null) {
            mDayPagerAdapter = new DayPagerAdapter();
        }
        return mDayPagerAdapter;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.schedule_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments() is dereferenced without a check, so the fragment must be started with an
        // arguments bundle holding these keys.
        mObjectType = args.getString("object_type");
        mNavigationType = args.getString("navigation_type");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // onCreateOptionsMenu can run more than once on the same menu; the add_event check stops
        // the entries from being inflated twice.
        if (menu != null && menu.findItem(R.id.add_event) == null) {
            inflater.inflate(R.menu.schedule_settings, menu);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.add_event) {
            // A null id opens the edit screen without "object_id", which is the create-new-event
            // path.
            showEditRobotActivity(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Used later as the base date for the weekday bucketing loop.
        Calendar calendar = BaseUtils.getDay(Calendar.getInstance());

        // "list" is the default when there are no arguments or no "first_view" value. showTab
        // writes this key, so the last tab chosen comes back on the next resume.
        String firstViewType = "list";
        Bundle args = getArguments();

        if (args != null) {
            String firstView = args.getString("first_view");
            if (firstView != null) {
                firstViewType = firstView;
            }
        }

        // "today" opens the day tab, "list" opens the list tab, and any other value, such as
        // "week", opens the week tab.
        if (firstViewType.equals("today")) {
            mTabBarView.setSelectedTab(1);
            showTab(1);
            Calendar today = Calendar.getInstance();
            int firstDay = today.getFirstDayOfWeek();
            // Converts the weekday into a pager index counted from the first day of the week.
            // Example: with Monday first (2), a Wednesday (4) gives 4 - 2 = 2, the third page.
            int dayPosition = (int) BaseUtils.mod(today.get(Calendar.DAY_OF_WEEK) - firstDay, 7);
            mScheduleDayPager.setCurrentItem(dayPosition);
        } else if (firstViewType.equals("list")) {
            mTabBarView.setSelectedTab(2);
            showTab(2);
        } else {
            mTabBarView.setSelectedTab(0);
            showTab(0);
        }

        // The action bar title is the plural string resource for the navigation type.
        int pluralId = ObjectUtil.getPluralRes(mNavigationType);
        Utils.setActionBarTitle(getActivity(), getString(pluralId));

        //Update active robots
        ArrayList<String> activeRobotKeys = new ArrayList<String>();
        ArrayList<String> inactiveRobotKeys = new ArrayList<String>();

        mRobotsMap = new HashMap<String, Robot>();
        List<Robot> robots = Robot.retrieveEventsByTypes(ClassResolver.getAllTypes(mObjectType), mNavigationType);
        // Sorts by time of day of the next run only, so the list sections show robots in clock
        // order, not by date.
        Collections.sort(robots, new EventComparator());

        for (Robot robot : robots) {
            mRobotsMap.put(robot.getKey(), robot);
            // Each robot goes into exactly one of the two sections depending on whether its
            // calendar event is active.
            if (robot.getCalendarEvent().isActive()) {
                activeRobotKeys.add(robot.getKey());
            } else {
                inactiveRobotKeys.add(robot.getKey());
            }
        }

        mActiveRobotSection.setRobotKeys(activeRobotKeys);
        mInactiveRobotSection.setRobotKeys(inactiveRobotKeys);

        // Calculate list of robots for each day of the week
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        mRobotKeysByDay = new ArrayList<List<String>>();

        for (int day = 0; day < 7; day++) {
            ArrayList<String> dayList = new ArrayList<String>();
            // Iterates the HashMap values, so keys within a day keep the map's order, not the
            // sorted order used for the sections.
            for (Robot robot : mRobotsMap.values()) {
                if (robot.occursOnDay(calendar)) {
                    dayList.add(robot.getKey());
                }
            }
            mRobotKeysByDay.add(dayList);
            // Advances one day per pass; Calendar.add rolls over month and year boundaries.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        mScheduleWeekView.setRobots(mRobotsMap, mRobotKeysByDay);
        // The pager adapter returns POSITION_NONE, so this call rebuilds every page from the new
        // day lists.
        mScheduleDayPager.getAdapter().notifyDataSetChanged();

        // Redraws the list sections with the key lists just set.
        notifyDataSetChanged();

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabBarView = (TabBarView) view.findViewById(R.id.tab_bar_view);
        mScheduleDayPager = (ViewPager) view.findViewById(R.id.schedule_day_pager);
        mScheduleWeekView = (ScheduleWeekView) view.findViewById(R.id.schedule_week_view);

        // Tab order fixes the indexes used throughout: 0 week, 1 day, 2 list.
        mTabBarView.configureTabs(new int[]{R.string.week, R.string.day, R.string.list}, true, 18);
        mTabBarView.setTabBarViewListener(new TabBarView.TabBarViewListener() {
            @Override
            public void onChangeSelectedTab(int selectedIndex) {
                showTab(selectedIndex);
            }
        });

        mScheduleWeekView.setScheduleWeekViewListener(new ScheduleWeekView.ScheduleWeekViewListener() {
            @Override
            public void onDaySelected(int dayOfWeek) {
                mTabBarView.setSelectedTab(1);
                showTab(1);
                int dayPosition = (int) BaseUtils.mod(dayOfWeek - Calendar.getInstance().getFirstDayOfWeek(), 7);
                mScheduleDayPager.setCurrentItem(dayPosition);
            }
        });

        mScheduleDayPager.setAdapter(getDayPagerAdapter());

        // Seven empty lists let instantiateItem call get(position) safely for positions 0 to 6
        // before onResume fetches any robots.
        mRobotKeysByDay = new ArrayList<List<String>>();

        for (int day = 0; day < 7; day++) {
            ArrayList<String> dayList = new ArrayList<String>();
            mRobotKeysByDay.add(dayList);
        }

    }

    /**
     * Opens BaseEditEventFragment in a wrapper activity, passing the object and navigation types
     * so the edit screen works on the same kind of robot.
     */
    public void showEditRobotActivity(String robotId) {
        Bundle args = new Bundle();
        if (robotId != null) {
            args.putString("object_id", robotId);
        }
        args.putString("object_type", mObjectType);
        args.putString("navigation_type", mNavigationType);
        GenericFragmentWrapperActivity.startWithFragment(getActivity(), BaseEditEventFragment.class, args, null, false);
    }

    /**
     * Supplies the extra text for a past-schedule row; it is called only for robots with exactly
     * one member.
     */
    public abstract String getDetailText(Member member);

    /**
     * Hides all three views and then shows the one for the given index; any other index leaves all
     * three hidden. The choice is stored under "first_view" when the fragment has arguments, so
     * onResume can restore it.
     */
    public final void showTab(int tab) {
        Bundle args;
        if (getArguments() != null) {
            args = getArguments();
        } else {
            args = new Bundle();
        }
        mScheduleDayPager.setVisibility(View.GONE);
        mScheduleWeekView.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);

        switch (tab) {
            case 0:
                // Show Week Tab
                args.putString("first_view", "week");
                mScheduleWeekView.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Show Today Tab
                args.putString("first_view", "today");
                Calendar today = Calendar.getInstance();
                int firstDay = today.getFirstDayOfWeek();
                int dayPosition = (int) BaseUtils.mod(today.get(Calendar.DAY_OF_WEEK) - firstDay, 7);
                // Switching to the day tab always jumps the pager to today's page, even if another
                // day was shown before.
                mScheduleDayPager.setCurrentItem(dayPosition);
                mScheduleDayPager.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Show List Tab
                args.putString("first_view", "list");
                getListView().setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * List section for active schedules. Each row is a switch that turns the robot's "enabled"
     * state on or off.
     */
    public class ScheduleRobotSection extends Section {
        /**
         * Keys into mRobotsMap in sorted order; null until onResume sets them, which getRowCount
         * treats as zero rows.
         */
        public List<String> mRobotKeys;
        public String mHeaderTitle;

        public ScheduleRobotSection(Context context, String headerTitle) {
            super(context);
            mHeaderTitle = headerTitle;
        }

        @Override
        public int getRowCount() {
            return mRobotKeys == null ? 0 : mRobotKeys.size();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            final Robot robot = mRobotsMap.get(mRobotKeys.get(position));
            String text = robot.getName();
            // The detail line is empty when the robot has no calendar event or the event has no
            // date.
            String detailText = (robot.getCalendarEvent() != null && robot.getCalendarEvent().getDate() != null) ? robot.getCalendarEvent().toDisplayString(getActivity()) : "";
            boolean isEnabled = robot.getDisplayBooleanValue("enabled");
            // Disabled robots show the "disabled" string as the error text next to the switch.
            String error = isEnabled ? null : getString(R.string.disabled);

            return mFactory.getSwitchListViewItem(convertView, text, detailText, error, isEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Changes the local state first, then sends it through upsert.
                    // notifyDataSetChanged below redraws at once, without waiting for the
                    // response.
                    robot.setState("enabled", checked);
                    robot.upsert(getActivity(), new Robot.ResponseHandler() {
                        @Override
                        public void onFailure(Throwable exc, String response) {
                            // The failure toast is shown only while the hosting BaseActivity is
                            // still present.
                            if (getActivity() != null && ((BaseActivity) getActivity()).isPresent()) {
                                Utils.showToast(getContext(), R.string.failure_general);
                            }
                        }

                        @Override
                        public void onSuccess(Robot element) {
                            // On success the returned robot is persisted and the week and day
                            // views are rebuilt from the shared map, but only if this fragment is
                            // still present.
                            if (BaseScheduleFragment.this.isPresent()) {
                                element.persist(getActivity());
                                mScheduleWeekView.setRobots(mRobotsMap, mRobotKeysByDay);
                                mScheduleDayPager.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            // A section built with a null title gets an empty header instead of a centered title.
            if (mHeaderTitle == null) {
                return mFactory.getEmptyHeaderListViewItem(convertView);
            }
            return mFactory.getCenteredHeaderListViewItem(convertView, mHeaderTitle);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            if (!isHeader) {
                Robot robot = mRobotsMap.get(mRobotKeys.get(position));
                // Opens the edit screen with the robot's id, not its map key.
                showEditRobotActivity(robot.getId());
            }
        }

        public void setRobotKeys(List<String> robotKeys) {
            mRobotKeys = robotKeys;
        }
    }

    /**
     * List section for inactive schedules. Rows are read-only event items, and a tap opens the
     * editor just as in the active section.
     */
    public class PastScheduleRobotSection extends Section {
        public List<String> mRobotKeys;
        public String mHeaderTitle;

        public PastScheduleRobotSection(Context context, String headerTitle) {
            super(context);
            mHeaderTitle = headerTitle;
        }

        @Override
        public int getRowCount() {
            return mRobotKeys == null ? 0 : mRobotKeys.size();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            final Robot robot = mRobotsMap.get(mRobotKeys.get(position));
            String detailText;
            // Extra detail text is produced only for single-member robots; robots with more
            // members show none.
            if (robot.getMemberCount() == 1) {
                Member member = robot.getFirstMember();
                detailText = getDetailText(member);
            } else {
                detailText = null;
            }
            String text = robot.getName();
            String dateText = (robot.getCalendarEvent() != null && robot.getCalendarEvent().getDate() != null) ? robot.getCalendarEvent().toDisplayString(getActivity()) : "";


            // Rows use a fixed slate color and pass zero for the last two arguments.
            return mFactory.getEventListViewItem(convertView, text, R.color.wink_light_slate, dateText, detailText, 0, 0);
        }

        @Override
        public String getRowViewType(int position) {
            return "EventListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"EventListViewItem"};
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getCenteredHeaderListViewItem(convertView, mHeaderTitle);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            if (!isHeader) {
                Robot robot = mRobotsMap.get(mRobotKeys.get(position));
                showEditRobotActivity(robot.getId());
            }
        }

        public void setRobotKeys(List<String> robotKeys) {
            mRobotKeys = robotKeys;
        }
    }

    /**
     * Orders robots by the local hour and then the minute of their next run, ignoring the date.
     * Example: 07:30 tomorrow sorts before 23:15 today.
     */
    public static class EventComparator implements Comparator<Robot> {

        @Override
        public int compare(Robot c1, Robot c2) {
            Calendar calendar1 = Calendar.getInstance();
            // getNextAt is in seconds; multiplying by 1000L converts to milliseconds as a long, so
            // the value does not overflow an int.
            calendar1.setTimeInMillis(1000L * c1.getNextAt());

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(1000L * c2.getNextAt());

            if (calendar1.get(Calendar.HOUR_OF_DAY) > calendar2.get(Calendar.HOUR_OF_DAY)) {
                return 1;
            } else if (calendar1.get(Calendar.HOUR_OF_DAY) < calendar2.get(Calendar.HOUR_OF_DAY)) {
                return -1;
            } else {
                if (calendar1.get(Calendar.MINUTE) < calendar2.get(Calendar.MINUTE)) {
                    return -1;
                } else if (calendar1.get(Calendar.MINUTE) > calendar2.get(Calendar.MINUTE)) {
                    return 1;
                } else {
                    // Equal hour and minute compare as 0; Collections.sort is stable, so such
                    // robots keep their retrieval order.
                    return 0;
                }
            }
        }

    }

    public class ScheduleDayRobotView extends ScheduleDayView {
        public ScheduleDayRobotView(Context context) {
            super(context);
        }
    }

    /**
     * Always provides seven pages, one per weekday, starting at the locale's first day of the
     * week.
     */
    public class DayPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are added to the container in instantiateItem and removed here, so the page
            // object and its view are the same thing.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ScheduleDayRobotView dayView = new ScheduleDayRobotView(getActivity());
            Calendar day = BaseUtils.getDay(Calendar.getInstance());
            // Page dates fall in the current week. Example: with Sunday first, position 3 is this
            // week's Wednesday.
            day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
            day.add(Calendar.DATE, position);
            // Reads mRobotKeysByDay at call time, so pages rebuilt after onResume show the new
            // buckets.
            dayView.setRobots(day, mRobotsMap, mRobotKeysByDay.get(position));
            dayView.setScheduleDayViewListener(new ScheduleDayView.ScheduleDayViewListener() {
                @Override
                public void onRobotSelected(Robot robot) {
                    showEditRobotActivity(robot.getId());
                }
            });
            container.addView(dayView);
            return dayView;
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and recreate every page on each
            // notifyDataSetChanged, which is how new day lists become visible.
            return POSITION_NONE;
        }
    }

}
