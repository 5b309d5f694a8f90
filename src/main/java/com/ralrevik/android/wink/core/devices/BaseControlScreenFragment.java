/*
 * Serves as the base for a device control screen, and subclasses supply the object type. On create
 * it reads kiosk mode from the arguments and the partner-demo flag from the signed-in user, then
 * takes the provisioned keys and the tutorial flag from the activity intent to show an onboarding
 * dialog. On start, outside kiosk and partner-demo modes, it finds or installs a SideMenuFragment
 * in the right menu frame and registers it as the drawer-close listener, and onStop unregisters
 * it. Each resume takes one-shot navigation arguments, shows either the feedback banner or the
 * lookout banner, and calls the refresh hook, while each pause persists the navigation type and
 * key.
 */
package com.ralrevik.android.wink.core.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.SideMenuFragment;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.feedback.FeedbackFragment;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;
import com.ralrevik.android.wink.core.ui.bannerview.LookoutBundleBannerView;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.NetworkStatus;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseControlScreenFragment extends BaseFragment {

    public static final Logger log = LoggerFactory.getLogger(BaseControlScreenFragment.class);
    /**
     * Set in onStart to the existing side menu or to a new one, and never set in kiosk or
     * partner-demo mode.
     */
    public SideMenuFragment mSettingsFragment;
    /**
     * Becomes true once showOnboardingIfNeeded has displayed the tutorial in this instance.
     */
    public boolean mIsFirstRun = false;
    /**
     * Filled from the one-shot object_key argument on resume and persisted with the navigation
     * type on pause.
     */
    public String mNavigationDeviceKey = null;
    /**
     * Replaced by the intent's provisioned_keys list when it is present, and handed as a copy to
     * the onboarding dialog.
     */
    public List<String> mProvisionedDeviceKeys = new ArrayList<String>();
    public FeedbackBannerView mFeedbackBannerView;
    /**
     * Cached from the signed-in user in onCreate, and stays false when nobody is signed in.
     */
    public boolean mHasPartnerDemoFlag;
    /**
     * setKiosk can set this, but onCreate overwrites it from the kiosk argument whenever arguments
     * exist, falling back to false.
     */
    public boolean mKiosk;

    public RelativeLayout mControlBar;
    public TextView mControlBarTitle;
    public ColorableImageView mControlBarCancel;
    public ProgressBar mControlProgressBar;

    @Override
    public boolean hasPartnerDemoFlag() {
        return mHasPartnerDemoFlag;
    }

    public boolean isKioskMode() {
        return mKiosk;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mKiosk = args.getBoolean("kiosk", false);
        }

        User user = User.retrieveAuthUser();
        if (null != user) {
            mHasPartnerDemoFlag = user.hasPartnerDemoFlag();
        }

        setHasOptionsMenu(true);
        // Takes the tutorial flag and provisioned keys out of the intent, so later calls on the
        // same intent find them gone.
        showOnboardingIfNeeded();
        setActionBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.device_base_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent objectUpdateEvent) {
        // Only updates from the remote PubNub source re-check the lookout banner, and other
        // sources are ignored here.
        if (APIService.Source.REMOTE_PUBNUB.equals(objectUpdateEvent.getSource())) {
            showLookoutBannerIfNeeded();
        }
    }

    public void onNotifyDataSetChanged() {
        // In kiosk or partner-demo mode onStart never sets the side menu, so nothing is refreshed.
        if (mSettingsFragment != null && isPresent()) {
            mSettingsFragment.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items, including those from device_base_settings, are handed to the activity rather
        // than handled here.
        return getActivity().onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, and the key may be null if no object_key argument has arrived yet.
        WinkCoreApplication.persistNavigationTypeAndKey(getActivity(), getNavigationType(), mNavigationDeviceKey);
        if (mFeedbackBannerView != null) {
            // The banner is removed on pause, and onResume builds a new one if it is still wanted.
            mFeedbackBannerView.remove();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        NetworkStatus.checkNetwork(getActivity());

        //check to see if we've been passed in an object_key
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("object_key")) {
                mNavigationDeviceKey = args.getString("object_key");
                // Removing the key from both the arguments and the activity intent applies it
                // once, so later resumes keep the value already stored in the field.
                args.remove("object_key");
                getActivity().getIntent().removeExtra("object_key");
            }

            // This flag is cleared once read, so it applies only on the first resume that sees it
            // in the arguments.
            if (args.getBoolean("open_activity_key", false)) {
                args.remove("open_activity_key");
                // The application maps the navigation type to an optional fragment class, and with
                // null nothing is launched.
                Class fragmentClass = (((WinkCoreApplication) getActivity().getApplication())).getActivityElementFragmentClass(getNavigationType());
                if (fragmentClass != null) {
                    GenericFragmentWrapperActivity.startWithFragment(getActivity(), fragmentClass);
                }
            }
        }

        // This covers three cases: a new feedback banner outside kiosk mode when the user should
        // see one; otherwise an earlier banner, if any, is hidden; and only when neither applies
        // is the lookout banner checked. In kiosk mode with no earlier banner, for example, the
        // third branch runs.
        if (!isKioskMode() && User.shouldShowFeedbackBanner()) {
            mFeedbackBannerView = new FeedbackBannerView(getActivity());
            mFeedbackBannerView.setDeviceType(getNavigationType());
            mFeedbackBannerView.setOnFeedbackFormListener(new FeedbackBannerView.OnFeedbackFormListener() {
                @Override
                public void onDisplayForm(FeedbackBannerView.FeedbackType type) {
                    User user = User.retrieveAuthUser();
                    // With no signed-in user the form is not opened.
                    if (user != null) {
                        FeedbackFragment fragment = FeedbackFragment.newInstance(user.getEmail(),
                                user.getFirstName() + " " + user.getLastName(),
                                getNavigationType(),
                                type);
                        fragment.setOnFormListener(new FeedbackFragment.OnFormListener() {
                            @Override
                            public void onFormSent() {
                                // Reads the field, so it closes whichever banner is current when
                                // the form is sent.
                                mFeedbackBannerView.closeFeedbackBanner();
                            }
                        });
                        pushFragment(fragment);
                    }
                }
            });
            mFeedbackBannerView.setVisibility(View.VISIBLE);
            mFeedbackBannerView.bringToFront();
        } else if (mFeedbackBannerView != null) {
            mFeedbackBannerView.setVisibility(View.GONE);
        } else {
            showLookoutBannerIfNeeded();
        }

        // Called at the end of every resume, after arguments and banners are handled.
        refresh();
    }

    /**
     * Hook for subclasses to reload their content on each resume, and the default does nothing.
     */
    public void refresh() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Kiosk and partner-demo screens get no side menu.
        if (!isKioskMode() && !hasPartnerDemoFlag()) {
            if (getFragmentManager() != null) {
                Fragment settingsFragment = getFragmentManager().findFragmentById(R.id.menu_frame_right);

                // A side menu already in the frame is reused and reconfigured for this device
                // instead of being replaced.
                if (settingsFragment instanceof SideMenuFragment) {
                    mSettingsFragment = (SideMenuFragment) settingsFragment;
                    mSettingsFragment.configureDevice(getObjectType(), getNavigationType());
                } else {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    mSettingsFragment = SideMenuFragment.newSideMenuFragment(getObjectType(), getNavigationType());
                    FragmentActivity containingActivity = getActivity();
                    // A new side menu is committed only inside a ControlScreenActivity, and
                    // elsewhere mSettingsFragment is assigned but never added.
                    if (containingActivity instanceof ControlScreenActivity) {
                        ((ControlScreenActivity) containingActivity).setSettingsDrawerCloseListener(mSettingsFragment);
                        fragmentTransaction.replace(R.id.menu_frame_right, mSettingsFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same condition as onStart, so the listener set there is cleared on stop.
        if (!isKioskMode() && !hasPartnerDemoFlag()) {
            FragmentActivity containingActivity = getActivity();
            if (containingActivity instanceof ControlScreenActivity) {
                ((ControlScreenActivity) containingActivity).setSettingsDrawerCloseListener(null);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mControlBar = (RelativeLayout) view.findViewById(R.id.control_bar);
        if (mControlBar != null) {
            // The control bar is shown only in kiosk mode, where its cancel button finishes the
            // activity.
            mControlBar.setVisibility(isKioskMode() ? View.VISIBLE : View.GONE);

            if (isKioskMode()) {
                mControlBarTitle = (TextView) mControlBar.findViewById(R.id.control_bar_title);
                mControlBarCancel = (ColorableImageView) mControlBar.findViewById(R.id.control_bar_cancel);
                mControlProgressBar = (ProgressBar) mControlBar.findViewById(R.id.control_bar_progress);
                mControlBarCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        }
    }

    public void setActionBar() {
        // The title comes from the plural string resource mapped to the navigation type.
        int pluralRes = ObjectUtil.getPluralRes(getNavigationType());
        Utils.setActionBarTitle(getActivity(), getString(pluralRes), null, R.color.wink_blue);
    }

    public void setKiosk(boolean kiosk) {
        mKiosk = kiosk;
    }

    public boolean shouldShowTutorial() {
        // Returns false when the fragment is detached or when the intent has no show_tutorial
        // extra.
        return (getActivity() != null && getActivity().getIntent().getBooleanExtra("show_tutorial", false));
    }

    public final void showLookoutBannerIfNeeded() {
        // Only sensor_pod and premium_service screens use the lookout banner.
        if (!"sensor_pod".equals(getNavigationType()) && !"premium_service".equals(getNavigationType())) {
            return;
        }

        ViewGroup rootView = (ViewGroup) getView();
        // The banner is found by its tag, so repeated calls reuse one view instead of stacking new
        // ones.
        SlidingBannerView slidingBannerView = (SlidingBannerView) rootView.findViewWithTag("SlidingBannerView");
        if (slidingBannerView == null) {
            slidingBannerView = new SlidingBannerView(getActivity());
            slidingBannerView.setTag("SlidingBannerView");
            rootView.addView(slidingBannerView);
        }
        // When the helper reports nothing to show, the banner view is hidden but kept for the next
        // check.
        if (!LookoutBundleBannerView.showLookoutResumeBannerIfNeeded(getContext(), slidingBannerView)) {
            slidingBannerView.setVisibility(View.GONE);
        }
    }

    public void showOnboardingIfNeeded() {
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("provisioned_keys")) {
                mProvisionedDeviceKeys = extras.getStringArrayList("provisioned_keys");
                // getExtras returns a copy, so the keys are also removed from the intent itself to
                // use them once.
                extras.remove("provisioned_keys");
                intent.removeExtra("provisioned_keys");
            }
        }

        if (shouldShowTutorial()) {
            mIsFirstRun = true;
            showTutorial();
            // Clearing the flag after showing the tutorial keeps later shouldShowTutorial calls
            // false.
            intent.removeExtra("show_tutorial");
        }
    }

    /**
     * Returns null with no dialog shown when the application has no onboarding class for the type
     * or when instantiation throws.
     */
    public DialogFragment showTutorial() {
        Class tutorialDialogClass = ((WinkCoreApplication) getActivity().getApplication()).getOnboardingDialogClass(getNavigationType());
        DialogFragment dialogFragment = null;

        if (tutorialDialogClass != null) {
            try {
                dialogFragment = (DialogFragment) tutorialDialogClass.newInstance();
                Bundle args = new Bundle();

                // The dialog gets a copy, so later changes to the field do not reach it.
                args.putStringArrayList("provisioned_keys", new ArrayList<String>(mProvisionedDeviceKeys));
                dialogFragment.setArguments(args);
                // The child fragment manager ties the dialog to this fragment's lifecycle.
                dialogFragment.show(getChildFragmentManager(), "onboard");
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return dialogFragment;
    }

    /**
     * Defaults to the object type, and subclasses can override it to navigate under a different
     * type.
     */
    public String getNavigationType() {
        return getObjectType();
    }

    /**
     * @return the object type of the controlled device
     */
    public abstract String getObjectType();

}
