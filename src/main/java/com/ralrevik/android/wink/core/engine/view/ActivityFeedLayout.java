/*
 * Shows a swipe-to-refresh list of global activity, grouped into one section per day with the
 * newest day first. A fetch for up to 50 items before the current time runs when the view is
 * attached, when it becomes visible again after being hidden, and on each swipe. Its result goes
 * to the externally set initial listener. setActivityElements groups a list into mActivities and
 * mSectionDates. The day sections and the load-more section read those fields live while
 * rendering, so every regrouping is followed by a fresh createActivityAdapter. The load-more
 * button fetches 30 items older than mLastActivityDate, appends them and rebuilds the list without
 * moving the scroll position.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.ButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.listviewitem.engine.ActivityFeedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.ActivityFeedUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.ActivityModel;
import com.norrefen.common.BaseActivityFeedUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityFeedLayout extends RelativeLayout {

    /**
     * Receives the first-page response from fetchActivityList; nothing in this class passes that
     * response to setActivityElements, so only the handler given to setInitialListener sees it.
     */
    public ActivityElement.ListResponseHandler mInitialListener;
    public SectionedListView mActivityListView;
    public SectionalAdapter mActivityListAdapter;
    /**
     * Oldest createdAt seen so far, with 0 meaning none yet; it is passed to the same fetch
     * parameter that fetchActivityList fills with seconds since the epoch.
     */
    public long mLastActivityDate = 0;
    public List<ActivityElement> mAllActivityElements = new ArrayList<ActivityElement>();
    public ActivityFeedUtil mActivityFeedUtil = new ActivityFeedUtil();
    /**
     * Cleared when a load-more page comes back empty and set again by a non-append
     * setActivityElements; it decides whether the load-more row exists and is enabled.
     */
    public boolean mLoadEnabled = true;
    /**
     * Day to that day's elements, rebuilt on every setActivityElements; it stays null until the
     * first call, so sections must null-check it.
     */
    public HashMap<Date, List<ActivityElement>> mActivities;
    public List<Date> mSectionDates;
    public boolean mHasSetActivityElements = false;
    public SwipeRefreshLayout mActivityContainer;
    public EngineRoomListHeaderSection mEngineRoomListHeaderSection;

    public ActivityFeedLayout(Context context) {
        super(context);
        init();
    }

    public ActivityFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivityFeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds a brand-new adapter each time, in a fixed order: header, then one section per entry
     * of mSectionDates, then the load-more section last. Routing item clicks to the adapter lets
     * each section's onItemClick handle its own rows.
     */
    public void createActivityAdapter() {
        mActivityListAdapter = new SectionalAdapter(mActivityListView);
        mEngineRoomListHeaderSection = new EngineRoomListHeaderSection(getContext(), R.string.activity);
        mActivityListAdapter.addSection(mEngineRoomListHeaderSection, null);

        if (mActivities != null && mActivities.size() > 0) {
            if (mSectionDates != null) {
                for (Date date : mSectionDates) {
                    mActivityListAdapter.addSection(new ActivityFeedSection(getContext(), date), null);
                }
            }
        }

        mActivityListAdapter.addSection(new LoadMoreSection(getContext()), null);
        mActivityListView.setAdapter(mActivityListAdapter);
        mActivityListView.setOnItemClickListener(mActivityListAdapter);
        mActivityListAdapter.setStyle(SectionedListViewItem.Style.PLAIN_DARK);
        mActivityListAdapter.onAdapterAttached();
    }

    public final void fetchActivityList() {
        // Converts milliseconds to seconds, so the first page covers everything up to now.
        long refreshStart = Calendar.getInstance().getTimeInMillis() / 1000L;
        // Resetting lets the next non-append setActivityElements find the oldest date from scratch
        // instead of keeping an older one from earlier paging.
        mLastActivityDate = 0;
        ActivityElement.fetchGlobalActivitiesWithLimit(getContext(), refreshStart, 50, mInitialListener);
    }

    public boolean hasSetActivityElements() {
        return mHasSetActivityElements;
    }

    public void hideProgress() {
        // Relies on the header section that createActivityAdapter creates, which init runs during
        // construction.
        mEngineRoomListHeaderSection.getEngineRoomListHeaderView().hideProgress();
    }

    public final void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view lets the findViewById calls below find the inflated children.
        inflater.inflate(R.layout.engine_room_activity_feed_list_layout, this, true);
        mActivityContainer = findViewById(R.id.activity_container);
        mActivityContainer.setProgressBackgroundColor(android.R.color.transparent);
        mActivityContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mActivityListView = findViewById(R.id.activity_listview);
        // Runs while mActivities is still null, so only the header and an empty load-more section
        // exist; this makes showProgress and hideProgress usable right away.
        createActivityAdapter();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    /**
     * Starts as VISIBLE, so only a change from hidden or gone back to visible triggers a refetch.
     */
    public int mVisibility = View.VISIBLE;
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(mVisibility != View.VISIBLE && visibility == View.VISIBLE){
            refresh();
        }
        mVisibility = visibility;
    }

    public final void refresh() {
        // Stops the swipe indicator at once rather than when the response arrives.
        mActivityContainer.setRefreshing(false);
        mHasSetActivityElements = false;
        // The context must be a BaseActivity; no fetch is made while isPresent() is false.
        if (getContext() != null && ((BaseActivity)getContext()).isPresent()) {
            fetchActivityList();
        }
    }

    /**
     * Null input returns before any state changes. With append, the filtered elements are added to
     * the list. Otherwise they replace it, paging is re-enabled and the oldest date is saved.
     * Either way the whole list is regrouped by day.
     */
    public void setActivityElements(List<ActivityElement> activityElements, boolean append) {
        if (activityElements == null) {
            return;
        }

        mHasSetActivityElements = true;

        if (append) {
            mAllActivityElements.addAll(mActivityFeedUtil.filteredActivity(activityElements));
        } else {
            mAllActivityElements = mActivityFeedUtil.filteredActivity(activityElements);
            mLoadEnabled = true;

            // Store the oldest loaded item's date
            SharedPreferences prefs = getContext().getSharedPreferences("WinkPreferencesFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Example: createdAt values 300, 120 and 200, starting from 0, give 300, then 120, and
            // 120 stays; that value is saved as last_viewed_item_at.
            if (mAllActivityElements != null && mAllActivityElements.size() > 0) {
                for (ActivityElement element : mAllActivityElements) {
                    if ((mLastActivityDate == 0) || (mLastActivityDate > element.getCreatedAt())) {
                        mLastActivityDate = (long) element.getCreatedAt();
                    }
                }

                editor.putLong("last_viewed_item_at", mLastActivityDate);
                editor.apply();
            }
        }

        mActivities = new HashMap<>();
        for (ActivityElement element : mAllActivityElements) {
            // hide activity for gangs that are not tapt
            Date day = BaseUtils.getDay(element.getCreatedDate());
            List<ActivityElement> dayActivity = mActivities.get(day);
            // A new list is put into the map only when an element is added to it, so a day holding
            // only hidden gang entries gets no section.
            if (dayActivity == null) {
                dayActivity = new ArrayList<>();
            }

            if (element.getChangedObjectType().equals("gang")) {
                Gang gang = (Gang)element.getChangedObject();
                // Gang entries whose changed object is null are dropped as well.
                if (gang != null) {
                    if (gang.isTapt()) {
                        dayActivity.add(element);
                        mActivities.put(day, dayActivity);
                    }
                }
            } else {
                dayActivity.add(element);
                mActivities.put(day, dayActivity);
            }
        }

        mSectionDates = new ArrayList(mActivities.keySet());
        // Reverse natural date order puts the newest day first.
        Collections.sort(mSectionDates, Collections.reverseOrder());

        for (List<ActivityElement> dayActivity : mActivities.values()) {
            // Uses ActivityElement's natural ordering, reversed, inside each day.
            Collections.sort(dayActivity, Collections.reverseOrder());
        }

        // Only a non-empty replacement rebuilds the adapter here. On append, the load-more handler
        // rebuilds it. After an empty replacement, the existing day sections find no entry in the
        // new map and report zero rows.
        if (!append && mAllActivityElements != null && mAllActivityElements.size() > 0) {
            createActivityAdapter();
        }
    }

    public void setInitialListener(ActivityElement.ListResponseHandler handler) {
        mInitialListener = handler;
    }

    public void showProgress() {
        mEngineRoomListHeaderSection.getEngineRoomListHeaderView().showProgress();
    }

    /**
     * One day's rows; the rows are looked up in mActivities by mDate on every call, so they follow
     * the latest grouping.
     */
    public class ActivityFeedSection extends Section {

        public Date mDate;

        public ActivityFeedSection(Context context, Date date) {
            super(context);
            mDate = date;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            String dateString = BaseActivityFeedUtil.getDateHeaderString(getContext(), mDate);
            HeaderListViewItem view = mFactory.getHeaderListViewItem(convertView, dateString);
            view.setButtonVisible(false);
            return view;
        }

        @Override
        public boolean isRowEnabled(int row) {
            return false;
        }

        @Override
        public int getRowCount() {
            return mActivities != null && mActivities.get(mDate) != null ? mActivities.get(mDate).size() : 0;
        }

        @Override
        public View getRowView(int rowNumber, View convertView, ViewGroup parent) {
            ActivityFeedListViewItem view;
            // A recycled view is reused only when it is already an ActivityFeedListViewItem.
            if (convertView == null || !(convertView instanceof ActivityFeedListViewItem)) {
                view = new ActivityFeedListViewItem(mContext);
            } else {
                view = (ActivityFeedListViewItem) convertView;
            }

            ActivityElement element = mActivities.get(mDate).get(rowNumber);
            view.setActivityModel(new ActivityModel(mContext, element, true), ActivityFeedListViewItem.Style.DARK);
            return view;
        }

        @Override
        public String getRowViewType(int rowNumber) {
            return "ActivityFeedListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ActivityFeedListViewItem"};
        }

        /**
         * Shows a dialog with the event text as its title and the element's raw JSON as its
         * message.
         */
        @Override
        public void onItemClick(boolean isHeader, int row) {
            WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
            ActivityElement element = mActivities.get(mDate).get(row);
            builder.setTitle(new ActivityModel(mContext, element, true).eventString);
            builder.setMessage(element.toJSON());
            builder.setNeutralButton(R.string.ok, null);
            builder.create().show();
        }
    }

    /**
     * Holds the single "more activity" button row that pages backward in time.
     */
    public class LoadMoreSection extends Section {

        /**
         * True between onStart and onFinish; it stops repeated taps from starting overlapping
         * requests.
         */
        public boolean mLoadingInProgress;

        public ActivityElement.ListResponseHandler mLoadMoreListener = new ActivityElement.ListResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                mLoadingInProgress = false;
            }

            @Override
            public void onStart() {
                super.onStart();
                mLoadingInProgress = true;
            }

            @Override
            public void onSuccess(List<ActivityElement> activityElements) {
                // Drops the response if the section no longer has a context.
                if (LoadMoreSection.this.mContext == null) {
                    return;
                }

                if (activityElements == null || activityElements.size() == 0) {
                    Utils.showToast(LoadMoreSection.this.getContext(), R.string.no_more_activity);
                    // An empty page turns paging off. A fresh list turns it back on.
                    mLoadEnabled = false;
                } else {
                    // The oldest date is taken from the raw page before filtering, so the next
                    // page starts below it even if every item here is filtered out.
                    for (ActivityElement element : activityElements) {
                        if ((mLastActivityDate == 0) || (mLastActivityDate > element.getCreatedAt())) {
                            mLastActivityDate = (long) element.getCreatedAt();
                        }
                    }
                    // The engine-room filter runs first; setActivityElements then applies
                    // filteredActivity and appends.
                    setActivityElements(mActivityFeedUtil.filterEngineRoomGlobalActivity(activityElements), true);
                }

                // Update UI
                int firstVisibleElement = mActivityListView.getFirstVisiblePosition();
                int firstVisibleElementDisptance = 0;
                View child = mActivityListView.getChildAt(0);
                if (child != null) {
                    firstVisibleElementDisptance = child.getTop();
                }
                createActivityAdapter();
                mActivityListView.setSelectionFromTop(firstVisibleElement, firstVisibleElementDisptance);
            }
        };

        public LoadMoreSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // One row only while paging is on and at least one day is grouped.
            return mLoadEnabled && mActivities != null && mActivities.size() > 0 ? 1 : 0;
        }

        @Override
        public View getRowView(int rowNumber, View convertView, ViewGroup parent) {
            ButtonListViewItem buttonListViewItem = mFactory.getButtonListViewItem(convertView, getString(R.string.more_activity), R.layout.listview_item_outline_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No request is made while one is running, with nothing loaded, or before an
                    // oldest date is known.
                    if (!mLoadingInProgress && mActivities != null && mActivities.size() > 0 && mLastActivityDate > 0) {
                        ActivityElement.fetchGlobalActivitiesWithLimit(mContext, mLastActivityDate, 30, mLoadMoreListener);
                    }
                }
            });
            buttonListViewItem.setEnabled(mLoadEnabled);
            buttonListViewItem.setIcon(R.drawable.ic_add);
            return buttonListViewItem;
        }

        @Override
        public String getRowViewType(int rowNumber) {
            return "ButtonListViewItem-Outline";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Outline"};
        }
    }
}
