/*
 * Shows the air conditioner schedule week, labelling each day page with external temperature and
 * total cost. onStart sends one weekly cost and temperature request per air conditioner through a
 * shared handler that counts requests in flight. When a success brings that count to zero, the
 * handler builds the two day-keyed maps and notifies the pager adapter. The adapter's
 * instantiateItem then looks up each page's day in those maps.
 */
package com.ralrevik.android.wink.core.devices.ac;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.ac.AirConditionerProjection;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.core.BaseScheduleFragment;
import com.ralrevik.android.wink.core.ui.schedule.ScheduleDayView;
import com.ralrevik.android.wink.core.util.resources.AcResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AcScheduleFragment extends BaseScheduleFragment {
    /**
     * Keyed by day Calendars; lookups use Calendar equality, so a key must match the day Calendar
     * built in instantiateItem.
     */
    public HashMap<Calendar, Double> mExternalTemperatureMap;
    public HashMap<Calendar, Double> mTotalCostMap;
    public WinkDevice.ResponseHandler mCostTempResponseHandler;

    public BaseScheduleFragment.DayPagerAdapter mDayPagerAdapter;

    public BaseScheduleFragment.DayPagerAdapter getDayPagerAdapter() {
        // Created once and reused, so later calls return the same adapter that
        // notifyDataSetChanged refreshes.
        if (mDayPagerAdapter == null) {
            mDayPagerAdapter = new BaseScheduleFragment.DayPagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ScheduleDayView v = (ScheduleDayView)super.instantiateItem(container, position);

                    // Set cost and temperature values
                    Calendar sunday = BaseUtils.getDay(Calendar.getInstance());
                    // The first day of the week comes from the Calendar's locale and need not be
                    // Sunday; position 0 is that day, and position 3 is three days later.
                    sunday.set(Calendar.DAY_OF_WEEK, sunday.getFirstDayOfWeek());
                    sunday.add(Calendar.DAY_OF_MONTH, position);

                    // Both maps stay null until the handler finishes, so early pages show no
                    // values until the adapter is notified.
                    if (mExternalTemperatureMap != null) {
                        v.setExternalTemperature(mExternalTemperatureMap.get(sunday));
                    }

                    if (mTotalCostMap != null) {
                        v.setTotalCost(mTotalCostMap.get(sunday));
                    }

                    return v;
                }
            };
        }
        return mDayPagerAdapter;
    }

    @Override
    public void onStart() {
        super.onStart();

        mCostTempResponseHandler = new WinkDevice.ResponseHandler() {
            private List<AirConditioner> mAirConditioners = new ArrayList<AirConditioner>();
            // Incremented in onStart and decremented on success or failure; the maps are rebuilt
            // only in onSuccess when it reaches zero.
            private int mNumRequests = 0;

            @Override
            public void onStart() {
                super.onStart();
                mNumRequests++;
            }

            @Override
            public void onFailure(Throwable throwable, String responseText) {
                mNumRequests--;
            }

            @Override
            public void onSuccess(WinkDevice apiElement) {
                mAirConditioners.add((AirConditioner)apiElement);
                mNumRequests--;

                if (mNumRequests == 0) {
                    // Built from every air conditioner collected so far, not only the one that
                    // just responded.
                    mExternalTemperatureMap = AirConditionerProjection.getExternalTemperature(mAirConditioners);
                    mTotalCostMap = AirConditionerProjection.getTotalCost(mAirConditioners);
                    // Pages are rebuilt through instantiateItem, which now finds the new maps.
                    mScheduleDayPager.getAdapter().notifyDataSetChanged();
                }
            }
        };

        // now copies start before start is moved, so it holds the beginning of today rather than
        // the current time.
        Calendar start = BaseUtils.getDay(Calendar.getInstance());
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(start.getTimeInMillis());
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek()); // First day of week

        Calendar weekStart = Calendar.getInstance();
        weekStart.setTimeInMillis(start.getTimeInMillis());
        Calendar nextWeekStart = Calendar.getInstance();
        // start is advanced only after weekStart has copied it. If today is Wednesday and the week starts
        // on Sunday, weekStart is that Sunday and nextWeekStart the following Sunday.
        start.add(Calendar.DAY_OF_WEEK, 7);
        nextWeekStart.setTimeInMillis(start.getTimeInMillis()); // First day of next week

        // All requests share one handler, so its counter spans every device; each onStart makes a
        // new handler, which starts the counts from zero.
        for (AirConditioner ac : AirConditioner.retrieveDevices()) {
            ac.fetchCostAndExternalTemperatureByWeek(getActivity(), weekStart, now, nextWeekStart, mCostTempResponseHandler);
        }
    }

    @Override
    public String getDetailText(Member m) {
        // Each member's detail text is derived only from its desired state.
        return AcResources.getDetailText(m.desired_state);
    }
}
