/*
 * Lists each device that has triggers as a section, with one checkbox row per trigger showing
 * which shortcut robot, if any, is attached to it. Data arrives in two EventBus steps. onResume
 * requests the device list; the first device list fills mDevices and mDeviceKeys, builds the
 * adapter and then requests robots. The robot list, merged with the queued robots, is split per
 * device into mRobots. Row clicks assign the current scene to a trigger or remove it, reporting
 * through the listener. setScene and setQueuedRobots must be called before robots arrive, because
 * both are read then without a null check.
 */
package com.ralrevik.android.wink.core.engine.shortcut;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.collect.Sets;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.BaseAutomationFragment;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.resources.TriggerResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutTriggerFragment extends BaseAutomationFragment {

    public static final Logger log = LoggerFactory.getLogger(ShortcutTriggerFragment.class);

    /**
     * Robots supplied by the host; they are merged into every fetched robot list before filtering,
     * so they also appear as trigger rows.
     */
    public List<Robot> mQueuedRobots;
    /**
     * The scene being edited. Robots are compared against it to decide checked state and click
     * behaviour.
     */
    public Scene mScene;
    /**
     * getRowView indexes each array by trigger position, so it is expected to hold one slot per
     * trigger; a null slot means no robot is on that trigger.
     */
    public HashMap<String, Robot[]> mRobots; // Map from device key to its trigger robots
    public HashMap<String, CacheableApiElement> mDevices; // Hashmap of devices that we are iterating through.
    /**
     * Fixes the section order. It stays null until the first device list arrives, and that null
     * check keeps later device lists from rebuilding the sections.
     */
    public List<String> mDeviceKeys;
    /**
     * Copied from the scene in setScene; together with a Lutron Zigbee remote it disables that
     * device's rows.
     */
    public boolean mHasRestrictedActions;

    /**
     * Sections cast mListener to EditSceneFragment before calling it, so the listener set here
     * must be one.
     */
    public interface ShortcutTriggerListener {
        void queueRobot(Robot robot);

        void dequeueRobot(Robot robot);
    }
    public ShortcutTriggerListener mListener;

    /**
     * Left empty; the adapter is built in setupAdapter once the device list is known.
     */
    @Override
    public void createAdapter() {

    }

    /**
     * Builds one TriggerButtonSection per device key, in list order. mDeviceKeys must be non-null,
     * which holds only when this is called from setupAdapter.
     */
    @Override
    public void createSections() {
        for (String key : mDeviceKeys) {
            TriggerButtonSection section = new TriggerButtonSection(getActivity());
            section.setKey(key);
            addSection(section);
        }
    }

    /**
     * Updates from any source other than LOCAL_PUBNUB replace the stored element, so the next
     * section refresh reads its newest triggers. They are ignored before the first device list,
     * and they never add a key to mDeviceKeys, so a new device gets no section.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ObjectUpdateEvent event) {
        if (!APIService.Source.LOCAL_PUBNUB.equals(event.getSource())) {
            CacheableApiElement element = event.getElement();
            if (element.hasTriggers() && mDevices != null) {
                mDevices.put(element.getKey(), element);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActionBar.setTitle(getString(R.string.shortcut_triggers));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                // Cancel only pops this fragment; queued changes are left for the host.
                popFragment();
            }

            @Override
            public void onDone() {

            }

            @Override
            public void onEdit() {

            }
        });
        // Requested on every resume, but the list handler builds the sections only the first time.
        EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
    }

    public void setQueuedRobots(List<Robot> queuedRobots) {
        mQueuedRobots = queuedRobots;
    }

    public void setScene(Scene scene) {
        mScene = scene;
        // scene must be non-null here.
        mHasRestrictedActions = scene.hasRestrictedActions();
    }

    public void setShortcutTriggerListener(ShortcutTriggerListener shortcutTriggerListener) {
        mListener = shortcutTriggerListener;
    }

    /**
     * Sections are created before the adapter is attached to the list view. If no device has
     * triggers there are zero sections, and it throws after logging this fragment's class to
     * Crashlytics.
     */
    public final void setupAdapter() {
        log.debug("setupAdapter");
        mAdapter = new SectionalAdapter(mListView);
        createSections();
        if (mAdapter.getSectionCount() == 0) {
            if (FirebaseCrashlytics.getInstance() != null) {
                FirebaseCrashlytics.getInstance().log("fragment = " + ShortcutTriggerFragment.class.getName());
            }
            throw new IllegalStateException("section count is 0");
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setOnItemLongClickListener(mAdapter);
        mAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        mAdapter.onAdapterAttached();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ListUpdateEvent event) {
        // Handles two phases: the device list builds the sections, then the robot list fills
        // mRobots.
        if(event.isTypes(WinkDevice.DEVICE_TYPES)) {
            if (mDeviceKeys == null) {
                mDeviceKeys = new ArrayList<String>();
                mDevices = new HashMap<String, CacheableApiElement>();
                for (CacheableApiElement element : event.getElements()) {
                    if (element.hasTriggers()) {
                        mDevices.put(element.getKey(), element);
                        mDeviceKeys.add(element.getKey());
                    }
                }
                setupAdapter();
                // Robots are requested only after the sections exist, because the robot branch
                // iterates mDeviceKeys.
                EventBus.getDefault().post(new RequestListUpdateEvent("robot"));
            }
        }
        else if(event.isTypes(Sets.newHashSet("robot"))) {
            // Populate the trigger robots of each device.
            mRobots = new HashMap<String, Robot[]>();
            // Each device filters its own fresh copy of the fetched robots plus the queued robots.
            for (String key : mDeviceKeys) {
                CacheableApiElement element = mDevices.get(key);
                ArrayList robots = new ArrayList();
                robots.addAll(event.getElements());
                robots.addAll(mQueuedRobots);

                Robot[] rs;
                rs = element.filterTriggerRobots(robots);
                mRobots.put(key, rs);
            }
            // Refreshing after mRobots is set lets getRowCount return non-zero row counts.
            notifyDataSetChanged();
        }
    }

    /**
     * Lays out one device's triggers as an optional explanation row followed by one row per
     * trigger.
     */
    public class TriggerButtonSection extends Section {

        public String mElementKey;

        /**
         * Both stay -1 until getRowCount has computed the layout.
         */
        public int mFirstCauseRow = -1;
        public int mExplanationRow = -1;

        public TriggerButtonSection(Context context) {
            super(context);
        }

        public List<Condition> mCauses;

        /**
         * Reloads mCauses from the current element before the base refresh, so changes stored by
         * ObjectUpdateEvent show up. setKey calls this, so mCauses is set as soon as the key is.
         */
        @Override
        public void notifyDataSetChanged() {
            mCauses = mDevices.get(mElementKey).getTriggers();
            super.notifyDataSetChanged();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"IconTextDetailListViewItem-Vert", "IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            // Only the explanation row uses the horizontal layout.
            if (position == mExplanationRow) {
                return "IconTextDetailListViewItem-Horiz";
            }
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            String header = mDevices.get(mElementKey).getName();
            return mFactory.getHeaderListViewItem(convertView, header);
        }

        @Override
        public int getRowCount() {
            // Indices are recomputed on every call. Example: restricted with 3 triggers gives
            // explanation row 0, first cause 1, count 4; unrestricted gives first cause 0, count
            // 3. Before robots load the count is 0.
            mExplanationRow = -1;
            mFirstCauseRow = -1;
            if (mRobots != null) {
                int idx = 0;
                if (isRestricted()) {
                    mExplanationRow = 0;
                    idx += 1;
                }
                mFirstCauseRow = idx;
                idx += mCauses.size();
                return idx;
            }
            else {
                return 0;
            }
        }

        public final boolean isRestricted() {
            CacheableApiElement element = mDevices.get(mElementKey);
            // True only when the scene has restricted actions and this device is a Lutron Zigbee
            // remote.
            return mHasRestrictedActions && element instanceof Remote && ((Remote)element).isLutronZigbeeRemote();
        }

        @Override
        public boolean isRowEnabled(int position) {
            // A restricted section disables every row, the explanation row included.
            return !isRestricted();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {

            if (position == mExplanationRow) {
                IconTextDetailListViewItem explanationItem = mFactory.getTextListViewItem(convertView, R.string.disabled_for_safety_explanation);
                explanationItem.setBackground(R.color.transparent);
                explanationItem.setTitleColor(getContext().getResources().getColor(R.color.wink_light_slate));
                explanationItem.hideBottomLine(true);
                return explanationItem;
            }

            // Converts a list position to a trigger index; for example, restricted position 2
            // becomes trigger 1.
            int idx = position - mFirstCauseRow;

            Robot robot = mRobots.get(mElementKey)[idx];
            CacheableApiElement element = mDevices.get(mElementKey);

            String label = null;
            String subtitle;
            int color;
            int icon = 0;
            boolean checked = false;

            // Selects the assigned or unassigned icon variant.
            boolean assigned = robot != null;

            // Only "remote" and "hub" get a label and icon; other types keep a null label and icon
            // 0.
            if ("remote".equals(element.getType())) {
                // Button numbers are 1-based, so idx 0 is shown as button 1.
                label = String.format(getString(R.string.smart_button_format), idx+1);
                icon = TriggerResources.getSmallRemoteIconRes(idx, assigned);
            }
            else if ("hub".equals(element.getType())) {
                // A hub has two buttons: idx 0 is the top one and any other index is the bottom
                // one.
                label = getString(idx == 0 ? R.string.top_smart_button : R.string.bottom_smart_button);
                icon = TriggerResources.getSmallRelayIconRes(idx, assigned);
            }

            if (robot == null) {
                subtitle = getString(R.string.no_shortcut_assigned);
                color = R.color.wink_light_slate;
            }
            else {
                subtitle = robot.getSceneName();
                if (subtitle == null) {
                    // Falls back to the edited scene's name when the robot reports none.
                    subtitle = mScene.getName();
                }
                color = R.color.wink_blue;
                CacheableApiElement causeElement = element.getTriggerElement(idx);
                String causeObservedField = element.getTriggerObservedField(idx);
                // Checked only when the robot watches this exact trigger (same cause device and
                // observed field) and targets this scene or no scene.
                if (robot.hasCauseDevice(causeElement) && robot.getCauseObservedField().equals(causeObservedField) &&
                        (robot.hasScene(mScene) || robot.hasNoScene())) {
                    checked = true;
                }

            }
            CheckBoxListViewItem cbItem = mFactory.getCheckBoxListViewItem(convertView, label);

            cbItem.setSubtitle(subtitle);
            cbItem.setSubtitleColorRes(color);

            cbItem.setIcon(icon);

            cbItem.setChecked(checked);
            // Keeps the section's own checked state in step, keyed by trigger index.
            setItemChecked(idx, checked);

            cbItem.setCheckboxEnabled(!isRestricted());

            return cbItem;
        }

        /**
         * Reuses the robot on this trigger or creates one for it. Its effects are replaced by a
         * single effect for this scene and its name is set to the scene name. The robot is stored
         * back in the slot and queued through the listener, not saved here.
         */
        public final void assignSceneToRobot(final int idx) {
            final CacheableApiElement element = mDevices.get(mElementKey);
            final Robot previous = mRobots.get(mElementKey)[idx];
            Robot robot = previous;
            if (robot == null) {
                robot = element.createTriggerRobot(idx);
            }
            Robot[] robots = mRobots.get(mElementKey);
            Effect effect = new Effect();
            effect.scene_id = mScene.getId();
            robot.effects = new Effect[] { effect };
            robot.name = mScene.getName();
            robots[idx] = robot;
            mRobots.put(mElementKey, robots);
            ((EditSceneFragment) mListener).queueRobot(robot);
            notifyDataSetChanged();
        }

        @Override
        public void onItemClick(boolean isHeader, final int idx) {
            Robot robot = mRobots.get(mElementKey)[idx];
            Robot[] robots = mRobots.get(mElementKey);
            if (robot == null) {
                assignSceneToRobot(idx);
            }
            else if (robot.hasScene(mScene) || robot.hasNoScene()){
                // Assigned to this scene or to no scene. Delete the robot.
                if(robot.getId() != null) {
                    // Only robots that have an id are deleted on the server, with progress shown
                    // in the action bar. Local removal below happens at once, whatever the
                    // request's outcome.
                    robot.delete(getActivity(), new CacheableApiElement.DeleteResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            mActionBar.showProgress(true);
                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            Utils.showToast(TriggerButtonSection.this.getContext(), R.string.failure_general, false);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            mActionBar.showProgress(false);
                        }
                    });
                }
                ((EditSceneFragment)mListener).dequeueRobot(robot);
                // Clearing the slot makes the row show "no shortcut assigned".
                robots[idx] = null;
                mRobots.put(mElementKey, robots);
                notifyDataSetChanged();
            }
            else {
                // The trigger already runs a different scene, so it is replaced only after the
                // user confirms.
                WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
                builder.setTitle(R.string.assign_different_shortcut_to_button);
                builder.setMessage(R.string.different_shortcut_warning_message);
                builder.setPositiveButton(R.string.replace_shortcut, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        assignSceneToRobot(idx);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        }

        /**
         * Must be called before the section is shown, since every row and header looks up mDevices
         * by this key.
         */
        public void setKey(String key) {
            this.mElementKey = key;
            notifyDataSetChanged();
        }
    }
}
