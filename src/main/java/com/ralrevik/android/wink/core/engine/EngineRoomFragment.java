/*
 * Runs the main four-page pager screen (devices, shortcuts, robots, activity feed), keeps its
 * lists in step with EventBus updates, gates pages and navigation by subscription status, shows
 * per-tab onboarding bubbles and turns launch arguments or push extras into a navigation target.
 * On resume it asks Utils to validate the subscription and passes itself as the listener.
 * onValidated then calls onResumePostUserSubscriptionValidation, which fetches the feed and calls
 * loadContent. loadContent posts list requests, and the ListUpdateEvent handler stores the results
 * and calls loadDeviceContent and the adapter's notifyDataSetChanged. That pushes the data into
 * page layouts created on demand. The static sSubscribedCustomer is shared by every instance and
 * decides what pages 1–3 show.
 */
package com.ralrevik.android.wink.core.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.engine.listeners.EngineRoomActionSheetListener;
import app.engine.listeners.EnginePagerGridClickListener;

import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.events.HubFoundEvent;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.linkedservice.GoogleNowService;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.engine.robot.RobotActivity;
import com.ralrevik.android.wink.core.engine.view.ActivityFeedLayout;
import com.ralrevik.android.wink.core.engine.view.DeviceLayout;
import com.ralrevik.android.wink.core.engine.view.EngineRoomActionSheetView;
import com.ralrevik.android.wink.core.engine.view.RobotLayout;
import com.ralrevik.android.wink.core.engine.view.ShortcutLayout;
import com.ralrevik.android.wink.core.engine.view.SubscriptionWarningLayout;
import com.ralrevik.android.wink.core.geofence.GeofenceService;
import com.ralrevik.android.wink.core.paywall.PaywallLoggedInActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.AddHubActivity;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.ui.WrappingViewPager;
import com.ralrevik.android.wink.core.util.ActivityFeedUtil;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.widgets.shortcuts.MultiShortcutsWidgetProvider;
import com.ralrevik.android.wink.core.widgets.shortcuts.ShortcutWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngineRoomFragment extends BaseFragment implements Utils.PaywallValidatorListener {

    public static final Logger log;

    /**
     * Set in onAttach and used by onValidated to build the paywall intent.
     */
    public Context mContext;

    static {
        log = LoggerFactory.getLogger(EngineRoomFragment.class);
    }
    /**
     * Shared by all instances and starts as SUBSCRIBED until onValidated stores a different
     * status; pages 1–3 read it each time they are instantiated.
     */
    public static Utils.SubscriptionType sSubscribedCustomer = Utils.SubscriptionType.SUBSCRIBED;

    /**
     * True only for SUBSCRIBED; any other status, including NOT_SUBSCRIBED, gives false.
     */
    public static boolean isSubscribedCustomer() {
        return sSubscribedCustomer == Utils.SubscriptionType.SUBSCRIBED;
    }

    /**
     * Must be set before loadDeviceContent or loadNavigationType runs, because both call it
     * without a null check.
     */
    public NavigationListener mNavigationListener;
    public void setNavigationListener(
            NavigationListener navigationListener) {
        mNavigationListener = navigationListener;
    }

    public static interface NavigationListener {
        void loadNavigationTypeAndKey(String navigationType, String navigationKey, String deviceUpc, boolean bShowInitialNotification, boolean bOpenActivity);
        void openDrawer();
    }

    /**
     * Receives the long-pressed element and the whole list it came from, so the action sheet can
     * work on its siblings as well.
     */
    public interface ElementLongClickListener {
        void onElementClicked(CacheableApiElement element, List<? extends CacheableApiElement> allElements);
    }

    public RelativeLayout mBackground;
    public GridNavigationActionBarView mActionBarView;
    public String mNavigationType;
    public String mNavigationKey;
    public String mDeviceUpc;
    public List<WinkDevice> mDevices;
    public List<Group> mGroups;
    /**
     * These four flags become false only when an empty list came from the server or from an update
     * request; a cached empty list leaves them true, so the "nothing here yet" bubble is never
     * shown before the server has answered.
     */
    public boolean mHasDevices = true;
    public boolean mHasShortcuts = true;
    public boolean mHasRobots = true;
    public boolean mHasActivities = true;
    /**
     * Set by handleRobotPushNotification when the robot has a note, then passed to
     * loadNavigationType and cleared in loadContent.
     */
    public boolean mOpenActivity = false;

    /**
     * Null guard so a call made before the adapter field exists does nothing instead of failing.
     */
    public void callPagerAdapterDataSetChanged() {
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Fixed four-page adapter whose page views are kept in the fragment's fields, so a page
     * removed by destroyItem is rebuilt from the same layout object with its state intact. Pages
     * 1–3 are built only for subscribed users.
     */
    public class EnginePagerAdapter extends PagerAdapter {
        public final EngineRoomFragment fragment = EngineRoomFragment.this;
        @Override
        public int getCount() {
            // Page index 0 devices, 1 shortcuts, 2 robots, 3 activity feed; the same indexes are
            // used by the action bar, setActiveState and the coachmark flags.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by the position tag that instantiateItem sets on each view.
            return view.getTag() == ((View) object).getTag();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the field still holds the layout, so instantiateItem reuses
            // it instead of rebuilding it.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount keeps positions within 0–3, so one of the branches below always assigns
            // result before setTag.
            View result = null;

            // Created on first use; mDisplayProgressBar replays a progress state that was
            // requested before this page existed.
            if (position == 0) {
                if (mDeviceContainer == null) {
                    mDeviceContainer = new DeviceLayout(getActivity());
                    // The grid click listener receives the adapter, which gives it access to the
                    // fragment through its fragment field.
                    mDeviceContainer.setOnGridItemClickListener(new EnginePagerGridClickListener(this));
                    mDeviceContainer.setElementLongClickListener(mElementLongClickListener);
                    mDeviceContainer.setNavigationTypes(mNavigationTypes);
                    if (mDisplayProgressBar) {
                        mDeviceContainer.showProgress();
                    }
                }
                result = mDeviceContainer;
            } else if (position == 1) {
                // Checked at instantiation time, so a status change only shows up after
                // onValidated sets the adapter again and the pages are rebuilt.
                if (sSubscribedCustomer.equals(Utils.SubscriptionType.SUBSCRIBED)) {
                    if (mShortcutContainer == null) {
                        mShortcutContainer = new ShortcutLayout(getActivity());
                        mShortcutContainer.setShortcuts(mShortcuts);
                        mShortcutContainer.setElementLongClickListener(mElementLongClickListener);
                        if (mDisplayProgressBar) {
                            mShortcutContainer.showProgress();
                        }
                    }
                    result = mShortcutContainer;
                } else {
                    // The warning page is not cached; each instantiation makes a new one.
                    result = new SubscriptionWarningLayout(EngineRoomFragment.this.getActivity());
                }
            } else if (position == 2) {
                if (sSubscribedCustomer.equals(Utils.SubscriptionType.SUBSCRIBED)) {
                    if (mRobotContainer == null) {
                        mRobotContainer = new RobotLayout(getActivity());
                        mRobotContainer.setRobots(mRobots);
                        mRobotContainer.setElementLongClickListener(mElementLongClickListener);
                        if (mDisplayProgressBar) {
                            mRobotContainer.showProgress();
                        }
                    }
                    result = mRobotContainer;
                } else {
                    result = new SubscriptionWarningLayout(EngineRoomFragment.this.getActivity());
                }
            } else if (position == 3) {
                if (sSubscribedCustomer.equals(Utils.SubscriptionType.SUBSCRIBED)) {
                    if (mActivityContainer == null) {
                        mActivityContainer = new ActivityFeedLayout(getActivity());
                        mActivityContainer.setInitialListener(mInitialListener);
                        mActivityContainer.setActivityElements(mAllActivity, false);
                        if (mDisplayProgressBar) {
                            mActivityContainer.showProgress();
                        }
                    }
                    result = mActivityContainer;
                } else {
                    result = new SubscriptionWarningLayout(EngineRoomFragment.this.getActivity());
                }
            }
            // The tag equals the position, which isViewFromObject compares.
            result.setTag(position);
            container.addView(result);
            return result;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (isPresent()) {
                if (mDeviceContainer != null) {
                    mDeviceContainer.setNavigationTypes(mNavigationTypes);
                }
                if (mShortcutContainer != null) {
                    mShortcutContainer.setShortcuts(mShortcuts);
                }
                if (mRobotContainer != null) {
                    mRobotContainer.setRobots(mRobots);

                }
                // The feed receives elements only while it reports none set, so a later
                // mInitialListener result does not replace a feed that has already been filled
                // through this path.
                if (mAllActivity != null && mActivityContainer != null && !mActivityContainer.hasSetActivityElements()) {
                    mActivityContainer.setActivityElements(mAllActivity, false);
                }
            }
        }
    }

    /**
     * One adapter instance for the fragment's lifetime; onValidated sets the same object again, so
     * the cached page layouts survive the switch.
     */
    public EnginePagerAdapter mPagerAdapter = new EnginePagerAdapter();

    public WrappingViewPager mViewPager;
    public ActivityFeedLayout mActivityContainer;
    public DeviceLayout mDeviceContainer;
    public ShortcutLayout mShortcutContainer;
    public RobotLayout mRobotContainer;

    public EngineRoomActionSheetView mEngineRoomActionSheetView;

    /**
     * Does nothing while hasPartnerDemoFlag is true. Otherwise it loads the sheet with the
     * element, a copy of the list and the device grid's active ordered keys when that grid exists,
     * then shows it.
     */
    public ElementLongClickListener mElementLongClickListener = new ElementLongClickListener() {
        @Override
        public void onElementClicked(CacheableApiElement element, List<? extends CacheableApiElement> allElements) {
            if(!hasPartnerDemoFlag()) {
                mEngineRoomActionSheetView.setElement(element);
                mEngineRoomActionSheetView.setElements(new ArrayList<CacheableApiElement>(allElements));
                if (mDeviceContainer != null) {
                    mEngineRoomActionSheetView.setNavigationTypes(mDeviceContainer.getActiveOrderedKeys());
                }
                mEngineRoomActionSheetView.show();
            }
        }
    };

    public List<Scene> mShortcuts = new ArrayList<>();
    public List<Robot> mRobots = new ArrayList<>();
    public List<ActivityElement> mAllActivity = new ArrayList<>();
    /**
     * Callback for fetchActivityList; a result that arrives after the fragment has gone is
     * ignored.
     */
    public ActivityElement.ListResponseHandler mInitialListener = new ActivityElement.ListResponseHandler() {
        @Override
        public void onSuccess(List<ActivityElement> activityElements) {
            if (isPresent()) {

                ActivityFeedUtil activityFeedUtil = new ActivityFeedUtil();

                mAllActivity = activityFeedUtil.filterEngineRoomGlobalActivity(activityElements);

                mPagerAdapter.notifyDataSetChanged();

                // Unlike the other three flags, any empty result counts here, whatever its source.
                mHasActivities = mAllActivity.size() == 0 ? false : true;

                // The bubble is changed only when the activity tab (index 3) is the selected one.
                if (mActionBarView.getSelectedIndex() == 3) {
                    if (!mHasActivities) {
                        showCoachmarksIfNeeded(3);
                    } else {
                        mCoachmarkLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Per-user preference keys set to true when the user taps that bubble; showCoachmarksIfNeeded
     * then keeps it hidden.
     */
    private static final String COACHMARK_DEVICES = "coachmark_devices_closed";
    private static final String COACHMARK_SHORTCUTS = "coachmark_shortcuts_closed";
    private static final String COACHMARK_ROBOTS = "coachmark_robots_closed";
    private static final String COACHMARK_ACTIVITIES = "coachmark_activities_closed";
    private static final String COACHMARK_WINKBRIGHT = "coachmark_winkbright_closed";

    /**
     * Sorted by display label in loadDeviceContent; read by the device grid, the action sheet and
     * setCoachmarks.
     */
    public ArrayList<String> mNavigationTypes = new ArrayList<String>();

    public SubscriptionWarningDialog mSubscriptionWarningDialog;
    /**
     * mFirstResume lets a persisted navigation type open automatically only on the first
     * loadContent; mFirstUpdate lets the What's New check run only on the first device list that
     * comes from the server.
     */
    public boolean mFirstResume = true;
    public boolean mFirstUpdate = true;
    /**
     * Remembered so that page layouts created later can start with the right progress state.
     */
    public boolean mDisplayProgressBar;

    public ViewGroup mCoachmarkLayout;
    public ImageView mCoachmarkBubble;
    public ImageView mCoachmarkIcon;
    public TextView mCoachmarkTitle;
    public TextView mCoachmarkText;

    @Override
    public void internalShowProgress() {
        // Stored before the isPresent check so the state is still known when the view comes back.
        mDisplayProgressBar = true;
        if (!isPresent()) {
            return;
        }
        if (mDeviceContainer != null) {
            mDeviceContainer.showProgress();
        }
        if (mShortcutContainer != null) {
            mShortcutContainer.showProgress();
        }
        if (mRobotContainer != null) {
            mRobotContainer.showProgress();
        }
        if (mActivityContainer != null) {
            mActivityContainer.showProgress();
        }
    }

    @Override
    public void internalHideProgress() {
        mDisplayProgressBar = false;
        if (!isPresent()) {
            return;
        }
        if (mDeviceContainer != null) {
            mDeviceContainer.hideProgress();
        }
        if (mShortcutContainer != null) {
            mShortcutContainer.hideProgress();
        }
        if (mRobotContainer != null) {
            mRobotContainer.hideProgress();
        }
        if (mActivityContainer != null) {
            mActivityContainer.hideProgress();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Clears the user's add_hub_later flag each time this fragment is created; a null
        // preference object is skipped.
        SharedPreferences sharedPrefs = CacheableApiElement.getUserSpecificPrefs(getContext());
        if (sharedPrefs != null) {
            sharedPrefs.edit().putBoolean("add_hub_later", false).apply();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        return inflater.inflate(R.layout.engine_room, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HubFoundEvent event) {
        // A hub found on the network goes straight to provisioning with its URL and bundle id.
        AddHubActivity.hubFoundStartProvisioning(getContext(), event.mUrl, event.mBundleId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        if (event.isType("group")) {
            if (event.isFromServer()) {
                EventBus.getDefault().post(new RequestListUpdateEvent("group"));
            }
        } else if (event.isType("scene")) {
            Scene scene = event.getElement(Scene.class);

            if (mShortcuts.contains(scene)) {
                int index = mShortcuts.indexOf(scene);
                mShortcuts.set(index, scene);
                mPagerAdapter.notifyDataSetChanged();
            }
        } else if (event.isType("robot")) {
            Robot robot = event.getElement(Robot.class);

            if (mRobots.contains(robot)) {
                int index = mRobots.indexOf(robot);
                mRobots.set(index, robot);
                mPagerAdapter.notifyDataSetChanged();
            }
        } else if (mDeviceContainer != null && event.isType("user")) {
            mDeviceContainer.configure();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {

        if (event.hasType("robot")) {
            mRobots = Robot.filterAllUser(event.getFilteredElements(Robot.class));
            mPagerAdapter.notifyDataSetChanged();

            // Example: a cached event with zero robots keeps mHasRobots true; a server event with
            // zero robots makes it false, and if tab 2 is selected the robots bubble is shown.
            mHasRobots = event.isFromServer() || event.getSource().equals(APIService.Source.UPDATE_REQUEST) ? mRobots.size() != 0 : true;

            if (mActionBarView.getSelectedIndex() == 2) {
                if (!mHasRobots) {
                    showCoachmarksIfNeeded(2);
                } else {
                    mCoachmarkLayout.setVisibility(View.GONE);
                }
            }

            // Runs after mRobots is replaced because syncGeofences looks at which robots use a
            // geofence.
            syncGeofences();
        }

        if (event.hasType("scene")) {
            mShortcuts = event.getFilteredElements(Scene.class);
            mPagerAdapter.notifyDataSetChanged();

            mHasShortcuts = event.isFromServer() || event.getSource().equals(APIService.Source.UPDATE_REQUEST) ? mShortcuts.size() != 0 : true;

            if (mActionBarView.getSelectedIndex() == 1) {
                if (!mHasShortcuts) {
                    showCoachmarksIfNeeded(1);
                } else {
                    mCoachmarkLayout.setVisibility(View.GONE);
                }
            }

            // Both shortcut widget providers are told by broadcast that shortcuts have loaded.
            Intent shortcutIntent = new Intent(getContext(), ShortcutWidgetProvider.class);
            shortcutIntent.setAction("com.ralrevik.android.wink.core.SHORTCUTS_LOADED_ACTION");
            getContext().sendBroadcast(shortcutIntent);

            Intent multiShortcutsIntent = new Intent(getContext(), MultiShortcutsWidgetProvider.class);
            multiShortcutsIntent.setAction("com.ralrevik.android.wink.core.SHORTCUTS_LOADED_ACTION");
            getContext().sendBroadcast(multiShortcutsIntent);
        }

        if (event.hasType("group")) {
            mGroups = event.getFilteredElements(Group.class);
            // loadDeviceContent returns early until both mDevices and mGroups are set, so the
            // navigation types are built when the second of the two lists arrives.
            loadDeviceContent(true);
            setCoachmarks(event);
        }

        if (event.hasType("linked_service") ) {
            // An auth code is requested when there is no google_now service or when its
            // invalidated_at is set; a valid existing service is left alone.
            LinkedService googleService = LinkedService.getServiceByLinkedType(event.getFilteredElements(LinkedService.class), "google_now");
            if (googleService != null && googleService.invalidated_at == null) {
                log.debug("Google Now Service already exists, not requesting auth code");
            } else {
                GoogleNowService.requestAuthCode(getActivity());
            }
        }
        if (event.isTypes(WinkDevice.DEVICE_TYPES)) {
            mDevices = event.getFilteredElements(WinkDevice.DEVICE_TYPES, WinkDevice.class);

            loadDeviceContent(true);
            setCoachmarks(event);

            // Display the What's New dialog
            if (mFirstUpdate && event.isFromServer()) {
                // Cleared before the dialog is tried, so a later server update never repeats the
                // check. The fragment class comes from the application and is built by reflection;
                // if that fails the error is logged and no dialog appears.
                mFirstUpdate = false;

                WinkCoreApplication application = (WinkCoreApplication) getActivity().getApplication();
                Class<? extends WinkCoreApplication.BaseWhatsNewFragment> fragmentClass = application.getWhatsNewOnboardingClass();

                WinkCoreApplication.BaseWhatsNewFragment whatsNewFragment = null;
                try {
                    whatsNewFragment = fragmentClass.newInstance();
                    whatsNewFragment.showIfNeeded(this, mDevices);
                } catch (java.lang.InstantiationException e) {

                    log.error(e.getMessage());
                } catch (IllegalAccessException e) {

                    log.error(e.getMessage());
                }
            }
        }
        if (event.hasType("geofence")) {
            syncGeofences();
        }
        if (event.hasType("icons")) {
            // Same two widget providers as above, with the icons-loaded action instead.
            Intent shortcutIntent = new Intent(getContext(), ShortcutWidgetProvider.class);
            shortcutIntent.setAction("com.ralrevik.android.wink.core.WIDGET_ICONS_LOADED_ACTION");
            getContext().sendBroadcast(shortcutIntent);

            Intent multiShortcutsIntent = new Intent(getContext(), MultiShortcutsWidgetProvider.class);
            multiShortcutsIntent.setAction("com.ralrevik.android.wink.core.WIDGET_ICONS_LOADED_ACTION");
            getContext().sendBroadcast(multiShortcutsIntent);
        }
    }

    /**
     * The devices flag uses the same rule as robots and shortcuts. When devices exist and the
     * sorted list has exactly two entries whose second is light_bulb, bubble 4 is shown in place
     * of hiding it. For example [X, light_bulb] shows bubble 4 while [X, lock] hides the bubble.
     */
    public final void setCoachmarks(ListUpdateEvent event) {
        mHasDevices = (event.isFromServer() || event.getSource().equals(APIService.Source.UPDATE_REQUEST)) ? mNavigationTypes.size() != 0 : true;

        if (mActionBarView.getSelectedIndex() == 0) {
            if (!mHasDevices) {
                showCoachmarksIfNeeded(0);
            } else {
                if (mNavigationTypes.size() == 2 && mNavigationTypes.get(1).equalsIgnoreCase("light_bulb")) {
                    showCoachmarksIfNeeded(4);
                } else {
                    mCoachmarkLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns while geofences or robots are still refreshing; the robot and geofence list handlers
     * both call this again when their lists arrive. Location permission is asked through
     * BaseActivity only if some local geofence has at least one enabled robot, and the sync starts
     * only when the callback passes true.
     */
    public final void syncGeofences() {
        APIService apiService = APIService.getAPIService();
        if (apiService.isRefreshingGeofences() || apiService.isRefreshingRobots()) {
            log.debug("syncGeofences: still refreshing: geofences:{}, robots:{}", apiService.isRefreshingGeofences(), apiService.isRefreshingRobots());
            return;
        }
        // See if num robots with geofences > 0
        List<WinkGeofence> localGeofences = WinkGeofence.retrieveListFromProvider();
        boolean hasRobotsWithGeofences = false;
        for (WinkGeofence geofence: localGeofences) {
            if (Robot.robotsEnabledWithGeofence(geofence.getId()).size() > 0) {
                hasRobotsWithGeofences = true;
                break;
            }
        }

        if (hasRobotsWithGeofences) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) activity;
                ba.showLocationPermission(new com.ralrevik.android.wink.api.winkmicroapi.base.Callback<Boolean>() {
                    @Override
                    public void update(Boolean isCoarse) {
                        if (isCoarse) {
                            GeofenceService.syncGeofences(WinkAPI.getContext());
                        }
                    }
                });
            }
        }
    }

    public final void fetchActivityList() {
        // Seconds since the epoch (milliseconds divided by 1000), asking for at most 50 global
        // activities before that moment.
        long timeStamp = Calendar.getInstance().getTimeInMillis() / 1000L;
        ActivityElement.fetchGlobalActivitiesWithLimit(getActivity(), timeStamp, 50, mInitialListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this fragment as the paywall listener; the rest of the resume work continues in
        // onValidated.
        Utils.validatePaidCustomerFetchFlags(this, getContext());
    }

    public final void onResumePostUserSubscriptionValidation() {
        // The activity feed is fetched only for subscribed users, using the flag that onValidated
        // has just updated.
        if (User.isSubscribed) {
            fetchActivityList();
        }

        loadContent();
        APIService.getAPIService().refreshLocalHubs();
    }

    @Override
    public void onValidated(Utils.SubscriptionType status) {
        log.debug("PAYWALL onValidated: {}", status);

        if (!(sSubscribedCustomer == status)) {
            sSubscribedCustomer = status;
            User.isSubscribed = isSubscribedCustomer();

            mViewPager.setAdapter(mPagerAdapter);
        }

        if (sSubscribedCustomer.equals(Utils.SubscriptionType.NOT_SUBSCRIBED)) {
            try {
                Intent intent = new Intent(mContext, PaywallLoggedInActivity.class);
                getActivity().startActivity(intent);
            } catch (Exception ex) {
                log.error(ex.getMessage());
            }
        }

        onResumePostUserSubscriptionValidation();
    }

    @Override
    public void onViewCreated(View view, Bundle icicle) {
        super.onViewCreated(view, icicle);

        mViewPager = (WrappingViewPager)view.findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any bubble is hidden on each page change; a new one is considered only while
                // mHasDevices is false.
                mCoachmarkLayout.setVisibility(View.GONE);
                setActiveState(position);
                if(!mHasDevices) {
                    showCoachmarksIfNeeded(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setAdapter(mPagerAdapter);

        mActionBarView = (GridNavigationActionBarView)view.findViewById(R.id.engine_room_action_bar);
        mActionBarView.setViewPager(mViewPager);
        mBackground = (RelativeLayout)view.findViewById(R.id.main_background);
        setActiveState(0);

        mPagerAdapter.notifyDataSetChanged();
        mEngineRoomActionSheetView = (EngineRoomActionSheetView) view.findViewById(R.id.rearrange_overlay);
        mEngineRoomActionSheetView.setEngineRoomActionSheetListener(new EngineRoomActionSheetListener(this));

        initCoachmark(view);
    }

    /**
     * Builds a map from each type's plural display label to the type, sorts the labels and maps
     * them back, so types are ordered by what the user reads. Example: if type a's label is "Beta"
     * and type b's is "Alpha", the result is [b, a]. Two types with the same label keep only one
     * entry, and the sort is String's case-sensitive order.
     */
    public final ArrayList<String> getSortedNavigationTypes(Set<String> navigationTypePluralFormHashSet) {
        Map<String, String> labelTypeMap = new HashMap<String,String>();
        for (String involvedNavType : navigationTypePluralFormHashSet) {
            labelTypeMap.put(getString(ObjectUtil.getPluralRes(involvedNavType)), involvedNavType);
        }

        ArrayList<String> navigationTypeLabels = new ArrayList<String>();
        navigationTypeLabels.addAll(labelTypeMap.keySet());
        Collections.sort(navigationTypeLabels);

        ArrayList<String> navigationTypes = new ArrayList<>();
        for (String label : navigationTypeLabels) {
            navigationTypes.add(labelTypeMap.get(label));
        }

        return navigationTypes;
    }

    public final void retrieveNavigationPrefs() {
        // Reads the last persisted navigation type and key from the application; launch arguments
        // or a push may override them in loadContent.
        mNavigationType = WinkCoreApplication.retrieveNavigationType(getActivity());
        mNavigationKey = WinkCoreApplication.retrieveNavigationKey(getActivity());
    }

    public void loadContent() {
        // Asks for every list; the answers arrive as ListUpdateEvents and fill the fields used
        // below and by the pages.
        EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
        EventBus.getDefault().post(new RequestListUpdateEvent("robot"));
        EventBus.getDefault().post(new RequestListUpdateEvent("scene"));
        EventBus.getDefault().post(new RequestListUpdateEvent("geofence"));
        EventBus.getDefault().post(new RequestListUpdateEvent("group"));
        EventBus.getDefault().post(new RequestListUpdateEvent("linked_service"));

        retrieveNavigationPrefs();
        Bundle extras = getArguments();
        // Explicit arguments win. Their keys are removed so a later resume does not navigate to
        // the same target again, and a missing object_key is built from object_type and object_id.
        if (extras != null && extras.containsKey("object_type") && extras.get("object_type") != null) {
            mNavigationType = extras.getString("object_type");
            mNavigationKey = extras.getString("object_key");
            mDeviceUpc = extras.getString("upc");
            if (mNavigationKey == null && extras.containsKey("object_id")) {
                mNavigationKey = CacheableApiElement.getKey(extras.getString("object_type"), extras.getString("object_id"));
            }
            extras.remove("object_type");
            extras.remove("object_key");
            extras.remove("upc");
            loadNavigationType(true, false, false);
        } else if ((extras != null && handlePushNotification(extras)) || (mFirstResume && mNavigationType != null)) {
            // A push notification was handled, or a navigation type is pre-set on the first load
            loadNavigationType(true, mOpenActivity, false);
            mOpenActivity = false;
        }
        mFirstResume = false;
        // Ordering is reapplied on every load so the grids follow the saved local order.
        refreshOrderList();
    }

    public void loadDeviceContent(boolean bForce) {
        // Both lists are required, since the navigation types come from devices and groups
        // together.
        if (mDevices == null || mGroups == null) {
            return;
        }

        Set<String> involvedNavigationTypes = new HashSet<String>();
        WinkCoreApplication wca = (WinkCoreApplication)getActivity().getApplication();

        ArrayList<WinkDevice> winkElements = new ArrayList<WinkDevice>();
        winkElements.addAll(mDevices);
        winkElements.addAll(mGroups);
        Set<String> userOwnedNavigationTypes = WinkDevice.getNavigationTypes(winkElements);

        // Keeps only the application's navigation types that the user actually owns, then adds
        // every demo type whatever is owned.
        for (String navigationType : wca.getNavigationTypes()) {

            if (userOwnedNavigationTypes.contains(navigationType)) {
                involvedNavigationTypes.add(navigationType);
            }
        }

        // Display all of the demo types
        for (String demoType : wca.getDemoTypes()) {
            involvedNavigationTypes.add(demoType);
        }

        // Order them
        mNavigationTypes = getSortedNavigationTypes(involvedNavigationTypes);

        // The drawer opens and the first sorted type is chosen when no type is set, or when the
        // current one is not in the list and is not premium_service. For example, a persisted lock
        // type with no lock owned falls back to entry 0. With an empty list, the current type is
        // kept.
        boolean bOpenFragment = mNavigationType == null;
        bOpenFragment |= !mNavigationTypes.contains(mNavigationType) && !("premium_service".equals(mNavigationType));

        if (bOpenFragment) {
            mNavigationListener.openDrawer();

            if (mNavigationTypes.size() > 0) {
                mNavigationType = mNavigationTypes.get(0);
            }

            // bForce is passed as bAlreadyWarned, so callers passing true suppress the
            // subscription dialog on this fallback.
            loadNavigationType(false, false, bForce);
        }

        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the locally saved order to the device grid under the product_v1.1 key and to the
     * robot grid under robot; grids not yet created are skipped.
     */
    public final void refreshOrderList() {
        if (mDeviceContainer != null) {
            mDeviceContainer.setOrderedKeys(
                    CacheableApiElement.retrieveLocalOrder(getActivity(), "product_v1.1"));
        }

        if (mRobotContainer != null) {
            mRobotContainer.setOrderedKeys(
                    CacheableApiElement.retrieveLocalOrder(getActivity(), "robot"));
        }
    }

    public final void loadNavigationType(boolean bInitial, boolean bOpenActivity, boolean bAlreadyWarned) {
        // Three outcomes: add_new_device opens the add-product screen (or the warning) and
        // persists nothing. A non-subscribed user whose type is null or not one of light_bulb,
        // lock, hub or Relay (case-sensitive) is warned unless bAlreadyWarned and nothing is
        // persisted. Every other case is persisted and handed to the navigation listener.
        log.debug("loadNavigationType for {} ", mNavigationType);
        if(mNavigationType != null && mNavigationType.equals("add_new_device")) {
            // This case is where we need to call activity not fragment
            if (isSubscribedCustomer()) {
                startActivity(new Intent(getActivity(), AddALorvonixProduct.class));
            } else {
                showSubscriptionWarningDialog();
            }
        }
        else if(!isSubscribedCustomer() && (mNavigationType == null || (!mNavigationType.equals("light_bulb") && !mNavigationType.equals("lock") && !mNavigationType.equals("hub") && !mNavigationType.equals("Relay")))){
            if(!bAlreadyWarned) {
                showSubscriptionWarningDialog();
            }
            return;
        }
        else {
            // Save the navigation type and key that are being loaded
            WinkCoreApplication.persistNavigationTypeAndKey(getActivity(), mNavigationType, mNavigationKey);

            mNavigationListener.loadNavigationTypeAndKey(mNavigationType, mNavigationKey, mDeviceUpc, bInitial, bOpenActivity);
        }


    }

    /**
     * Edit from the action sheet opens the element the sheet was shown for.
     */
    public final void onEditList() {
        // Uses the element that the long-click listener placed on the action sheet.
        mEngineRoomActionSheetView.openElement(mEngineRoomActionSheetView.mElement);
    }

    /**
     * Unbox starts adding a new product, gated like the grid's add cell.
     */
    public final void onUnbox() {
        // Same gate as the add_new_device branch of loadNavigationType.
        if (isSubscribedCustomer()) {
            startActivity(new Intent(getActivity(), AddALorvonixProduct.class));
        } else {
            showSubscriptionWarningDialog();
        }
    }

    public final void showSubscriptionWarningDialog() {
        // A new dialog is created only when none exists or the last one is no longer showing, so
        // repeated calls never stack dialogs.
        if (mSubscriptionWarningDialog == null || (mSubscriptionWarningDialog != null && !mSubscriptionWarningDialog.isShowing())) {
            mSubscriptionWarningDialog = new SubscriptionWarningDialog(getActivity());
            mSubscriptionWarningDialog.show();
        }
    }

    public final void setActiveState(int selectedIndex) {
        // Only the devices page (index 0) gets the blue background; indexes above 3 change only
        // the colours.
        setDevicesActive(selectedIndex == 0);

        if (selectedIndex == 0) {
            mActionBarView.setDeviceActive();
        } else if (selectedIndex == 1) {
            mActionBarView.setShortcutActive();
        } else if (selectedIndex == 2) {
            mActionBarView.setRobotActive();
        } else if (selectedIndex == 3) {
            mActionBarView.setActivityFeedActive();
        }
    }

    public final void setDevicesActive(boolean active) {
        mBackground.setBackgroundColor(active ? getResources().getColor(R.color.wink_blue) : getResources().getColor(R.color.wink_er_background));
        mActionBarView.setBackground(active ? getResources().getColor(R.color.wink_blue_bar) : getResources().getColor(R.color.wink_er_dark_detail));
    }

    public final void showCoachmarksIfNeeded(int selectedIndex) {
        // Nothing happens when the fragment is not present or the user's preferences are null.
        // Flags outside 0–4 leave coachmarkClosed false and reach displayCoachmark, which ignores
        // them.
        if (!isPresent()) {
            return;
        }

        SharedPreferences sharedPrefs = User.getUserSharedPreferences(getActivity());
        if (sharedPrefs != null) {
            boolean coachmarkClosed = false;

            if (selectedIndex == 0) {
                coachmarkClosed = sharedPrefs.getBoolean(COACHMARK_DEVICES, false);
            } else if (selectedIndex == 1) {
                coachmarkClosed = sharedPrefs.getBoolean(COACHMARK_SHORTCUTS, false);
            } else if (selectedIndex == 2) {
                coachmarkClosed = sharedPrefs.getBoolean(COACHMARK_ROBOTS, false);
            } else if (selectedIndex == 3) {
                coachmarkClosed = sharedPrefs.getBoolean(COACHMARK_ACTIVITIES, false);
            } else if (selectedIndex == 4) {
                coachmarkClosed = sharedPrefs.getBoolean(COACHMARK_WINKBRIGHT, false);
            }

            // A non-subscribed user sees no new bubble, and this path leaves the current
            // visibility as it is.
            if (coachmarkClosed) {
                mCoachmarkLayout.setVisibility(View.GONE);
            } else if (sSubscribedCustomer == Utils.SubscriptionType.SUBSCRIBED) {
                displayCoachmark(selectedIndex);
            }
        }
    }

    public final void initCoachmark(View rootView) {
        mCoachmarkLayout = (ViewGroup) rootView.findViewById(R.id.coachmark_layout);
        mCoachmarkBubble = (ImageView) rootView.findViewById(R.id.coachmark_bubble);
        mCoachmarkIcon = (ImageView) rootView.findViewById(R.id.coachmark_icon);
        mCoachmarkTitle = (TextView) rootView.findViewById(R.id.coachmark_title);
        mCoachmarkText = (TextView) rootView.findViewById(R.id.coachmark_text);
    }

    /**
     * Chooses the drawables, text and top offset for bubbles 0–4 and returns for any other flag.
     * Only bubble 4 has a title, and flags 0 and 4 keep the default offset. The offset is in dp,
     * converted to pixels as the layout's top padding.
     */
    public final void displayCoachmark(final int coachmarkFlag) {
        int bubbleResId = 0;
        int iconResId = 0;
        int titleResId = 0;
        int textResId = 0;
        int marginTop = 310;

        switch (coachmarkFlag) {
            case 0:
                bubbleResId = R.drawable.er_onboarding_1;
                iconResId = R.drawable.er_onboarding_icon_1;
                textResId = R.string.er_onboarding_1;
                break;
            case 1:
                bubbleResId = R.drawable.er_onboarding_2;
                iconResId = R.drawable.er_onboarding_icon_2;
                textResId = R.string.er_onboarding_2;
                marginTop = 250;
                break;
            case 2:
                bubbleResId = R.drawable.er_onboarding_3;
                iconResId = R.drawable.er_onboarding_icon_3;
                textResId = R.string.er_onboarding_3;
                marginTop = 225;
                break;
            case 3:
                bubbleResId = R.drawable.er_onboarding_4;
                iconResId = R.drawable.er_onboarding_icon_4;
                textResId = R.string.er_onboarding_4;
                marginTop = 135;
                break;
            case 4:
                bubbleResId = R.drawable.er_onboarding_5;
                iconResId = R.drawable.er_onboarding_icon_5;
                titleResId = R.string.er_onboarding_5_title;
                textResId = R.string.er_onboarding_5;
                break;
            default:
                return;
        }

        mCoachmarkLayout.setPadding(0,Utils.pixelsFromDP(getActivity(), marginTop),0,0);
        mCoachmarkLayout.setVisibility(View.VISIBLE);
        mCoachmarkBubble.setImageResource(bubbleResId);
        if (iconResId != 0) {
            mCoachmarkIcon.setImageResource(iconResId);
            mCoachmarkIcon.setVisibility(View.VISIBLE);
        } else {
            mCoachmarkIcon.setVisibility(View.GONE);
        }

        if (titleResId != 0) {
            mCoachmarkTitle.setText(titleResId);
            mCoachmarkTitle.setVisibility(View.VISIBLE);
        }
        else {
            mCoachmarkTitle.setVisibility(View.GONE);
        }

        mCoachmarkText.setText(textResId);
        mCoachmarkBubble.setContentDescription(getString(textResId));
        // Tapping the bubble hides it and stores the closed flag for this bubble, so
        // showCoachmarksIfNeeded keeps it hidden afterwards for this user.
        mCoachmarkBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCoachmarkLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = User.getUserSharedPreferences(getActivity()).edit();
                switch (coachmarkFlag) {
                    case 0:
                        editor.putBoolean(COACHMARK_DEVICES, true);
                        break;
                    case 1:
                        editor.putBoolean(COACHMARK_SHORTCUTS, true);
                        break;
                    case 2:
                        editor.putBoolean(COACHMARK_ROBOTS, true);
                        break;
                    case 3:
                        editor.putBoolean(COACHMARK_ACTIVITIES, true);
                        break;
                    case 4:
                        editor.putBoolean(COACHMARK_WINKBRIGHT, true);
                        break;
                }
                editor.apply();
            }
        });

    }

    /**
     * Checks robots first, by robot_id or by object_type robot with object_id. A robot missing
     * from the local cache falls through to the general check, which builds the element key from
     * ClassResolver or from type/id. Only a cached WinkDevice returns true, which makes
     * loadContent navigate to that device.
     */
    public final boolean handlePushNotification(Bundle extras) {
        Set<String> extraKeys = extras.keySet();
        if (extraKeys.contains("robot_id") ||
                (extraKeys.contains("object_id") && extraKeys.contains("object_type") && "robot".equals(extras.getString("object_type")))) {
            String robotKey = null;
            if (extraKeys.contains("robot_id")) {
                robotKey = extras.getString("robot_id");
            } else {
                robotKey = extras.getString("object_id");
            }
            Robot robot = Robot.retrieve(robotKey);
            // If the Robot is valid, we'll respond appropriately; otherwise fall through to the device check.
            if (robot != null) {
                // The robot handler may open a screen itself and return false, in which case
                // loadContent does no navigation of its own.
                return handleRobotPushNotification(extras, robot);
            }
        }
        String idKey = ClassResolver.getIdKeyFromExtraKeys(extraKeys);
        if ((extraKeys.contains("object_id") && extraKeys.contains("object_type")) || idKey != null) {
            String elementKey;
            if (idKey != null) {
                elementKey = idKey;
            } else {
                elementKey = extras.getString("object_type") + "/" + extras.getString("object_id");
            }
            CacheableApiElement element = CacheableApiElement.retrieve(elementKey);
            if (element != null) {
                if (element instanceof WinkDevice) {
                    return handleDevicePushNotification((WinkDevice) element);
                }
            }
        }

        return false;
    }

    /**
     * The extras are the fragment's arguments, so removing robot_id stops a later loadContent from
     * handling the same push again. A reference of type key opens the referenced device's fragment
     * directly. Otherwise the first condition that observes a cached WinkDevice becomes the
     * navigation target and returns true; with no such condition the robot screen opens and false
     * is returned.
     */
    public final boolean handleRobotPushNotification(Bundle extras, Robot robot) {
        getActivity().getIntent();

        if (extras.keySet().contains("reference_object_type") && "key".equals(extras.getString("reference_object_type"))) {
            extras.remove("robot_id");
            String referenceObjectType = extras.getString("reference_object_type");
            String referenceObjectId = extras.getString("reference_object_id");
            String upc = extras.getString("upc");

            Bundle deviceExtras = new Bundle();

            deviceExtras.putString("object_key", CacheableApiElement.getKey(referenceObjectType, referenceObjectId));

            WinkCoreApplication wca = (WinkCoreApplication)getActivity().getApplication();

            Class fragmentToLaunch = wca.getDeviceFragmentClass(getActivity(), referenceObjectType, upc);

            if (fragmentToLaunch != null) {
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), fragmentToLaunch, deviceExtras);
            }
        } else {
            extras.remove("robot_id");
            // If the robot has a note, open the activity feed
            if (robot.hasNote()) {
                mOpenActivity = true;
            }

            // Present the first observed device of the robot's conditions, if any
            for (Condition condition : robot.causes) {
                if (condition.observed_object_type != null && condition.observed_object_id != null) {
                    CacheableApiElement element = CacheableApiElement.retrieve(condition.observed_object_type + "/" + condition.observed_object_id);
                    if (element instanceof WinkDevice) {
                        return handleDevicePushNotification((WinkDevice) element);
                    }
                }
            }

            Intent robotIntent = new Intent(this.getActivity(), RobotActivity.class);
            robotIntent.putExtra("object_key", robot.getKey());
            startActivity(robotIntent);

        }

        return false;
    }

    /**
     * Sets only the navigation fields; loadContent then navigates through loadNavigationType.
     */
    public final boolean handleDevicePushNotification(WinkDevice element) {
        mNavigationType = element.getType();
        mNavigationKey = element.getKey();
        return true;
    }
}
