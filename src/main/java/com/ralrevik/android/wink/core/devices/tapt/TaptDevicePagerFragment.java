/*
 * Pages through Gang elements that are not energy gateways, drawing each one as a TaptView that is
 * given the robots and switch stored under its gang id. refreshDevicesAndRobots rebuilds the
 * per-gang maps of robots, switches and buttons from the cached lists and then reloads the pager
 * adapter; it runs on every resume and after the selection fragment finishes. Picking a button on
 * a TaptView pushes a TaptLightsSelectionFragment seeded with that gang's buttons and robots, and
 * mGangSelectionListener pops it again on back or done. On first run the fragment starts
 * ProvisioningActivity instead; the saved mIsShowingConfigSetup flag turns the next resume into
 * the base tutorial.
 */
package com.ralrevik.android.wink.core.devices.tapt;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.tapt.ui.TaptView;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment to display all the Tapt devices.
 */
public class TaptDevicePagerFragment extends BaseDevicePagerFragment {

    /**
     * Maps a gang id to the non-relay buttons that carry that gang id; refreshDevicesAndRobots
     * rebuilds it and the selection fragment receives one entry of it.
     */
    public HashMap<String, List<Button>> mButtonsHash = new HashMap<String,  List<com.ralrevik.android.wink.api.Button>>();
    /**
     * Maps a gang id to a single non-relay switch; when two switches share a gang id, the later
     * one in the retrieved list wins.
     */
    public HashMap<String, BinarySwitch> mSwitchesHash = new HashMap<String, BinarySwitch>();
    /**
     * Maps a gang id to the robots whose cause button belongs to that gang; filled by
     * retrieveRobots.
     */
    public HashMap<String, List<Robot>> mRobotHash = new HashMap<String, List<Robot>>();

    /**
     * Set when ProvisioningActivity is started so that the resume after returning shows the
     * tutorial; it is written to and read from saved state so it survives recreation.
     */
    public boolean mIsShowingConfigSetup = false;

    /**
     * Holds the last dialog returned by the base showTutorial, so that a repeat call dismisses it
     * before showing another.
     */
    public DialogFragment mTaptOnboardingDialog;

    @Override
    public void configureView(ViewGroup view, CacheableApiElement elt) {
        super.configureView(view, elt);

        // With a null element only the base configuration runs.
        if(elt != null) {
            // The cast holds because createDeviceView builds every page as a TaptView.
            TaptView taptView = (TaptView)view;

        	// Adding robots correlating to this tapt
            taptView.setTapt((Gang)elt, mRobotHash.get(elt.getId()), mSwitchesHash.get(elt.getId()));
            taptView.setListener(mGangSelectionListener);
        }
    }
    
	@Override
	public String getObjectType() {
		return "gang";
	}

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
    	return (ViewGroup) new TaptView(getActivity());
    }

    /**
     * Returns true only for a Gang that is not an energy gateway and that the base filter also
     * accepts; because of short-circuiting, the base filter only sees such gangs.
     */
    @Override
    public boolean filterElement(CacheableApiElement element)
    {
        // If this pertains to Energy Gateway don't return it
        if(element instanceof Gang && !((Gang) element).isEnergyGateway() && super.filterElement(element))
        {
            return true;
        }

        return false;
    }

	@Override
	public int getLayoutRes() {
		return R.layout.relay_pager_fragment;
	}

	/**
	 * Uses the first newly provisioned device key if there is one, otherwise the stored navigation
	 * key, and launches nothing when the fragment is gone or no key exists.
	 */
	public final void launchConfigurationOnboarding(){
        // Launch config onboarding activity.
        String key = null;
        if (mProvisionedDeviceKeys != null && mProvisionedDeviceKeys.size() > 0) {
            key = mProvisionedDeviceKeys.get(0);
        } else {
            key = WinkCoreApplication.retrieveNavigationKey(getActivity());
        }

        // Check if we are still present.
        if (isPresent() && key != null) {
            // The flag is set before the activity starts so that onResume on return takes the
            // tutorial path.
            mIsShowingConfigSetup = true;
            Intent intent = new Intent(getActivity(), ProvisioningActivity.class);
            intent.putExtra("upc", Product.TAPT_UPCS[0]);
            intent.putExtra("configuration_device_key", key);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on every resume because provisioning or the selection fragment may have
        // changed robots or devices.
        refreshDevicesAndRobots();

        if (mIsShowingConfigSetup){
            // Clearing mIsFirstRun sends showTutorial to its else branch, which clears the flag
            // and shows the base tutorial instead of relaunching provisioning.
            mIsFirstRun = false;
            showTutorial();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_is_showing_config_setup", mIsShowingConfigSetup);
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The containsKey check keeps the current value when the bundle lacks the key.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_is_showing_config_setup")) {
            mIsShowingConfigSetup = savedInstanceState.getBoolean("extra_is_showing_config_setup", mIsShowingConfigSetup);
        }
    }

    /**
     * Callbacks from TaptLightsSelectionFragment back to this pager.
     */
    public interface SwitchSelectionListener{
        public void onButtonSelected(Gang tapt);
        public void onBack(String tag);
        public void onDone();
    }

    public void refreshDevicesAndRobots() {
        // Adding switches into its own structure that correlate to the associated Tapt
        retrieveRobots();
        for (BinarySwitch axelerator : BinarySwitch.retrieveList()) {

            if (!axelerator.isRelay() && axelerator.getGangId() != null) {
                mSwitchesHash.put(axelerator.getGangId(), axelerator);
            }
        }

        // Adding buttons into its own structure that correlate to the associated Tapt
        // A tapt can house multiple buttons
        mButtonsHash.clear();
        // The list for a gang is created at its first button and appended to afterwards; for
        // example, buttons b1 and b2 with gang id "7" give "7" → [b1, b2].
        for (Button button : Button.retrieveList()) {
            if (!button.isRelay() && button.getGangId() != null) {
                List<Button> buttons = new ArrayList<>();
                if (mButtonsHash.containsKey(button.getGangId())) {
                    buttons = mButtonsHash.get(button.getGangId());
                }
                buttons.add(button);
                mButtonsHash.put(button.getGangId(), buttons);
            }
        }

        // The adapter is null until the pager is set up; once it exists, reloading it makes
        // configureView run again with the new maps.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
            mPagerAdapter.loadAllElements();
        }
    }


    /**
     * Keeps robots of the "tapt" automation type whose cause type is "button" and whose mode is
     * "tapt", looks up the cause device under the key "button/" plus the cause id (e.g.
     * "button/12"), and groups each robot under that button's gang id; robots whose button is not
     * cached are dropped.
     */
    public final void retrieveRobots() {
        mRobotHash.clear();
        for (Robot robot : Robot.retrieveAllByAutomationTypes(Collections.singletonList("tapt"))) {
            if ("button".equals(robot.getCauseType())) {
                if ("tapt".equals(robot.automation_mode)) {
                    List<Robot> robots = new ArrayList<Robot>();
                    WinkDevice button = (Button) WinkDevice.retrieve(robot.getCauseType() + "/" + robot.getCauseId());
                    if (button != null) {
                        if (mRobotHash.containsKey(button.getGangId())) {
                            robots = mRobotHash.get(button.getGangId());
                        }
                        robots.add(robot);
                        mRobotHash.put(button.getGangId(), robots);
                    }
                }
            }
        }
    }

    public SwitchSelectionListener mGangSelectionListener = new SwitchSelectionListener() {
        @Override
        public void onButtonSelected(Gang tapt) {
            // A new fragment is built for each selection, given the buttons and robots for the
            // chosen gang, and shares this listener for back and done.
            TaptLightsSelectionFragment f = new TaptLightsSelectionFragment();
            f.setTapt(tapt, mButtonsHash.get(tapt.getId()));
            f.setRobots(mRobotHash.get(tapt.getId()));
            f.setListener(mGangSelectionListener);
            pushFragment(f);
        }

        @Override
        public void onBack(String tag) {
            // Back restores the pager indicator and paging and pops the fragment without
            // refreshing, since nothing was saved.
            setPagerIndicatorVisible(true);
            setPagingEnabled(true);
            popFragment();
        }

        @Override
        public void onDone() {
            // Done pops first, then refreshes so the pages show the robots that were just saved.
            popFragment();
            setPagerIndicatorVisible(true);
            setPagingEnabled(true);
            refreshDevicesAndRobots();
        }
    };


    @Override
    public DialogFragment showTutorial(){
       // On first run this launches provisioning and returns whatever dialog is already held
       // (possibly null); otherwise it clears the config flag, dismisses any previous dialog and
       // shows the base tutorial.
       if (mIsFirstRun){
            launchConfigurationOnboarding();
        } else {
            mIsShowingConfigSetup = false;
            if (mTaptOnboardingDialog != null){
                mTaptOnboardingDialog.dismiss();
            }
            mTaptOnboardingDialog = super.showTutorial();
        }
        return mTaptOnboardingDialog;
    }

}
