/*
 * Shows the user's remotes in a pager and picks a view class for each remote based on whether it
 * is a Lutron Zigbee remote. Once the first full list refresh arrives, it asks for the robot list.
 * It then stores, for each remote that has triggers, the robots that match it, and redraws the
 * pages. Robot changes trigger another robot list request. It also watches the activity's back
 * stack so that paging and the pager indicator come back, and the data refreshes, once every
 * pushed fragment has been popped.
 */
package com.ralrevik.android.wink.core.devices.remote;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.Sets;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.remote.ui.RemoteView;
import com.ralrevik.android.wink.core.devices.remote.ui.ZigbeeRemoteView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDevicePagerFragment extends BaseDevicePagerFragment
        implements FragmentManager.OnBackStackChangedListener {
    public static final Logger log = LoggerFactory.getLogger(RemoteDevicePagerFragment.class);

    /**
     * Maps an element key to the robots filtered for that remote. It stays null until the first
     * robot list arrives, which is why configureView checks for null.
     */
    public HashMap<String, Robot[]> mRobots;
    public List<WinkDevice> mLutronDevices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before the adapter loads its elements, so every plain RemoteView is configured
        // with this list.
        mLutronDevices = WinkDevice.retrieveLutronProducts();
        if (mPagerAdapter != null) {
            mPagerAdapter.loadAllElements();
        }

        // Registers with the activity's fragment manager so onBackStackChanged runs when pushed
        // fragments are popped.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public String getObjectType() {
        return "remote";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(ObjectUpdateEvent event) {
        super.onEventMainThread(event);

        // A single robot change can change which robots trigger a remote, so the whole robot list
        // is fetched again.
        if ( "robot".equals(event.getType()) ) {
            // force a robots update refresh
            EventBus.getDefault().post(new RequestListUpdateEvent("robot"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(ListUpdateEvent event) {
        super.onEventMainThread(event);

        // Only an event whose types equal getAllTypes() counts as the initial refresh, and only
        // that event starts the first robot request.
        if (getAllTypes().equals(event.getTypes())) {
            // This is the initial refresh, now request the robots
            EventBus.getDefault().post(new RequestListUpdateEvent("robot"));
        }
        else if (event.isTypes(Sets.newHashSet("robot"))) {
            // Rebuilt from scratch so that remotes whose trigger robots went away lose their
            // entries.
            mRobots = new HashMap<>();
            for (CacheableApiElement element : mElements.values()) {
                if (element.hasTriggers()) {
                    mRobots.put(element.getKey(), element.filterTriggerRobots((List)event.getElements()) );
                }
            }
            onNotifyDataSetChanged();
        }
    }

    @Override
    public DialogFragment showTutorial() {
        // Shows the tutorial only when at least one newly provisioned key resolves to a Lutron
        // Zigbee remote. Otherwise it returns null.
        if (mProvisionedDeviceKeys != null) {
            for (String key : mProvisionedDeviceKeys) {
                WinkDevice d = WinkDevice.retrieve(key);
                if (d instanceof Remote) {
                    Remote remote = (Remote) d;
                    if (remote != null && remote.isLutronZigbeeRemote()) {
                        return super.showTutorial();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onBackStackChanged() {
        // Reacts only when the back stack is completely empty, meaning a pushed detail fragment
        // has closed and normal paging should resume.
        if (isPresent() && getActivity().getSupportFragmentManager() != null &&
                getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setPagerIndicatorVisible(true);
            setPagingEnabled(true);
            refresh();
        }
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        ViewGroup rv;
        // The cast relies on every element on this pager having the object type "remote".
        Remote remote = (Remote) element;
        // The view class chosen here must match the cast in configureView.
        if (remote.isLutronZigbeeRemote()) {
            rv = new ZigbeeRemoteView(getActivity());
        } else {
            rv = new RemoteView(getActivity());
        }

        return rv;
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement element) {
        super.configureView(view, element);
        Remote remote = (Remote) element;
        if (remote.isLutronZigbeeRemote()) {
            // Robots stay null when no robot list has arrived yet or when this remote had no
            // triggers.
            Robot[] robots = null;
            if (mRobots != null) {
                robots = mRobots.get(element.getKey());
            }
            ((ZigbeeRemoteView) view).configure(remote, robots, this, isKioskMode());
        } else {
            ((RemoteView) view).configure(remote, mLutronDevices, isKioskMode());
        }
    }
}
