/*
 * Lets the user pick what an automation should trigger: a device or group effect, a push or email
 * notification row (robot screens only), or one of the user's robots. loadContent posts list
 * requests on the EventBus, and the replies arrive in onEventMainThread. That method drops used,
 * hidden, wrong-type or non-remote items, stores the rest in mDevices and mRobots, names excluded
 * products in the explanation section, and refreshes the list. DeviceSection and
 * RobotEffectSection draw these lists and report taps through EffectDeviceSelectionListener. The
 * type and in-use setters should be called before list replies arrive, since filtering reads them
 * then.
 */
package com.ralrevik.android.wink.core.engine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.WebviewAuthFragment;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EffectDeviceSelectionFragment extends BaseAutomationFragment {
    public final static Logger log = LoggerFactory.getLogger(EffectDeviceSelectionFragment.class);

    public static interface EffectDeviceSelectionListener {
        void onCancel();

        void onObjectSelected(ObjectWithState object);

        void onNotificationSelected(String notificationType);
    }

    /**
     * DeviceSection taps call this without a null check, so it must be set before rows can be
     * tapped.
     */
    public EffectDeviceSelectionListener mSelectionListener;
    public List<WinkDevice> mDevices = new ArrayList<WinkDevice>();
    public List<Robot> mRobots = new ArrayList<Robot>();

    /**
     * Used both to request device and group lists and to recognise their replies. It is built in
     * onCreate.
     */
    public HashSet<String> mDevicesAndGroups;
    /**
     * When null, the manufacturer and navigation type filter is skipped entirely.
     */
    public String mObjectType;
    public String mNavigationType;

    /**
     * Entries already in the automation. Their members are hidden from both lists, and their types
     * show which notification effects exist.
     */
    public List<ObjectUtil> mObjectUtilList = new ArrayList<ObjectUtil>();

    /**
     * These flags are only ever set to true, in setObjectUtilList, and never reset.
     */
    public boolean mHasNotificationEffect;
    public boolean mHasEmailEffect;

    public ExplanationSection mExplanationSection;

    public EffectDeviceSelectionFragment() {
    }

    /*****
     * Section list customizations **************/

    @Override
    public void createSections() {
        // Section order is devices (with any notification rows first), then robots, then the
        // explanation.
        addSection(new DeviceSection(getActivity()));
        addSection(new RobotEffectSection(getActivity()));
        mExplanationSection = new ExplanationSection(getActivity());
        addSection(mExplanationSection);
    }

    /*******
     * EffectDeviceSelectionFragment content loading *****************/

    @Override
    public void loadContent() {
        // super sets the colour and a back handler. That handler is replaced below, so back calls
        // mSelectionListener.onCancel instead of onBack.
        super.loadContent();

        // Request the lists
        EventBus.getDefault().post(new RequestListUpdateEvent(mDevicesAndGroups));
        EventBus.getDefault().post(new RequestListUpdateEvent("robot"));

        mActionBar.setTitle(getString(R.string.make_this_happen));

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onDone() {

            }

            @Override
            public void onCancel() {
                if (mSelectionListener != null) {
                    mSelectionListener.onCancel();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copied so that adding "group" leaves the shared DEVICE_TYPES set untouched.
        mDevicesAndGroups = new HashSet<String>(WinkDevice.DEVICE_TYPES);
        mDevicesAndGroups.add("group");
    }

    /**
     * A linear scan comparing keys; entries without a member are skipped. It runs once for every
     * candidate device and robot.
     */
    public final boolean elementIsAlreadyUsed(CacheableApiElement element) {
        // Don't show an item if it is currently used
        for (ObjectUtil ou : mObjectUtilList) {
            if (ou.member != null) {
                if (ou.member.getKey().equals(element.getKey())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ListUpdateEvent listUpdateEvent) {
        // The device and group reply is tested first, so a reply matching that type set never
        // reaches the robot branch.
        if (listUpdateEvent.isTypes(mDevicesAndGroups)) {
            mDevices = new ArrayList<WinkDevice>();


            HashSet<String> excludedDevices = new HashSet<String>();
            // Keyed by element key, so ordered keys can be mapped back to elements and groups can
            // look up their members.
            final HashMap<String, CacheableApiElement> itemMap = new HashMap<String, CacheableApiElement>();
            // Only consulted when mObjectType is non-null.
            final Set<String> allowedManufacturers = ClassResolver.getAllTypes(mObjectType);

            for (CacheableApiElement activeElement : listUpdateEvent.getElements()) {
                itemMap.put(activeElement.getKey(), activeElement);
            }

            // The stored active ordering sets the row order of mDevices.
            for (final String key : CacheableApiElement.retrieveActiveOrderedKeys(getActivity(), listUpdateEvent.getTypes(), itemMap)) {

                // The cast assumes every element in a device or group reply is a WinkDevice.
                final WinkDevice wd = (WinkDevice) itemMap.get(key);

                // Garage door openers of this kind are dropped only on robot screens.
                boolean notChamberlain = !(wd.isChamberlainGarageDoorOpener() && mIsRobot);
                // If mObjectType is null, every device passes. Otherwise the device type must be
                // in the allowed set and the navigation type must equal mNavigationType, so a null
                // mNavigationType rejects all devices.
                boolean isCorrectType = (mObjectType == null || (allowedManufacturers.contains(wd.getDeviceType()) && wd.getNavigationType().equals(mNavigationType)));

                if (wd.isEffect() && !elementIsAlreadyUsed(wd) && wd.shouldDisplay() && isCorrectType && notChamberlain) {
                    // Eligible effects that lack remote control, or are limited to shortcuts, are
                    // not listed but are named in the explanation.
                    if (wd.hasRemoteControl(getActivity()) && !wd.isRestrictedToShortcuts()) {
                        // A group syncs its state from the member elements in itemMap before it is
                        // listed.
                        if ("group".equals(wd.getType())) {
                            ((Group) wd).syncState(getActivity(), itemMap);
                        }
                        mDevices.add(wd);
                    } else {
                        final String productName = ObjectUtil.getProductName(getActivity(), wd);
                        if (productName != null) {
                            // The HashSet removes duplicates, so several devices of one product
                            // give a single bullet, in no fixed order.
                            excludedDevices.add(productName);
                        } else {
                            log.warn("excluding a device, but couldn't determine product name: " + wd.toJSON());
                        }
                    }
                }
            }
            // The explanation text is rebuilt on every device reply, even when nothing is
            // excluded.
            final String effectExplanation = getString(R.string.missing_device_effect_explanation);
            final String fullExplanation = Utils.getBulletedList(effectExplanation, new ArrayList<String>(excludedDevices));
            mExplanationSection.setText(fullExplanation);
            notifyDataSetChanged();

        } else if (listUpdateEvent.hasType("robot")) {
            // Replaced rather than appended to, so a reply fully defines the robot list.
            // filterAllUser narrows the robots first, then robots already in use are skipped.
            mRobots = new ArrayList<Robot>();

            // Show all potential robots
            for (Robot robot : Robot.filterAllUser(listUpdateEvent.getFilteredElements(Robot.class))) {
                if (elementIsAlreadyUsed(robot)) {
                    continue;
                }

                mRobots.add(robot);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Clearing the automation listener hides Save and Clear if this runs before the view is
     * created, because picking here reports directly through this listener.
     */
    public void setSelectionListener(EffectDeviceSelectionListener listener) {
        mSelectionListener = listener;
        setAutomationListener(null);
    }

    public void setNavigationType(String navigationType) {
        mNavigationType = navigationType;
    }

    public void setObjectType(String objectType) {
        mObjectType = objectType;
    }

    /**
     * The list is stored by reference. Flags set by an earlier call stay true even if the new list
     * lacks that type.
     */
    public void setObjectUtilList(List<ObjectUtil> objectUtilList) {
        mObjectUtilList = objectUtilList;

        for (ObjectUtil util : objectUtilList) {
            if (ClassResolver.getPrimaryType("email").equals(util.singularType)) {
                mHasEmailEffect = true;
            }
            if (ClassResolver.getPrimaryType("push").equals(util.singularType)) {
                mHasNotificationEffect = true;
            }
        }
    }

    /****
     * Section classes ********/

    public class DeviceSection extends Section {

        /**
         * Set in getRowCount; -1 means that row is absent.
         */
        public int mPushNotificationRow;
        public int mEmailNotificationRow;
        public int mDeviceStartIndexRow;

        public DeviceSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            convertView = mFactory.getShortHeaderListViewItem(convertView);
            return convertView;
        }

        /**
         * Recomputes the row layout every time, and the other methods rely on these indices.
         * Example: a robot with neither notification effect gives push=0, email=1, devices from 2,
         * so 3 devices make 5 rows. A non-robot screen starts devices at 0.
         */
        @Override
        public int getRowCount() {

            mPushNotificationRow = -1;
            mEmailNotificationRow = -1;
            mDeviceStartIndexRow = -1;

            // Set all the row start points
            int sectionStart = 0;
            if (mIsRobot) {
                // If we don't have one of the types of notification effects already, they can add it
                if (!mHasNotificationEffect) {
                    mPushNotificationRow = sectionStart;
                    sectionStart++;
                }
                if (!mHasEmailEffect) {
                    mEmailNotificationRow = sectionStart;
                    sectionStart++;
                }
            }
            mDeviceStartIndexRow = sectionStart;

            return mDevices.size() + mDeviceStartIndexRow;
        }

        @Override
        public String getRowViewType(int row) {
            // The row check stops notification rows from being turned into a negative device
            // index.
            if (row >= mDeviceStartIndexRow && mDevices.get(row - mDeviceStartIndexRow).needsLinkedService(getActivity())) {
                return "IconTextDetailListViewItem-Vert";
            }
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz", "IconTextDetailListViewItem-Vert"};
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {

            // Notification rows take their label and icon from an ObjectUtil of that type, always
            // in blue.
            if (row == mPushNotificationRow) {
                ObjectUtil ou = new ObjectUtil("push", false);
                convertView = mFactory.getIconTextListViewItem(convertView, getString(ou.singularRes), ou.strokeIconRes, R.color.wink_blue);
            } else if (row == mEmailNotificationRow) {
                ObjectUtil ou = new ObjectUtil("email", false);
                convertView = mFactory.getIconTextListViewItem(convertView, getString(ou.singularRes), ou.strokeIconRes, R.color.wink_blue);
            } else {
                final WinkDevice wd = mDevices.get(row - mDeviceStartIndexRow);

                // Devices that need a linked service are greyed in slate, with a detail line
                // saying a login is required.
                if (wd.needsLinkedService(getActivity())) {
                    final int slate = R.color.wink_light_slate;
                    convertView = mFactory.getIconDetailTextListViewItem(convertView, wd.getDisplayName(getActivity()), slate, null, getString(R.string.requires_hue_login), ObjectUtil.getStrokeRes(wd.getType()), slate, false);
                } else {
                    String navigationType = wd.getNavigationType();

                    final String automationDisplayName = wd.getAutomationDisplayName(getContext());

                    // Picks the icon type. Groups (unless their navigation type is "canary") use
                    // the group icon, outlet-like devices use the outlet icon, and dome switches
                    // their own icon.
                    if ("group".equals(wd.getType()) && !"canary".equals(navigationType)) {
                        navigationType = "group";
                    } else if (wd.isOutlinkDevice() || wd.isIHomeSwitch()) {
                        navigationType = "outlet";
                    } else if (wd instanceof BinarySwitch && ((BinarySwitch) wd).isDomeSwitch()) {
                        navigationType = "dome_switch";
                    }

                    convertView = mFactory.getIconTextListViewItem(convertView, automationDisplayName, ObjectUtil.getStrokeRes(navigationType), R.color.wink_blue);
                }
            }

            return convertView;
        }

        @Override
        public void onItemClick(boolean isHeader, int row) {
            // Notification rows report only the type string; no object is created.
            if (row == mPushNotificationRow) {
                mSelectionListener.onNotificationSelected("push");
            } else if (row == mEmailNotificationRow) {
                mSelectionListener.onNotificationSelected("email");
            } else {
                final WinkDevice wd = mDevices.get(row - mDeviceStartIndexRow);
                // Instead of selecting the device, this opens the web login for the linked service
                // with the device's manufacturer id.
                if (wd.needsLinkedService(getActivity())) {
                    WebviewAuthFragment.showWithLinkedServiceType(getActivity(), "hue", wd.getManufacturerId());
                } else {
                    mSelectionListener.onObjectSelected(mDevices.get(row - mDeviceStartIndexRow));
                }
            }
        }
    }

    ;


    /**
     * One row per robot in mRobots, under a header titled with the robots string.
     */
    public class RobotEffectSection extends Section {

        public RobotEffectSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            convertView = mFactory.getHeaderListViewItem(convertView, R.string.robots);
            return convertView;
        }

        @Override
        public int getRowCount() {
            return mRobots.size();
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            final Robot robot = mRobots.get(row);
            convertView = mFactory.getIconTextListViewItem(convertView, robot.getName(), ObjectUtil.getStrokeRes(robot.getType()), R.color.wink_blue);
            return convertView;
        }

        @Override
        public void onItemClick(boolean isHeader, int row) {
            // Taps are ignored while no selection listener is set.
            if (mSelectionListener != null) {
                mSelectionListener.onObjectSelected(mRobots.get(row));
            }
        }
    }

}
