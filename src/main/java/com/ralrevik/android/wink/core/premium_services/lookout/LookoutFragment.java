/*
 * Drives the home-alerts service dashboard. On resume it checks for a purchase, then loads the
 * automation service and recent activity from Geppetto, and each callback funnels into refreshUI.
 * refreshUI picks one of three stacked layouts (home, alert activity, take action) and repaints
 * the home header. The network callbacks write the shared fields (mAutomationService,
 * mActivityElements, mHasPurchase, mHasNonSirenSelected, mRecentDismissed), and the refresh
 * methods read them. onCreate must build the two helper views before onViewCreated binds them, and
 * setupMainUI must bind the widgets before any refresh touches them; side-menu callbacks and
 * EventBus events open other screens or trigger refetches.
 */
package com.ralrevik.android.wink.core.premium_services.lookout;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.SideMenuFragment;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.BaseControlScreenFragment;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.ServicePurchase;
import com.ralrevik.android.wink.core.premium_services.SetupSlideContainerFragment;
import com.ralrevik.android.wink.core.premium_services.multiuser.MultiUserManagementFragment;
import com.ralrevik.android.wink.core.push_notifications.events.PushNotificationReceivedEvent;
import com.ralrevik.android.wink.core.surveys.SurveyManager;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class LookoutFragment extends BaseControlScreenFragment implements SideMenuFragment.ManageDevicesListener,
        SideMenuFragment.ServiceActivityFeedListener, SideMenuFragment.MultiUserListener {

    /**
     * Names the screens setVisibleLayout switches between; MODE matches none of its three checks,
     * so passing it hides all three layouts.
     */
    public enum Layout {
        HOME,
        ALERT_ACTIVITY, // Details for when alerts are active
        TAKE_ACTION, // Activity for taking action
        MODE
    }

    /**
     * Set only from a successful Geppetto fetch; while null, refreshUI stays on HOME and the mode
     * and device-management taps do nothing.
     */
    public AutomationService mAutomationService;
    public ImageView mSummaryIcon;
    public TextView mSummaryText;
    public View mBackground;
    public TextView mStatusTitle;
    public TextView mOnText;
    public TextView mOffText;
    public LinearLayout mOnContainer;
    public LinearLayout mOffContainer;
    public ImageView mOnIcon;
    public ImageView mOffIcon;
    /**
     * Passed to LookoutAlertActivityView in onCreate and only ever cleared and refilled, never
     * reassigned, so the instance that view was given stays the current list.
     */
    public List<ActivityElement> mActivityElements = new ArrayList<ActivityElement>();
    /**
     * Refilled from device-list update events received over the EventBus.
     */
    public List<WinkDevice> mDevices = new ArrayList<WinkDevice>();
    public LookoutAlertActivityView mLookoutAlertActivityView;
    public LookoutActionView mLookoutActionView;
    public View mNoActivityContainer;
    public View mAlertLayout;
    public View mActionLayout;
    public PremiumService mPremiumService;
    /**
     * Time of the last successful activity fetch; dismissNotifications sends it in whole seconds
     * and does nothing while it is null.
     */
    public Calendar mLastCheckedTime;
    /**
     * Set once a dismissal succeeds so the summary shows the dismissed message; cleared by the
     * next fetch after it has redrawn.
     */
    public boolean mRecentDismissed;
    public boolean mHasPurchase; // Purchase is a requirement for automation service
    /**
     * True when at least one automation member's type is not "siren"; recomputed on every
     * successful service fetch.
     */
    public boolean mHasNonSirenSelected;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lookout, container, false);
    }

    /**
     * Binds the three stacked layouts. Both helper views must already exist from onCreate, since
     * their setupView is called here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View mainLayout = view.findViewById(R.id.home_layout);
        setupMainUI(mainLayout);

        mAlertLayout = view.findViewById(R.id.alert_layout);
        mLookoutAlertActivityView.setupView(mAlertLayout);

        mActionLayout = view.findViewById(R.id.action_layout);
        mLookoutActionView.setupView(mActionLayout);

        // Paints a first state from whatever data is present before any network result arrives.
        refreshUI();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so they exist before onViewCreated binds them; mPremiumService is read by
        // every home refresh and mode tap.
        mLookoutAlertActivityView = new LookoutAlertActivityView(getContext(), this, mActivityElements);
        mLookoutActionView = new LookoutActionView(getContext(), this);
        mPremiumService = PremiumService.getPremiumServiceById(getContext(), "home_alerts");
        setActionBar();
    }

    /**
     * Refetches everything on each return to the screen. Only a true purchase result loads recent
     * activity and the automation service. The refreshes in between redraw with whatever state is
     * current.
     */
    @Override
    public void onResume() {
        super.onResume();
        MLData.logServiceAction(getContext(), "home_alerts", "dashboard_enter", null);
        SurveyManager.INSTANCE.showSurveyForLocation(getContext(), SurveyManager.SurveyLocation.LOOKOUT);

        ServicePurchase.hasPurchase(getContext(), "home_alerts",
                new Callback<Boolean>() {
                    @Override
                    public void update(Boolean data) {
                        if (data) {
                            mHasPurchase = data;
                            fetchRecentNotifications();
                            Geppetto.getInstance().getAutomationService("home_alerts", new Callback<AutomationService>() {

                                @Override
                                public void update(AutomationService data) {
                                    // Callbacks can arrive after the fragment has left the screen,
                                    // so views are touched only while isPresent.
                                    if (isPresent()) {
                                        if (data != null) {
                                            mAutomationService = data;
                                            // Reset before the scan so a service whose members are
                                            // all sirens, or that has none, ends with false; the
                                            // loop stops at the first non-siren member.
                                            mHasNonSirenSelected = false;
                                            for (Member m : mAutomationService.getMembers()) {
                                                if (!"siren".equals(m.getType())) {
                                                    mHasNonSirenSelected = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // Runs even when data is null, in which case the
                                        // previously loaded service stays in place.
                                        refreshUI();
                                    }
                                }
                            }, new ErrorCallback() {
                                @Override
                                public void error(Response response, Throwable error) {
                                    if (isPresent()) {
                                        refreshUI();
                                        Toast.makeText(getContext(), R.string.failure_general, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        refreshUI();
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void error(Response response, Throwable error) {
                        if (isPresent()) {
                            refreshUI();
                            Toast.makeText(getContext(), R.string.failure_general, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        refreshUI();
        // Asks for the device list; the answer comes back as a ListUpdateEvent handled in
        // onEventMainThread.
        EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
    }

    // Public

    public AutomationService getAutomationService() {
        return mAutomationService;
    }

    /**
     * After the session is opened, refreshUI sees it through hasOpenActionSession and switches to
     * the TAKE_ACTION layout.
     */
    public void beginTakeAction() {
        LookoutActionView.openTakeActionSession(getContext());
        MLData.logServiceAction(getContext(), "home_alerts", "begin_action", null);
        refreshUI();
    }

    public void dismissNotifications() {
        if (mLastCheckedTime != null) {
            // Dismisses activity up to the last fetch, converted to whole seconds by integer
            // division, e.g. 12,345,678 ms becomes 12,345.
            Geppetto.getInstance().dismissActivity("home_alerts", mLastCheckedTime.getTimeInMillis() / 1000, new Callback() {
                @Override
                public void update(Object data) {
                    if (isPresent()) {
                        // Set before the refetch so the refresh that fetch triggers shows the
                        // dismissed summary; the fetch clears the flag right after.
                        mRecentDismissed = true;
                        fetchRecentNotifications();
                    }
                }
            }, new ErrorCallback() {
                @Override
                public void error(Response response, Throwable error) {
                    if (isPresent()) {
                        Toast.makeText(getContext(), R.string.failure_general, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Registers this fragment with the side menu. The multi-user entry is wired only when the
     * signed-in user has the "multi_user" feature flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        mSettingsFragment.setServiceActivityFeedListener(this);
        mSettingsFragment.setManageDevicesListener(this);

        User authUser = User.retrieveAuthUser();
        if (authUser != null && authUser.hasFeatureFlag("multi_user")) {
            mSettingsFragment.setMultiUserListener(this);
        }

        Bundle args = getArguments();
        // Arguments can request the take-action screen directly; the reference comparison works
        // because enum constants are singletons.
        if (args != null && args.get("desired_layout") == Layout.TAKE_ACTION) {
            beginTakeAction();
        }

        // Checked on every start, so the prompt to open notification settings reappears each time
        // while system notifications stay disabled.
        if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            new WinkDialogBuilder(getContext())
                    .setTitle(R.string.lookout_notifications)
                    .setMessage(R.string.lookout_turn_on_notifications)
                    .setPositiveButton(R.string.enable_notifications, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Utils.openPushNotificationSettings(getContext());
                        }
                    })
                    .setNegativeButton(R.string.not_now, null)
                    .show();
        }
    }

    public void onManageDevicesSelected() {
        // Does nothing until the automation service has loaded, because the device selection slide
        // is started with it.
        if (mAutomationService != null) {
            SetupSlideContainerFragment.startWithDeviceSelectionSlide(getActivity(), mAutomationService, false);
        }
    }

    public void onMultiUserSelected() {
        Bundle args = new Bundle();
        args.putInt("extra_entrance_animation", R.anim.slide_in_right);
        GenericFragmentWrapperActivity.startWithFragment(getContext(), MultiUserManagementFragment.class, args, null, false);
    }

    public void onActivityFeedSelected() {
        MLData.logServiceAction(getContext(), "home_alerts", "view_activity", null);
        Bundle args = new Bundle();
        args.putInt("extra_entrance_animation", R.anim.slide_in_right);
        args.putString("navigation_type", "premium_service");
        args.putString("object_type", "home_alerts");

        // The application supplies the feed fragment class for the "premium_service" key, the same
        // value getObjectType returns.
        final WinkCoreApplication app = (WinkCoreApplication) (getActivity().getApplication());
        GenericFragmentWrapperActivity.startWithFragment(getActivity(), app.getActivityElementFragmentClass("premium_service"), args, "Activity Feed", true);
    }

    // Section: UI

    public void refreshUI() {
        if (isPresent()) {
            if (LookoutActionView.hasOpenActionSession(getContext())) {
                mLookoutActionView.refreshUI();
                setVisibleLayout(Layout.TAKE_ACTION);
            } else {
                if (mAutomationService == null || !mAutomationService.enabled || mActivityElements.size() == 0) {
                    setVisibleLayout(Layout.HOME);
                } else {
                    mLookoutAlertActivityView.refreshUI();
                    setVisibleLayout(Layout.ALERT_ACTIVITY);
                }
                refreshHomeUI();
            }
        }
    }

    /**
     * Exactly one of the three containers becomes visible for HOME, ALERT_ACTIVITY or TAKE_ACTION.
     */
    public final void setVisibleLayout(Layout layout) {
        mNoActivityContainer.setVisibility((Layout.HOME == layout) ? View.VISIBLE : View.GONE);
        mAlertLayout.setVisibility((Layout.ALERT_ACTIVITY == layout) ? View.VISIBLE : View.GONE);
        mActionLayout.setVisibility((Layout.TAKE_ACTION == layout) ? View.VISIBLE : View.GONE);
    }

    public final void refreshHomeUI() {

        // Defaults describe the off state: blue gradient and the off title.
        boolean isOn = false;
        int[] colors = new int[]{R.color.lookout_blue, R.color.wink_blue_medium};
        int titleId = R.string.lookout_off;

        // The green on state needs both a purchase and a loaded, enabled service. The summary line
        // is updated only when both a purchase and a service exist; otherwise it keeps its
        // previous text.
        if (mHasPurchase && mAutomationService != null) {
            if (mAutomationService.enabled) {
                isOn = true;
                colors = new int[]{R.color.lookout_green, R.color.lookout_green_light};
                titleId = R.string.lookout_on;
            }
            refreshSummaryUI();
        }

        int colorStart = ContextCompat.getColor(getContext(), colors[0]);
        int colorEnd = ContextCompat.getColor(getContext(), colors[1]);

        int[] colorArray = {colorStart, colorEnd};
        // The gradient runs from colors[0] at the bottom to colors[1] at the top.
        mBackground.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorArray));

        mStatusTitle.setText(titleId);
        // The filled icon marks the active mode and the outline icon marks the other one.
        mOnIcon.setImageDrawable(getContext().getResources().getDrawable(isOn ? R.drawable.alerts_on : R.drawable.alerts_on_outline));
        mOffIcon.setImageDrawable(getContext().getResources().getDrawable(isOn ? R.drawable.alerts_off_outline : R.drawable.alerts_off));
        // The off icon dims to 30% opacity when there are no compatible devices, the same
        // condition under which setupMainUI ignores mode taps.
        mOffIcon.setAlpha(mPremiumService.getCompatibleDeviceFilter().getFilteredDevices().size() > 0 ? 1.0f : 0.3f);
    }

    /**
     * Chooses one summary message and an optional icon. Setup problems come first with a danger
     * icon, checked in order: no compatible devices, then no non-siren member selected, else the
     * select-a-device prompt. Otherwise offline members show a cloud icon and a pluralised count,
     * e.g. 2 offline uses the plural devices string for 2.
     */
    public final void refreshSummaryUI() {
        String summaryText = null;
        int iconRes = 0;
        if (mAutomationService.getMembers().size() == 0 || !mHasNonSirenSelected) {
            iconRes = R.drawable.ic_danger;
            if (mPremiumService.getCompatibleDeviceFilter().getFilteredDevices().size() == 0) {
                summaryText = getString(R.string.no_lookout_devices_found);
            } else if (!mHasNonSirenSelected) {
                summaryText = getString(R.string.no_alerting_devices_selected);
            } else {
                summaryText = getString(R.string.lookout_select_device_to_enable);
            }
        } else {
            int numOffline = mAutomationService.getOfflineMembers().size();
            if (numOffline > 0) {
                iconRes = R.drawable.ic_offline_cloud;
                summaryText = getString(R.string.x_offline, getResources().getQuantityString(R.plurals.x_devices, numOffline, numOffline));
            } else {
                // The dismissed notice takes priority over the idle message; a disabled,
                // undismissed service with all members online sets null, which clears the text.
                if (mRecentDismissed) {
                    summaryText = getString(R.string.lookout_alerts_have_been_dismissed);
                } else if (mAutomationService.enabled) {
                    summaryText = getString(R.string.no_activity_detected);
                }
            }
        }
        mSummaryText.setText(summaryText);
        // An icon id of 0 means no icon was chosen, so the icon view is hidden.
        if (iconRes != 0) {
            mSummaryIcon.setImageResource(iconRes);
            mSummaryIcon.setVisibility(View.VISIBLE);
        } else {
            mSummaryIcon.setVisibility(View.GONE);
        }
    }

    // Section: Data Management

    public final void fetchRecentNotifications() {
        // Fetches recent home_alerts activity. On success the list is replaced in place and the
        // check time is stamped for later dismissals.
        Geppetto.getInstance().fetchActivity("home_alerts", true, 13, new Callback<List<ActivityElement>>() {
            @Override
            public void update(List<ActivityElement> data) {
                if (isPresent()) {
                    // Stamped when the results arrive; dismissNotifications later sends this time
                    // to the server.
                    mLastCheckedTime = Calendar.getInstance();
                    mActivityElements.clear();
                    mActivityElements.addAll(data);
                    refreshUI();
                    // Cleared only after the refresh, so the dismissed message is drawn by this
                    // refresh alone and later refreshes fall back to the normal summary.
                    mRecentDismissed = false;
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                if (isPresent()) {
                    Toast.makeText(getContext(), R.string.failure_general, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Flips enabled and clears activity before the server call, so the screen switches at once. A
     * failure flips it back and redraws. Tapping the mode that is already active skips the call
     * and only refreshes.
     */
    public final void selectMode(final boolean enabled) {
        if (mAutomationService.enabled != enabled) {
            mActivityElements.clear();

            mAutomationService.enabled = enabled;
            // On success the activity is refetched, and that fetch refreshes the UI.
            Geppetto.getInstance().updateEnabled(mAutomationService, new Callback<AutomationService>() {
                @Override
                public void update(AutomationService data) {
                    fetchRecentNotifications();
                }
            }, new ErrorCallback() {
                @Override
                public void error(Response response, Throwable error) {
                    if (isPresent()) {
                        mAutomationService.enabled = !mAutomationService.enabled;
                        refreshUI();

                        // A 400 while the service has no members gets a reminder dialog instead of
                        // the generic toast; a null response falls through to the toast.
                        if (mAutomationService.getMemberCount() == 0 && response != null && response.code() == 400) {
                            new WinkDialogBuilder(getContext())
                                    .setTitle(R.string.reminder)
                                    .setMessage(R.string.no_member_error)
                                    .setPositiveButton(R.string.got_it, new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        }
                                    })
                                    .build()
                                    .show();

                        } else {
                            Toast.makeText(getContext(), R.string.failure_general, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        refreshUI();
    }

    @Override
    public void setActionBar() {
        Utils.setActionBarTitle(getActivity(), getString(R.string.lookout), null, R.color.wink_blue);
    }

    @Override
    public String getObjectType() {
        return "premium_service";
    }

    /**
     * The home layout root itself serves as the gradient background. This method must run before
     * any refresh, since the refresh methods use these views.
     */
    public final void setupMainUI(View layout) {

        mBackground = layout;

        // main layout subviews
        mNoActivityContainer = layout.findViewById(R.id.no_activity_container);
        mStatusTitle = (TextView) layout.findViewById(R.id.status_title);

        // modes
        mOnContainer = (LinearLayout) layout.findViewById(R.id.on_container);
        mOffContainer = (LinearLayout) layout.findViewById(R.id.off_container);

        mOnIcon = (ImageView) layout.findViewById(R.id.on_icon);
        mOffIcon = (ImageView) layout.findViewById(R.id.off_icon);
        mOnText = (TextView) layout.findViewById(R.id.on_text);
        mOffText = (TextView) layout.findViewById(R.id.off_text);

        mOnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode taps are ignored until the service is loaded and at least one compatible
                // device exists.
                if (mAutomationService != null && mPremiumService.getCompatibleDeviceFilter().getFilteredDevices().size() > 0) {
                    selectMode(true);
                }
            }
        });
        mOffContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAutomationService != null && mPremiumService.getCompatibleDeviceFilter().getFilteredDevices().size() > 0) {
                    selectMode(false);
                }
            }
        });

        mSummaryIcon = (ImageView) layout.findViewById(R.id.summary_icon);
        mSummaryText = (TextView) layout.findViewById(R.id.summary_text);

        // A tap opens device selection only when the summary reports a setup problem: no members,
        // any offline member, or only sirens selected.
        layout.findViewById(R.id.summary_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAutomationService != null) {
                    int offlineCount = mAutomationService.getOfflineMembers().size();
                    if (mAutomationService.getMembers().size() == 0 || offlineCount > 0 || !mHasNonSirenSelected) {
                        onManageDevicesSelected();
                    }
                }
            }
        });
        ViewGroup container = (ViewGroup) layout.findViewById(R.id.view_activity_container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActivityFeedSelected();
            }
        });
    }

    /**
     * Only updates matching DEVICE_TYPES are taken; other list updates posted on the bus are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        if (event.isTypes(WinkDevice.DEVICE_TYPES)) {
            mDevices.clear();
            mDevices.addAll(event.getFilteredElements(WinkDevice.DEVICE_TYPES, WinkDevice.class));
            refreshUI();
        }
    }

    /**
     * A home-alert push refetches activity, so the alert layout can appear while the screen is
     * open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushNotificationReceivedEvent event) {
        if (PushNotificationReceivedEvent.Type.LOOKOUT_ALERT == event.getType()) {
            fetchRecentNotifications();
        }
    }
}
