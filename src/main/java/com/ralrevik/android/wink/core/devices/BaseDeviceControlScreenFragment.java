/*
 * Keeps a keyed model of devices, groups, hubs and linked services for a control screen and feeds
 * it from EventBus list and single-object updates. A list update replaces the model through
 * setElements, which keeps elements that are still in a transient cooldown. A single-object update
 * is parked in mCooldownDevices and applied by putElementAfterCooldown once the cooldown since the
 * last user-driven update has passed. A user change goes through onStateChanged, which applies it
 * locally, persists it and calls update; update stamps the cooldown when it finishes. After each
 * change, syncElements re-syncs group state and rebuilds mActiveOrderedKeys, which getElement
 * indexes, from the persisted order in mAllOrderedKeys.
 */
package com.ralrevik.android.wink.core.devices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.events.LightStateChangedEvent;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestRefreshEvent;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.SideMenuFragment;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.provisioning.WebviewAuthFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.bannerview.LinkedServiceReconnectView;
import com.ralrevik.android.wink.core.util.Utils;

import cz.msebera.android.httpclient.client.HttpResponseException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class listens for events regarding Wink devices and displays them in the control screen
 */

public abstract class BaseDeviceControlScreenFragment extends BaseControlScreenFragment implements SideMenuFragment.OnOrderChangedListener, CacheableApiElement.UpdateStateListener, LinkedServiceReconnectView.LinkedServiceReconnectViewListener {

    /**
     * Full persisted display order, which can include keys not currently in mElements; it stays
     * null until setElements loads it, and putElement does nothing while it is null.
     */
    public List<String> mAllOrderedKeys;
    /**
     * Object updates waiting for their cooldown to end, keyed by element key; onResume replaces
     * this map.
     */
    public HashMap<String, WinkDevice> mCooldownDevices = new HashMap<>();
    /**
     * Finish time in milliseconds of the last update() for each key; a key's presence here makes
     * inTransientState report it, and through groups its members, as transient.
     */
    public HashMap<String, Long> mCooldownTimestamps = new HashMap<>();

    public HashMap<String, LinkedService> mLinkedServices = new HashMap<>();
    public HashMap<String, CacheableApiElement> mElements = new HashMap<>();
    public HashMap<String, Hub> mHubs = new HashMap<>();
    /**
     * Keys of mAllOrderedKeys that are present in mElements, in order and without duplicates;
     * adapter positions index into this list.
     */
    public List<String> mActiveOrderedKeys = new ArrayList<>();

    /**
     * Adds "group" to the resolver's types only for object types with group support, so group
     * lists and updates reach this screen.
     */
    public Set<String> getAllTypes() {
        Set<String> allTypes = ClassResolver.getAllTypes(getObjectType());
        if (Group.hasGroupSupport(getObjectType())) {
            allTypes.add("group");
        }
        return allTypes;
    }

    /**
     * Non-group elements always pass; a group passes only when hasMemberTypes is true for this
     * screen's types.
     */
    public boolean filterElement(CacheableApiElement element) {
        Set<String> types = ClassResolver.getAllTypes(getObjectType());
        return !"group".equals(element.getType()) || ((Group) element).hasMemberTypes(types);
    }

    public static final Logger log = LoggerFactory.getLogger(BaseDeviceControlScreenFragment.class);

    /**
     * Cooldown window in milliseconds used by putElementAfterCooldown; subclasses may override it.
     */
    public long getCooldown() {
        return 6000L;
    }

    public void putElementAfterCooldown(final String key) {
        WinkDevice device = mCooldownDevices.get(key);
        // Uses the newest timestamp for this device or any pending group that contains it, so a
        // group change also holds back its members.
        Long cooldownTimestamp = getCooldownTimestamp(device);

        if (!inDebounceOrInProgress(key)) {
            // Shifting the clock back by the cooldown turns the check into "cooldown elapsed since
            // the timestamp"; with timestamp 10000, cooldown 6000 and clock 13000, now is 7000, so
            // the retry is posted 3000 ms later, at clock 16000.
            final Long now = new Date().getTime() - getCooldown();
            if (cooldownTimestamp == null || now >= cooldownTimestamp) {
                if (device != null) {
                    putElement(device);
                }
                // Both entries are cleared even when no device is pending, which ends the
                // transient state for this key in later setElements calls.
                mCooldownDevices.remove(key);
                mCooldownTimestamps.remove(key);
            } else {
                // still under cooldown; wait some more!
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        // The delayed retry does nothing once isPresent is false, so it never
                        // touches a detached fragment.
                        if (isPresent()) {
                            putElementAfterCooldown(key);
                        }
                    }
                }, cooldownTimestamp - now);
            }
        }
    }

    /**
     * Rebuilt from scratch so removed elements and reordered keys are reflected, then handed to
     * the settings fragment when one exists.
     */
    public void generateActiveOrderedKeys() {
        mActiveOrderedKeys = new ArrayList<>();
        for (String key : mAllOrderedKeys) {
            if (mElements.containsKey(key) && !mActiveOrderedKeys.contains(key)) {
                mActiveOrderedKeys.add(key);
            }
        }
        if (mSettingsFragment != null) {
            mSettingsFragment.setElements(mElements, mActiveOrderedKeys);
        }
    }

    /**
     * Hook called by putElement after a displayable element is stored; empty by default.
     */
    public void processElement(CacheableApiElement element) {
    }

    /**
     * Applies one element to the model: new keys go to the front of the order, and elements that
     * should not display are removed instead of stored.
     */
    public void putElement(CacheableApiElement element) {
        if (mAllOrderedKeys != null) {
            if (element.shouldDisplay()) {
                if (!mAllOrderedKeys.contains(element.getKey())) {
                    mAllOrderedKeys.add(0, element.getKey());
                }
                mElements.put(element.getKey(), element);
                processElement(element);
            } else {
                mElements.remove(element.getKey());
            }

            // Only a group the user changed pushes its state down to its members, using the map
            // from getGroupMembersMap.
            if (element instanceof Group && element.userChangedState()) {
                Group group = (Group) element;
                group.syncMemberState(getGroupMembersMap());
            }

            syncElements();
        }

    }

    /**
     * When true, an empty list update opens the engine room instead of showing an empty screen.
     */
    public boolean shouldLoadEngineRoomIfNoDevices() {
        return true;
    }

    public void scrollToDeviceKey(String navigationDeviceKey) {

    }

    public HashMap<String, CacheableApiElement> getGroupMembersMap() {
        return mElements;
    }

    /**
     * Casts every element to WinkDevice and returns only hubs already received into mHubs.
     */
    public HashSet<Hub> getHubs() {
        HashSet<Hub> hubs = new HashSet<Hub>();
        for (CacheableApiElement element : mElements.values()) {
            WinkDevice device = (WinkDevice) element;
            String hubId = device.getHubId();
            String hubKey = CacheableApiElement.getKey("hub", hubId);
            Hub hub = mHubs.get(hubKey);
            if (hub != null) {
                hubs.add(hub);
            }
        }
        return hubs;
    }

    /**
     * Groups re-derive their state from current members before the key list is rebuilt and the
     * view is notified.
     */
    public void syncElements() {
        if (Group.hasGroupSupport(getObjectType())) {
            for (CacheableApiElement element : mElements.values()) {
                if (element instanceof Group) {
                    ((Group) element).syncState(getActivity(), mElements);
                }
            }
        }
        generateActiveOrderedKeys();
        onNotifyDataSetChanged();
    }

    /**
     * Returns null before any keys exist or when the position is past the end.
     */
    public CacheableApiElement getElement(int position) {
        if (mActiveOrderedKeys != null && position < mActiveOrderedKeys.size()) {
            return mElements.get(mActiveOrderedKeys.get(position));
        }

        return null;
    }

    /**
     * Stores the page's key so a later list update can scroll back to it; the position must map to
     * an element.
     */
    public void onViewPageSelected(int position) {
        mNavigationDeviceKey = getElement(position).getKey();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The extra is removed after use so the tip dialog is not shown again for the same
            // intent.
            boolean skipLutronRemote = intent.getBooleanExtra("skipped_lutron_remote", false);
            if (skipLutronRemote) {
                intent.removeExtra("skipped_lutron_remote");
                showSkipLutronRemoteDialog();
            }
        }
    }

    /**
     * The message depends on whether any remote is already stored; only when one exists is there a
     * button that reopens ControlScreenActivity on the remote screen and finishes this activity.
     */
    public final void showSkipLutronRemoteDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(R.string.wink_tip);

        builder.setNeutralButton(R.string.got_it, null);

        List<Remote> remotes = Remote.retrieveDevices();
        if (remotes.size() == 0) {
            builder.setMessage(R.string.connect_lutron_remote_later_tip);
        } else {
            builder.setMessage(R.string.connect_lutron_existing_remote_tip);
            builder.setPositiveButton(R.string.use_existing_remote, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Intent switchToDevices = new Intent(getActivity(), ControlScreenActivity.class);
                    switchToDevices.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    switchToDevices.putExtra("object_type", "remote");
                    startActivity(switchToDevices);
                    getActivity().finish();
                }
            });
        }
        builder.create().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        // Only elements that pass filterElement and shouldDisplay go to the list; the banner flag
        // looks at every filtered element.
        Set<String> allTypes = getAllTypes();

        if (event.isTypes(getAllTypes())) {
            List<CacheableApiElement> elements = new ArrayList<>();
            List<? extends CacheableApiElement> filteredElements = event.getFilteredElements(allTypes);
            boolean hasWifiDeviceWithPotentialError = false;

            for (CacheableApiElement element : filteredElements) {
                if (filterElement(element)) {
                    if (element.shouldDisplay()) {
                        elements.add(element);
                    }
                }

                if (mFeedbackBannerView != null) {
                    WinkDevice device = (WinkDevice) element;
                    // The feedback banner is wanted when any light bulb, or any binary switch that
                    // does not need a hub update, appears in the list.
                    if (element instanceof LightBulb ||
                            (element instanceof BinarySwitch && !device.needsHubUpdate(getActivity()))) {
                        hasWifiDeviceWithPotentialError = true;
                    }
                }
            }
            // On an empty result the current model is left untouched; navigation prefs are
            // cleared, the engine room reloads its content and the side menu opens.
            if (!isKioskMode() && shouldLoadEngineRoomIfNoDevices() && elements.size() == 0) {
                WinkCoreApplication.clearNavigationPrefs(getActivity());
                Fragment fragment = getChildFragmentManager().findFragmentByTag("ENGINE_ROOM");
                if (fragment instanceof EngineRoomFragment) {
                    EngineRoomFragment engineRoomFragment = (EngineRoomFragment) fragment;
                    engineRoomFragment.loadDeviceContent(true);
                }
                ControlScreenActivity activity = (ControlScreenActivity) getActivity();
                activity.getSlidingMenu().showMenu();
            } else {
                setElements(elements);
                if (mNavigationDeviceKey != null) {
                    scrollToDeviceKey(mNavigationDeviceKey);
                }
            }

            if (!isKioskMode() && hasWifiDeviceWithPotentialError && mFeedbackBannerView != null) {
                mFeedbackBannerView.showFeedbackBanner();
            }
        } else if (event.hasType("linked_service")) {
            for (CacheableApiElement element : event.getFilteredElements("linked_service")) {
                mLinkedServices.put(element.getKey(), (LinkedService)element);
            }
            onNotifyDataSetChanged();
        }

        if (event.hasType("hub")) {
            for (CacheableApiElement element : event.getFilteredElements(Hub.class)) {
                mHubs.put(element.getKey(), (Hub)element);
            }
            onNotifyDataSetChanged();
        }
    }

    @Override
    public void refresh() {
        // Requests this screen's types, hubs and linked services separately, and answers come back
        // through the ListUpdateEvent handler.
        EventBus.getDefault().post(new RequestListUpdateEvent(getAllTypes()));
        EventBus.getDefault().post(new RequestListUpdateEvent("hub"));
        EventBus.getDefault().post(new RequestListUpdateEvent("linked_service"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh maps mean any retry still pending finds no device or timestamp, so it clears its
        // key and applies nothing.
        mCooldownDevices = new HashMap<>();
        mCooldownTimestamps = new HashMap<>();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        super.onEventMainThread(event);
        // if it's a device that we care about
        if (getAllTypes().contains(event.getType())) {
            CacheableApiElement element = event.getElement();
            if (filterElement(element)) {
                String key = element.getKey();
                // Each device update goes through the cooldown path; with no recorded timestamp it
                // is applied at once.
                mCooldownDevices.put(key, (WinkDevice) element);
                putElementAfterCooldown(key);
            }
        }

        // if hub
        if ("hub".equals(event.getType())) {
            CacheableApiElement element = event.getElement();
            mHubs.put(element.getKey(), (Hub)element);
            onNotifyDataSetChanged();
        }

        if (event.isType("linked_service")) {
            mLinkedServices.put(event.getElement().getKey(), (LinkedService)event.getElement());
            onNotifyDataSetChanged();
        }

        // Siren and hub screens redraw on every object update, whatever its type.
        if ("siren".equals(getObjectType()) || "hub".equals(getObjectType())) {
            onNotifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mSettingsFragment != null) {
            mSettingsFragment.setOnOrderChangedListener(this);
        }
    }

    /**
     * Both keys must be in the order; the source is removed before inserting at the target's old
     * index, so moving "a" onto "c" in [a,b,c] gives [b,c,a], and moving "c" onto "a" gives
     * [c,a,b].
     */
    public void onDrop(String from, String to) {
        int fromIdx = mAllOrderedKeys.indexOf(from);
        int toIdx = mAllOrderedKeys.indexOf(to);

        String key = mAllOrderedKeys.remove(fromIdx);
        mAllOrderedKeys.add(toIdx, key);

        // The order is saved before the active list is rebuilt, so the next setElements reloads
        // the dropped order.
        CacheableApiElement.persistLocalOrder(getActivity(), getNavigationType(), mAllOrderedKeys, null);
        generateActiveOrderedKeys();

        onNotifyDataSetChanged();
    }

    public final boolean inDebounceOrInProgress(String key) {
        return inState(key, false);
    }

    public final boolean inTransientState(String key) {
        return inState(key, true);
    }

    /**
     * A non-group key ("type/id") counts as in state when any group containing it does; a group
     * key, or a plain key after that check, counts only when includeDebounce is true and it has a
     * cooldown timestamp.
     */
    public final boolean inState(String key, boolean includeDebounce) {
        String[] parts = key.split("/");
        if (!"group".equals(parts[0])) {
            for (CacheableApiElement element : mElements.values()) {
                if (element instanceof Group) {
                    Group group = (Group)element;
                    if (inState(group.getKey(), includeDebounce) && group.hasMember(parts[0], parts[1])) {
                        return true;
                    }
                }
            }

        }

        return includeDebounce && mCooldownTimestamps.containsKey(key);

    }

    @Override
    public void onStateChanged(CacheableApiElement element) {
        // Marking the change as user-made lets putElement push a group's state to its members
        // before the model is saved and sent to the server.
        element.setUserChangedState(true);
        putElement(element);
        element.persist(getActivity());
        update(element.getKey());
    }

    public void setElements(List<? extends CacheableApiElement> elements) {
        // Reloads the saved order each time, so keys saved by onDrop or by earlier list updates
        // are kept.
        mAllOrderedKeys = CacheableApiElement.retrieveLocalOrder(getActivity(), getNavigationType());

        // remove those elements from datamodel -- will put individually back in periodically after cooldown
        for (Iterator<CacheableApiElement> it = mElements.values().iterator(); it.hasNext(); ) {
            CacheableApiElement element = it.next();
            // An element still transient and also present in the new list (by equals) keeps its
            // local copy; every other element is dropped and re-added from the list.
            if (inTransientState(element.getKey()) && elements.contains(element)) {
                continue;
            }
            it.remove();
        }

        for (CacheableApiElement element : elements) {
            // Transient elements from the list are skipped, so a stale server state cannot
            // overwrite a change made within the cooldown.
            if (!inTransientState(element.getKey())) {
                if (!mAllOrderedKeys.contains(element.getKey())) {
                    // New keys go to the front of the order
                    mAllOrderedKeys.add(0, element.getKey());
                }
                mElements.put(element.getKey(), element);
            } else {
                boolean inCooldown = mCooldownTimestamps.containsKey(element.getKey());

                if (log.isDebugEnabled()) {
                    log.debug("setElements: skipping transient: {}, {}{}{}",
                            element.getKey(),
                            inCooldown ? " +cooldown" : "");
                }
            }
        }
        // Saved so that new keys added at the front keep their place after a restart.
        CacheableApiElement.persistLocalOrder(getActivity(), getNavigationType(), mAllOrderedKeys, null);

        syncElements();
    }


    public final void update(final String deviceKey) {
        WinkDevice device = (WinkDevice) mElements.get(deviceKey);
        if (device != null) {
            // Only elements present in mElements are sent; the callback runs after the request
            // ends.
            device.updateState(getActivity(), mElements, new WinkDevice.ResponseHandler() {

                @Override
                public void onFailure(Throwable error, String message) {
                    if (isPresent()) {
                        handleFailure(error, message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Stamping on finish starts the cooldown window, so object updates for this
                    // key, and for members of a group with this key, are held back for
                    // getCooldown() ms.
                    mCooldownTimestamps.put(deviceKey, new Date().getTime());

                    CacheableApiElement newElement = mElements.get(deviceKey);
                    // Posts whatever is in mElements for the key at finish time, which may differ
                    // from the element that was sent.
                    EventBus.getDefault().post(new LightStateChangedEvent(newElement));
                }
            });
        }
    }

    public void handleFailure(Throwable error, String message) {
        // A 403 response also posts a RequestRefreshEvent; the failure is still handed to
        // processFailure.
        if (error instanceof HttpResponseException) {
            HttpResponseException exception = (HttpResponseException) error;
            if (exception.getStatusCode() == 403) {
                EventBus.getDefault().post(new RequestRefreshEvent());
            }
        }
        processFailure(error, message);
    }

    /**
     * Default failure handling is a general toast; subclasses can override it.
     */
    public void processFailure(Throwable error, String message) {
        Utils.showToast(getContext(), R.string.failure_general);
    }

    /**
     * Only keys present in both maps count; for example, a light stamped at 1000 inside a pending
     * group stamped at 4000 yields 4000, the newest.
     */
    public final Long getCooldownTimestamp(CacheableApiElement element) {
        Long most_recent = null;
        if (element != null) {
            for (Map.Entry<String, Long> entry : mCooldownTimestamps.entrySet()) {
                CacheableApiElement device = mCooldownDevices.get(entry.getKey());
                if (device != null && (device.equals(element) ||
                        ("group".equals(device.getType()) && ((Group)device).hasMember(element)))) {
                    if (most_recent == null || entry.getValue() > most_recent) {
                        most_recent = entry.getValue();
                    }
                }
            }
        }
        return most_recent;
    }

    public void reconnectLinkedService(LinkedService linkedService, String url) {
        // Opens web authentication for the service's type; the url argument is not used here.
        WebviewAuthFragment.showWithLinkedServiceType(getActivity(), linkedService.service, null);
    }

    /**
     * Walks the elements in HashMap order and returns the linked service of the first device whose
     * service is known and invalidated, or null.
     */
    public LinkedService getFirstInvalidatedLinkedService() {
        for (CacheableApiElement e : mElements.values()) {
            WinkDevice device = (WinkDevice) e;
            String key = CacheableApiElement.getKey("linked_service", device.getLinkedServiceId());
            LinkedService linkedService = mLinkedServices.get(key);
            if (linkedService != null && linkedService.isInvalidated()) {
                return linkedService;
            }
        }
        return null;
    }

    /**
     * Returns the first element, in HashMap order, whose linked service id equals the argument,
     * with no invalidation check; the argument must not be null.
     */
    public WinkDevice getFirstInvalidatedDevice(String linkedServiceId) {
        for (CacheableApiElement e : mElements.values()) {
            WinkDevice device = (WinkDevice) e;
            if (linkedServiceId.equals(device.getLinkedServiceId())) {
                return device;
            }
        }
        return null;
    }
}
