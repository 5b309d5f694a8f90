/*
 * Shows a paged activity feed grouped into one list section per day, newest first, for either all
 * devices or a single device. onCreate reads the fragment arguments. onResume seeds the list from
 * the persisted cache (all-devices case only) and then asks the server for the first page.
 * fetchActivityList picks one of three endpoints, each asking for 20 items starting at the
 * mLastDate cursor. Every response goes through loadActivitiesFromResponse, which merges the page
 * via putActivityElements and rebuilds the adapter; createSections then reads mSectionDates and
 * mActivitiesMap, so those two must be updated before createAdapter runs.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.premium_services.PremiumServicesDisplayUtils;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.ActivityFeedUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.BaseActivityFeedUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class ActivityElementFragment extends SectionalListFragment {

    public static final Logger log = LoggerFactory.getLogger(ActivityElementFragment.class);

    /**
     * Distinct day keys of mActivitiesMap, newest first; createSections makes one
     * ActivityDaySection per entry, so this is replaced in putActivityElements before each
     * createAdapter.
     */
    public List<Date> mSectionDates = new ArrayList<>();
    /**
     * All filtered elements loaded so far across pages; it is cleared only when a non-empty
     * response arrives while mLastDate is still 0.
     */
    public List<ActivityElement> mAllElements = new ArrayList<>();
    /**
     * Day key to that day's elements, rebuilt from the whole of mAllElements on every
     * putActivityElements call; it stays null until the first call, which
     * ActivityDaySection.getRowCount checks for.
     */
    public HashMap<Date, List<ActivityElement>> mActivitiesMap;
    /**
     * Paging cursor: 0 asks for the first page; otherwise it holds the created-at value of the
     * last element of the previous page.
     */
    public long mLastDate = 0;
    public String mObjectType;
    /**
     * Set only by mActivityResponseListener's onStart and onFinish; fetchActivityList issues no
     * request while it is true.
     */
    public boolean mLoadingInProgress;
    /**
     * Cleared when a page comes back empty after data was already shown; LoadMoreSection then
     * hides its button.
     */
    public boolean mLoadEnabled = true;
    public boolean mFirstLoadCompleted = false;
    /**
     * Non-null marks a device-specific list: the close bar is shown, the cache is not loaded in
     * onResume and the per-device endpoint is used.
     */
    public String mDeviceId;
    public String mDeviceName;
    public String mNavigationType;
    public SwipeRefreshLayout mSwipeLayout;

    // Activity Feed Util
    public ActivityFeedUtil mActivityFeedUtil = new ActivityFeedUtil();
    public RelativeLayout mCloseLayout;
    public ColorableImageView mCloseButton;
    public TextView mDeviceNameText;

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * Invoked from the close button, which is wired up only when mDeviceId is set.
     */
    public CloseListener mCloseListener;

    public interface CloseListener {
        void onClose();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_listview_layout;
    }

    @Override
    public void createAdapter() {
        super.createAdapter();
        getAdapter().setStyle(SectionedListViewItem.Style.PLAIN);
    }

    @Override
    public void createSections() {
        // Section order: the explanation row, which has a row only when nothing is loaded, then
        // day sections in mSectionDates order, then the Load More row at the bottom.
        addSection(new ActivityExplanationSection(getActivity()));
        for (Date date : mSectionDates) {
            addSection(new ActivityDaySection(getActivity(), date));
        }
        addSection(new LoadMoreSection(getActivity()));
    }

    /**
     * Check to see whether the activity element passed
     * into this method needs to be shown to the user.
     * Implement this method in specific ActivityFragments
     * to filter activities when they are presented to the
     * user.
     *
     * @param activities The activities retrieved from the server.
     * @return List of activity elements to be shown to the user.
     */
    public List<ActivityElement> filteredActivityElements(
            List<ActivityElement> activities) {
        return mActivityFeedUtil.filteredActivity(activities);
    }


    /**
     * Grab and store an activity and sort all activities
     * by date.
     *
     * @param elements A list of new activity elements to add.
     */
    public void putActivityElements(List<ActivityElement> elements) {
        // New elements are filtered before being appended, and the whole accumulated list is then
        // persisted under the key "activity".
        mAllElements.addAll(filteredActivityElements(elements));
        ActivityElement.persistList("activity", mAllElements, null);
        // The map is rebuilt from all elements rather than patched, so a day that spans two pages
        // ends up in a single section.
        mActivitiesMap = new HashMap<Date, List<ActivityElement>>();

        for (ActivityElement element : mAllElements) {
            // Elements whose created dates BaseUtils.getDay maps to the same Date share one list
            // and therefore one section.
            Date date = BaseUtils.getDay(element.getCreatedDate());
            List<ActivityElement> activitiesFromDate = mActivitiesMap.get(date);
            if (activitiesFromDate == null) {
                activitiesFromDate = new ArrayList<ActivityElement>();
            }
            activitiesFromDate.add(element);
            mActivitiesMap.put(date, activitiesFromDate);
        }
        mSectionDates = new ArrayList<>(mActivitiesMap.keySet());
        // Reverse order puts the newest day first, so a day key for yesterday sorts below one for
        // today.
        Collections.sort(mSectionDates, Collections.reverseOrder());
        for (List<ActivityElement> activities : mActivitiesMap.values()) {
            // Sort individual lists descending order.
            Collections.sort(activities, Collections.reverseOrder());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // object_type is optional; without it mObjectType stays null and is passed on as null
            // to the fetch and cache calls.
            if (bundle.containsKey("object_type")) {
                mObjectType = bundle.getString("object_type");
            }

            mNavigationType = bundle.getString("navigation_type");

            // "outlet" is normalised to "powerstrip" here, before onResume uses mObjectType for
            // the cache lookup and the fetches.
            if ("outlet".equals(mObjectType))
                mObjectType = "powerstrip";

            if (bundle.containsKey("object_id")) {
                // This highlights a device specific list. Should not merge with generic ActivityElement list.
                mDeviceId = bundle.getString("object_id");
                mDeviceName = bundle.getString("name");
            } else {
                // Need this if we're looking at activity for all devices.
                Utils.setActionBarTitle(getActivity(),
                        getResources().getString(R.string.activity));
            }

            // These two object types get the premium toolbar; the cast requires the hosting
            // activity to be a BaseActivity.
            if ("porch_lights".equals(mObjectType) || "vacation_lights".equals(mObjectType)) {
                PremiumServicesDisplayUtils.setPremiumToolbar((BaseActivity) getActivity());
            }

        } else {
            // With no arguments the fragment cannot tell what to list, so the host activity is
            // closed.
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the all-devices feed is seeded from the cache. fetchInitialActivity then resets
        // mLastDate to 0, so the first non-empty server page replaces these cached elements
        // instead of adding to them.
        if (mDeviceId == null) {
            putActivityElements(ActivityElement.retrieveList(mObjectType));
        }

        fetchInitialActivity();
    }

    /**
     * Shared by the two ActivityElement endpoints; the Geppetto branch uses its own callbacks and
     * never touches mLoadingInProgress.
     */
    public ActivityElement.ListResponseHandler mActivityResponseListener = new ActivityElement.ListResponseHandler() {

        @Override
        public void onFinish() {
            mLoadingInProgress = false;
            super.onFinish();
        }

        @Override
        public void onStart() {
            mLoadingInProgress = true;

            super.onStart();
        }

        @Override
        public void onSuccess(List<ActivityElement> elements) {
            loadActivitiesFromResponse(elements);
        }
    };

    public final void loadActivitiesFromResponse(List<ActivityElement> elements) {
        // Responses that arrive after the fragment is no longer present are dropped, so no views
        // are touched.
        if (!isPresent()) return;

        if (elements != null && elements.size() > 0) {
            // A fresh load replaces the old data; otherwise the new page is appended.
            if (mLastDate == 0) {
                mAllElements.clear();
            }

            // The cursor is read after the clear check, so that check still sees the previous
            // value; the cast truncates, e.g. a last element with createdAt 1500.7 gives mLastDate
            // 1500 for the next Load More request.
            mLastDate = (long) elements.get(elements.size() - 1).getCreatedAt();
            putActivityElements(elements);

            // Attempt to not lose current scroll position when new data is being loaded.
            int oldTopItemPosition = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            int oldTopItemOffset = (v == null) ? 0 : v.getTop();
            // createAdapter rebuilds every section, so the first visible position and its pixel
            // offset are captured just before and restored just after.
            createAdapter();
            getListView().setSelectionFromTop(oldTopItemPosition, oldTopItemOffset);
        } else if (mAllElements.isEmpty()) {
            // The base showEmptyView has an empty body, so this case shows nothing extra unless a
            // subclass overrides it.
            showEmptyView();
        } else {
            // An empty page after data means the end of the feed: the user sees a toast and the
            // Load More button is hidden.
            showListView();
            Utils.showToast(getContext(), R.string.no_more_activity);
            mLoadEnabled = false;
            notifyDataSetChanged();
        }
    }

    public final void fetchInitialActivity() {
        // Resetting the cursor makes the next non-empty response replace mAllElements; this is
        // used on resume and on pull-to-refresh.
        mLastDate = 0;
        fetchActivityList();
    }

    public final void fetchActivityList() {
        if (!mLoadingInProgress) {
            // Premium-service navigation goes to Geppetto, where a failure only shows a toast and
            // leaves the list and cursor unchanged.
            if ("premium_service".equals(mNavigationType)) {
                Geppetto.getInstance().fetchActivity(mObjectType,
                        mLastDate,
                        false,
                        20, new Callback<List<ActivityElement>>() {
                            @Override
                            public void update(List<ActivityElement> data) {
                                loadActivitiesFromResponse(data);
                            }
                        }, new ErrorCallback() {
                            @Override
                            public void error(Response response, Throwable throwable) {
                                Utils.showToast(ActivityElementFragment.this.getContext(), R.string.failure_general);
                            }
                        });
            } else if (mDeviceId == null) {
                ActivityElement.fetchActivitiesWithLimit(getActivity(), mObjectType,
                        mNavigationType,
                        mLastDate,
                        20, mActivityResponseListener);
            } else {
                // The per-device endpoint takes the plural form of the object type together with
                // the device id.
                String objectTypePlural = ClassResolver.getPluralType(mObjectType);
                ActivityElement.fetchActivitiesWithLimitForDevice(getActivity(),
                        objectTypePlural,
                        mDeviceId,
                        mLastDate,
                        20,
                        mActivityResponseListener);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCloseLayout = view.findViewById(R.id.close_layout);
        mCloseButton = view.findViewById(R.id.close_button);
        mDeviceNameText = view.findViewById(R.id.device_name);

        if (mDeviceId != null) {
            // The device name and a white close button appear only on device-specific lists.
            mCloseLayout.setVisibility(View.VISIBLE);
            mDeviceNameText.setText(mDeviceName);
            mCloseButton.setColor(getActivity().getResources().getColor(R.color.white));
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCloseListener != null)
                        mCloseListener.onClose();
                }
            });

        } else {
            mCloseLayout.setVisibility(View.GONE);
        }

        mSwipeLayout = view.findViewById(R.id.swipe_container);
        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is shown for a fixed 3000 ms and then cleared, after which the
                    // list reloads from the first page. isPresent is checked because the delayed
                    // runnable can fire after the fragment has gone.
                    mSwipeLayout.setRefreshing(true);
                    // Stop the spinner and reload after a fixed delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeLayout.setRefreshing(false);
                            if (isPresent()) {
                                fetchInitialActivity();
                                notifyDataSetChanged();

                            }
                        }
                    }, 3000);
                }
            });
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only while the first visible child's top edge is at
                // or below the list top; an empty list counts as 0, so refresh stays enabled.
                int topRowVerticalPosition = (mListView == null || mListView.getChildCount() == 0) ?
                        0 : mListView.getChildAt(0).getTop();
                mSwipeLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    public void showListView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    public void showEmptyView() {

    }


    /**
     * A single button row, present only once elements exist, that fetches the next page from the
     * current mLastDate.
     */
    public class LoadMoreSection extends Section {

        public LoadMoreSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }

        @Override
        public String getRowViewType(int row) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return (mAllElements != null && !mAllElements.isEmpty()) ? 1 : 0;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            RelativeLayout listViewItem = mFactory.getButtonListViewItem(convertView, getString(R.string.load_more), R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchActivityList();
                }
            });
            if (!mLoadEnabled) {
                // The row still counts as 1, but its view is hidden once mLoadEnabled is false.
                listViewItem.setVisibility(View.GONE);
            }
            return listViewItem;
        }
    }

    /**
     * Rows for one day, read from mActivitiesMap by mDate in the order set by putActivityElements.
     */
    public class ActivityDaySection extends Section {

        public Date mDate;

        public ActivityDaySection(Context context, Date date) {
            super(context);
            mDate = date;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Vert-4",
                    "ICON_IMAGE",
                    "IconTextDetailListViewItem-Vert"};
        }

        @Override
        public String getRowViewType(final int row) {
            // The chosen type must be one of the strings in getRowViewTypes. A media URL wins over
            // the lookout-alert check, and everything else gets the 4-line variant.
            ActivityElement activityElement = mActivitiesMap.get(mDate).get(row);
            if (activityElement.hasMediaUrl()) {
                return "ICON_IMAGE";
            } else if (activityElement.isLookoutAlertCategory()) {
                return "IconTextDetailListViewItem-Vert";
            } else {
                return "IconTextDetailListViewItem-Vert-4";
            }
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            String stringDate = BaseActivityFeedUtil.getDateHeaderString(getContext(), mDate);
            return mFactory.getHeaderListViewItem(convertView, stringDate);
        }

        @Override
        public int getRowCount() {
            if (mActivitiesMap != null && mActivitiesMap.get(mDate) != null)
                return mActivitiesMap.get(mDate).size();
            else
                return 0;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            ActivityElement elem = mActivitiesMap.get(mDate).get(row);
            // The final flag is true only for elements less than 24 hours old: 23 hours gives
            // true, while exactly 24 or 25 hours gives false.
            if (BaseUtils.getHourDiffBetweenTwoDates(Calendar.getInstance().getTime(), elem.getCreatedDate()) >= 24) {
                return mActivityFeedUtil.getActivityElementView(
                        getActivity(), mFactory, convertView, elem, mObjectType, false, false);
            } else {
                return mActivityFeedUtil.getActivityElementView(
                        getActivity(), mFactory, convertView, elem, mObjectType, false, true);
            }
        }
    }

    /**
     * Each setter ignores its argument and applies the fixed no_activity text, large text size and
     * dark slate colour; the single row appears only when no elements are loaded.
     */
    public class ActivityExplanationSection extends ExplanationSection {

        public ActivityExplanationSection(Context context) {
            super(context);
        }

        @Override
        public void setText(String text) {
            super.setText(getString(R.string.no_activity));
        }

        @Override
        public void setTextSizeRes(int textSizeRes) {
            super.setTextSizeRes(R.dimen.large_text_size);
        }

        @Override
        public void setTextColorRes(int textColorRes) {
            super.setTextColorRes(R.color.wink_dark_slate);
        }

        public int getRowCount() {
            return (mAllElements == null || mAllElements.isEmpty()) ? 1 : 0;
        }
    }


}
