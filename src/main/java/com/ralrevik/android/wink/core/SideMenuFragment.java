/*
 * Builds the settings drawer as a sectioned, drag-sortable list. It starts with a title section,
 * then either a services section for premium services or a general section followed by device,
 * add-device, group and add-group sections depending on the navigation type. setElements splits an
 * ordered key list into device and group lists and maps, which the device and group sections read
 * each time they render, and it also decides whether a schedule row appears. The general sections
 * recompute their row indexes in getRowCount and later compare against them in getRowView and
 * onItemClick, so a count must be taken before rows are drawn or clicked. Device and group
 * sections have an edit mode, turned on by the header toggle or a long press and turned off when
 * the drawer closes; while in that mode, drag drops pass the affected keys to the order-change
 * listener.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Device;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.devices.BaseDeviceControlScreenFragment;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.light.LayoutSettingsFragment;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceWizard;
import com.ralrevik.android.wink.core.premium_services.lookout.LookoutFragment;
import com.ralrevik.android.wink.core.sectionallist.AddDeviceSection;
import com.ralrevik.android.wink.core.sectionallist.AddGroupSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.SectionDragSortController;
import com.ralrevik.android.wink.core.ui.WinkDragSortListView;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings side menu with general, device and group sections.
 */
public class SideMenuFragment extends SectionalListFragment implements ControlScreenActivity.SettingsDrawerCloseListener {

    /**
     * Used by createAdapter to report when building the sections produced none.
     */
    public static final Logger log = LoggerFactory.getLogger(SideMenuFragment.class);

    /**
     * Created once and reused by each later createSections call, so the edit-mode flag inside it
     * survives when configureDevice rebuilds the sections.
     */
    public DeviceSection mDeviceSection;
    public GroupSection mGroupSection;

    /**
     * Read from the arguments in onCreate. It picks the device header's plural title, the default
     * row icon, whether groups and add-device rows appear, and which activity and schedule
     * fragments the general section opens.
     */
    public String mNavigationType;
    /**
     * The value "premium_service" swaps the device layout for the services layout, and
     * "light_bulb" combined with a feature flag adds a layout row.
     */
    public String mObjectType;

    /**
     * Set in setElements when any device, or a direct cacheable child of one, is an effect. The
     * only assignments in this class set it to true, so once the schedule row appears it stays
     * through later setElements calls.
     */
    public boolean mDisplaySchedules;

    /**
     * Adapter section index of the device section, taken as the section count just before it is
     * added. For example, after the title and general sections are in place the count is 2, so the
     * index is 2. A value of -1 matches no section, so EditListAdapter allows no dragging for it.
     */
    public int mDeviceSectionIndex = -1;
    /**
     * Taken the same way as the device index. With title, general, device and add-device sections
     * already added it is 4; with a "sonos_household" navigation type the add-device section is
     * skipped, so it is 3.
     */
    public int mGroupSectionIndex = -1;

    /**
     * Filled with the keys taken from deviceOrder in setElements, and read by DeviceSection when
     * it draws and handles clicks on rows.
     */
    public HashMap<String, CacheableApiElement> mDeviceElements;
    public HashMap<String, CacheableApiElement> mGroupElements;

    /**
     * Sets row order. Each entry holds element.getKey(), while the maps are filled under the
     * deviceOrder key, so the two must be equal for a row to find its element.
     */
    public List<String> mOrderedDeviceKeys;
    public List<String> mOrderedGroupKeys;

    /**
     * Drop events are sent to it after a cast to BaseDeviceControlScreenFragment, so it must be
     * that type whenever a drag ends.
     */
    public OnOrderChangedListener mOnOrderChangedListener;

    public interface OnOrderChangedListener {
    }

    public User mUser;

    /**
     * Whether this is non-null decides if GeneralServicesSection shows an activity-feed row. A
     * click on that row casts it to LookoutFragment.
     */
    public ServiceActivityFeedListener mServiceActivityFeedListener;

    public interface ServiceActivityFeedListener {
    }

    /**
     * Whether this is set decides if the manage-device-alerts row exists. A click on that row
     * casts it to LookoutFragment.
     */
    public ManageDevicesListener mManageDevicesListener;

    public interface ManageDevicesListener {
    }

    /**
     * Whether this is set decides if the manage-persona row exists. A click on that row casts it
     * to LookoutFragment.
     */
    public MultiUserListener mMultiUserListener;

    public interface MultiUserListener {
    }

    /**
     * Refilled by setElements for the settings display location. Each entry adds one row after
     * GeneralSection's fixed rows.
     */
    public List<PremiumService> mPremiumServices;

    /**
     * Stores both types in the arguments bundle so onCreate can read them back, including when the
     * system recreates the fragment.
     */
    public static SideMenuFragment newSideMenuFragment(String objectType, String navigationType) {
        SideMenuFragment fragment = new SideMenuFragment();
        Bundle b = new Bundle();
        b.putString("object_type", objectType);
        b.putString("navigation_type", navigationType);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Also writes the new values into the arguments so a recreated fragment keeps them; this needs
     * arguments to exist, as newSideMenuFragment provides. On first use it builds the adapter,
     * which adds the sections; after that it clears the existing sections and adds them again.
     */
    public void configureDevice(String objectType, String navigationType) {
        mObjectType = objectType;
        mNavigationType = navigationType;
        getArguments().putString("object_type", mObjectType);
        getArguments().putString("navigation_type", mNavigationType);
        if (mAdapter == null) {
            createAdapter();
        } else {
            mAdapter.clearSections();
            createSections();
        }
    }

    @Override
    public int getLayoutRes() {
        // createAdapter casts the list view to WinkDragSortListView, so this layout must supply
        // that view type.
        return R.layout.dragsortlistview_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These argument values drive createSections and every section's row choices, so they are
        // read before any section is built.
        mObjectType = getArguments().getString("object_type");
        mNavigationType = getArguments().getString("navigation_type");

        // Starts with empty collections so the device and group sections can draw their single "no
        // devices" row before setElements is called.
        mOrderedDeviceKeys = new ArrayList<>();
        mOrderedGroupKeys = new ArrayList<>();
        mDeviceElements = new HashMap<>();
        mGroupElements = new HashMap<>();
        mPremiumServices = new ArrayList<>();

        // GeneralSection.getRowCount reads a feature flag from this user, so it must be set before
        // the adapter counts rows.
        mUser = User.retrieveAuthUser();
    }

    @Override
    public void createAdapter() {
        WinkDragSortListView listView = (WinkDragSortListView) mListView;

        // The adapter is assigned before createSections because that method reads
        // mAdapter.getSectionCount to record section indexes.
        mAdapter = new EditListAdapter(listView);
        createSections();

        if (mAdapter.getSectionCount() == 0) {
            log.error("createAdapter: section count is 0! {}", SideMenuFragment.class.getName());
        }

        mAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        mAdapter.onAdapterAttached();
        listView.setAdapter(mAdapter);
        // The adapter itself receives item clicks and long clicks on the list.
        listView.setOnItemClickListener(mAdapter);
        listView.setOnItemLongClickListener(mAdapter);

        // The id passed is the row's right-icon view, which in edit mode shows the rearrange
        // drawable in device and group rows.
        SectionDragSortController controller = new SectionDragSortController(listView,
                R.id.right_icon,
                getAdapter());

        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);

        mAdapter.setStyle(SectionedListViewItem.Style.PLAIN);
        mAdapter.onAdapterAttached();

        // getView() must already exist, so createAdapter can only run once the fragment's view has
        // been created.
        getView().findViewById(R.id.listview_wrapper_layout).setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void createSections() {
        // The title section is always added first, at section index 0.
        addSection(new SettingsTitleSection(getActivity()), false);
        // In the premium-service layout only the title and services sections exist, and the device
        // and group indexes are not assigned here.
        if ("premium_service".equals(mObjectType)) {
            addSection(new GeneralServicesSection(getActivity()), false);
        } else {
            addSection(new GeneralSection(getActivity()), false);

            // Taken before the add call, so it equals the position the device section will occupy.
            mDeviceSectionIndex = mAdapter.getSectionCount();

            if (mDeviceSection == null) {
                mDeviceSection = new DeviceSection(getActivity());
            }
            addSection(mDeviceSection, false);

            // Add-device rows are left out for the "sonos_household" navigation type.
            if (!"sonos_household".equals(mNavigationType)) {
                addSection(new AddDeviceSection(getActivity(), mNavigationType, mObjectType), false);
            }

            // The group and add-group sections are added only when the navigation type supports
            // groups, and only then is the group index recorded.
            if (Group.hasGroupSupport(mNavigationType)) {
                mGroupSectionIndex = mAdapter.getSectionCount();
                if (mGroupSection == null) {
                    mGroupSection = new GroupSection(getActivity());
                }
                addSection(mGroupSection, false);
                addSection(new AddGroupSection(getActivity(), mObjectType), false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Closing the drawer turns off edit mode in both sections; each setEditMode call also
     * refreshes the list.
     */
    public void onDrawerClose() {
        if (mDeviceSection != null) {
            mDeviceSection.setEditMode(false);
        }
        if (mGroupSection != null) {
            mGroupSection.setEditMode(false);
        }
    }

    /**
     * Replaces all four collections with new ones, then sends each key in order to the group or
     * device side. For example, order [a, b] where a has type "group" and groups are supported
     * gives group keys [a] and device keys [b]. Every key in deviceOrder must be present in
     * deviceMap, because the element is used without a null check.
     */
    public void setElements(HashMap<String, CacheableApiElement> deviceMap, List<String> deviceOrder) {
        mOrderedDeviceKeys = new ArrayList<>();
        mOrderedGroupKeys = new ArrayList<>();

        mDeviceElements = new HashMap<>();
        mGroupElements = new HashMap<>();

        for (String key : deviceOrder) {
            CacheableApiElement element = deviceMap.get(key);
            // A "group" element is kept as a device row when the navigation type has no group
            // support.
            if (Group.hasGroupSupport(mNavigationType) && element.getType().equals("group")) {
                mOrderedGroupKeys.add(element.getKey());
                mGroupElements.put(key, element);
            } else {
                //if any of the devices are effects we display the schedules section
                if (!mDisplaySchedules) {
                    // The effect check is skipped once the flag is already set, since nothing here
                    // clears it.
                    if (element instanceof WinkDevice) {
                        WinkDevice winkDevice = (WinkDevice) element;
                        if (winkDevice.isEffect()) {
                            mDisplaySchedules = true;
                        }
                        // Only direct children are checked, and the loop stops at the first child
                        // that is an effect.
                        if (winkDevice.hasCacheableChildren()) {
                            for (CacheableApiElement cacheableChild : winkDevice.getCacheableChildren()) {
                                if (cacheableChild instanceof WinkDevice) {
                                    WinkDevice child = (WinkDevice) cacheableChild;
                                    if (child.isEffect()) {
                                        mDisplaySchedules = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                mOrderedDeviceKeys.add(element.getKey());
                mDeviceElements.put(key, element);
            }
        }

        // The premium service list is recomputed on each call, which changes how many rows
        // GeneralSection reports.
        mPremiumServices = PremiumService.filteredPremiumServicesForUser(getContext(),
                User.retrieveAuthUser(),
                PremiumService.DisplayLocation.SETTINGS, mNavigationType);
        // Refreshes the list so the sections count and draw the new collections.
        notifyDataSetChanged();
    }

    public void setManageDevicesListener(ManageDevicesListener manageDevicesListener) {
        mManageDevicesListener = manageDevicesListener;
    }

    public void setMultiUserListener(MultiUserListener listener) {
        mMultiUserListener = listener;
    }

    public void setOnOrderChangedListener(OnOrderChangedListener onOrderChangedListener) {
        mOnOrderChangedListener = onOrderChangedListener;
    }

    public void setServiceActivityFeedListener(ServiceActivityFeedListener listener) {
        mServiceActivityFeedListener = listener;
    }

    /**
     * Shows optional activity, schedule and layout rows, followed by one row for each premium
     * service.
     */
    public class GeneralSection extends Section {
        public int mActivityRow;
        public int mScheduleRow;
        public int mLayoutRow;
        public int mFirstUserRow;
        public WinkCoreApplication mApplication;

        public GeneralSection(Context context) {
            super(context);
            // Requires the host activity's application to be a WinkCoreApplication, which supplies
            // the fragment classes for the activity and schedule rows.
            mApplication = (WinkCoreApplication) SideMenuFragment.this.getActivity().getApplication();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            HeaderListViewItem item = mFactory.getHeaderListViewItem(convertView, getString(R.string.general));
            item.setTypeface(R.font.brandon_medium);
            return item;
        }

        @Override
        public boolean isRowEnabled(int pos) {
            return true;
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        /**
         * Rebuilds the row indexes on each call. For example, with an activity fragment present,
         * schedules shown and a schedule fragment present, no layout row and 2 premium services,
         * it sets activity 0, schedule 1, layout -1 and first user row 2, and returns 4.
         */
        @Override
        public int getRowCount() {
            int count = 0;
            mActivityRow = -1;
            mScheduleRow = -1;
            mLayoutRow = -1;
            // Each optional row gets the next free index, and any row that is left out keeps -1.
            if (mApplication.getActivityElementFragmentClass(mNavigationType) != null) {
                mActivityRow = count;
                ++count;
            }
            if (mDisplaySchedules) {
                if (mApplication.getScheduleFragmentClass(mNavigationType) != null) {
                    mScheduleRow = count;
                    ++count;
                }
            }
            // The layout row appears only when the "three_column_lights" flag is on and the object
            // type is "light_bulb", ignoring case.
            if (mUser.hasFeatureFlag("three_column_lights") && StringUtils.isNotEmpty(mObjectType) && mObjectType.equalsIgnoreCase("light_bulb")) {
                mLayoutRow = count;
                ++count;
            }
            mFirstUserRow = count;
            return count + mPremiumServices.size();
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            String title;
            // Rows that are absent hold -1, which never equals a real position, so the checks run
            // in order and anything past the fixed rows counts as a premium service.
            if (pos == mActivityRow) {
                title = getString(R.string.activity);
            } else if (pos == mScheduleRow) {
                title = getString(R.string.schedule);
            } else if (pos == mLayoutRow) {
                title = getString(R.string.layout);
            } else if (pos >= mFirstUserRow) {
                title = getString(mPremiumServices.get(pos - mFirstUserRow).getTitleRes());
            } else {
                throw new IllegalStateException("couldn't getRowView for row: " + pos);
            }

            // Passing 0 for the left icon and its color leaves the row with only a title and the
            // right chevron.
            IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(
                    convertView, 0, 0, title,
                    R.drawable.ic_chevron_right, R.color.wink_cool_gray);
            return item;
        }

        @Override
        public void onItemClick(boolean headerClicked, int position) {
            if (position == mActivityRow) {
                // The activity and schedule rows open only for subscribed customers; everyone else
                // gets the subscription warning dialog.
                if (EngineRoomFragment.isSubscribedCustomer()) {
                    Bundle args = new Bundle();
                    args.putString("object_type", mObjectType);
                    args.putString("navigation_type", mNavigationType);
                    Class fragmentClass = mApplication.getActivityElementFragmentClass(mNavigationType);
                    GenericFragmentWrapperActivity.startWithFragment(SideMenuFragment.this.getActivity(),
                            fragmentClass, args);
                } else {
                    SubscriptionWarningDialog warningDialog = new SubscriptionWarningDialog(SideMenuFragment.this.getActivity());
                    warningDialog.show();
                }
            } else if (position == mScheduleRow) {
                if (EngineRoomFragment.isSubscribedCustomer()) {
                    Class fragmentClass = mApplication.getScheduleFragmentClass(mNavigationType);
                    Bundle args = new Bundle();
                    args.putString("object_type", mObjectType);
                    args.putString("navigation_type", mNavigationType);
                    GenericFragmentWrapperActivity.startWithFragment(mContext, fragmentClass, args);
                } else {
                    SubscriptionWarningDialog warningDialog = new SubscriptionWarningDialog(SideMenuFragment.this.getActivity());
                    warningDialog.show();
                }
            } else if (position == mLayoutRow) {
                // The layout row opens with an empty arguments bundle and has no subscription
                // check.
                Bundle args = new Bundle();
                GenericFragmentWrapperActivity.startWithFragment(mContext, LayoutSettingsFragment.class, args);
            } else {
                // Any position that matches no fixed row is treated as a premium service index,
                // which assumes it is at or after mFirstUserRow.
                PremiumService premiumService = mPremiumServices.get(position - mFirstUserRow);
                PremiumServiceWizard.openWizardOrSettings(SideMenuFragment.this.getActivity(), premiumService);
            }
        }
    }

    /**
     * Shows one row for each listener that has been set, in the order activity feed, manage
     * devices, multi-user.
     */
    public class GeneralServicesSection extends Section {
        public int mActivityFeedRow = -1;
        public int mManageDevicesRow = -1;
        public int mMultiUserRow = -1;

        public GeneralServicesSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            HeaderListViewItem item = mFactory.getHeaderListViewItem(convertView, getString(R.string.general));
            item.setTypeface(R.font.brandon_medium);
            return item;
        }

        @Override
        public boolean isRowEnabled(int pos) {
            return true;
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        /**
         * Indexes are handed out in order to each listener that is present. For example, with only
         * the manage-devices and multi-user listeners set, those rows get 0 and 1 and the count is
         * 2.
         */
        @Override
        public int getRowCount() {
            int currRow = 0;

            if (mServiceActivityFeedListener != null) {
                mActivityFeedRow = currRow++;
            }

            if (mManageDevicesListener != null) {
                mManageDevicesRow = currRow++;
            }

            if (mMultiUserListener != null) {
                mMultiUserRow = currRow++;
            }

            return currRow;
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            String title;
            if (pos == mActivityFeedRow) {
                title = getString(R.string.activity);
            } else if (pos == mManageDevicesRow) {
                title = getString(R.string.manage_device_alerts);
            } else if (pos == mMultiUserRow) {
                title = getString(R.string.manage_persona);
            } else {
                throw new IllegalStateException("couldn't getRowView for row: " + pos);
            }

            IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(
                    convertView, 0, 0, title,
                    R.drawable.ic_chevron_right, R.color.wink_cool_gray);
            return item;
        }

        /**
         * Each row checks its listener again before casting it to LookoutFragment and calling the
         * matching handler.
         */
        @Override
        public void onItemClick(boolean headerClicked, int position) {
            if (position == mActivityFeedRow) {
                if (mServiceActivityFeedListener != null) {
                    ((LookoutFragment) mServiceActivityFeedListener).onActivityFeedSelected();
                }
            } else if (position == mManageDevicesRow) {
                if (mManageDevicesListener != null) {
                    ((LookoutFragment) mManageDevicesListener).onManageDevicesSelected();
                }
            } else if (position == mMultiUserRow) {
                if (mMultiUserListener != null) {
                    ((LookoutFragment) mMultiUserListener).onMultiUserSelected();
                }
            }
        }
    }

    /**
     * Shows a blue, all-caps "settings" title header above a single empty row.
     */
    public class SettingsTitleSection extends Section {
        public SettingsTitleSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, R.string.settings);
            item.setTitleFont(R.font.brandon_medium);
            item.setAllCaps(true);
            item.setTitleColor(SideMenuFragment.this.getResources().getColor(R.color.wink_blue));
            item.setTitleTextSize(R.dimen.large_text_size);
            return item;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            // The one row is an empty header item that only adds space under the title.
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }
    }

    /**
     * Lists devices in mOrderedDeviceKeys order, with an edit mode in which rows show a rearrange
     * handle for drag sorting.
     */
    public class DeviceSection extends Section {
        public boolean mDeviceEditMode;

        public DeviceSection(Context context) {
            super(context);
        }

        /**
         * The edit toggle appears only when there are at least two devices. In edit mode it shows
         * a check mark, and outside it the drawable is 0; a tap flips the mode and redraws the
         * list.
         */
        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            HeaderListViewItem item;
            String title = getString(ObjectUtil.getPluralRes(mNavigationType));
            if (mDeviceElements.size() <= 1) {
                item = mFactory.getHeaderListViewItem(convertView, title);
            } else {
                int rightDrawableRes = 0;
                if (mDeviceEditMode) {
                    rightDrawableRes = R.drawable.ic_check_mark;
                }
                item = mFactory.getHeaderListViewItem(convertView, title, rightDrawableRes, R.color.wink_blue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDeviceEditMode = !mDeviceEditMode;
                        notifyDataSetChanged();
                    }
                });
            }
            item.setTypeface(R.font.brandon_medium);
            return item;
        }

        @Override
        public boolean isRowEnabled(int pos) {
            // In edit mode, or when only the "no devices" row is shown, the base Section decides
            // whether the row is enabled; otherwise every row is enabled.
            if (mDeviceEditMode || mOrderedDeviceKeys.size() == 0) {
                return super.isRowEnabled(pos);
            }
            return true;
        }

        @Override
        public String getRowViewType(int row) {
            return "ICON_ICON";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ICON_ICON"};
        }

        /**
         * Always returns at least 1, so an empty list still shows a "no devices" row.
         */
        @Override
        public int getRowCount() {
            if (mOrderedDeviceKeys == null || mOrderedDeviceKeys.size() == 0) {
                return 1;
            }
            return mOrderedDeviceKeys.size();
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            // A position is only used as an index into the keys when there is at least one key;
            // otherwise the placeholder row is drawn.
            if (mOrderedDeviceKeys.size() > 0) {
                CacheableApiElement device = mDeviceElements.get(mOrderedDeviceKeys.get(pos));

                String title = device.getDisplayName(SideMenuFragment.this.getActivity());
                int iconColor = R.color.wink_light_slate;
                int iconDrawableRes;

                // Starts from the icon for the navigation type. The first matching special case
                // below replaces it; the UPC lookup is tried last and is used only when it returns
                // a non-zero resource.
                iconDrawableRes = ObjectUtil.getStrokeRes(mNavigationType);
                if (device instanceof WinkDevice && (((WinkDevice) device).isOutlinkDevice() || ((WinkDevice) device).isIHomeSwitch())) {
                    iconDrawableRes = ObjectUtil.getStrokeRes("outlet");
                } else if (device instanceof SensorPod) {
                    iconDrawableRes = ObjectUtil.getSensorStrokeRes(parent.getContext(), (SensorPod) device);
                } else if (device instanceof Hub && ((Hub) device).isLinkHub()) {
                    iconDrawableRes = ObjectUtil.getStrokeRes("quirky_ge_gateway");
                } else if (device instanceof Hub && ((Hub) device).isWinkHub2()) {
                    iconDrawableRes = ObjectUtil.getStrokeRes("wink_hub2");
                } else if (device instanceof Group && ((Group) device).isCanaryGroup()) {
                    Group group = (Group) device;
                    // The Canary group must have a first member. Its retrieved object may be null,
                    // in which case the default icon stays.
                    Camera camera = (Camera) group.getFirstMember().retrieveObject();
                    if (camera != null && camera.isFlexCanary()) {
                        iconDrawableRes = ObjectUtil.getStrokeRes("canary_flex");
                    }
                } else if (device instanceof BinarySwitch && ((BinarySwitch) device).isDomeSwitch()) {
                    iconDrawableRes = ObjectUtil.getStrokeRes("dome_switch");
                } else if (device instanceof Device && ObjectUtil.getStrokeResBasedOnUPC(((Device) device).upc_code) != 0) {
                    iconDrawableRes = ObjectUtil.getStrokeResBasedOnUPC(((Device) device).upc_code);
                }
                // Edit mode adds the rearrange drawable on the right and pads it with the medium
                // spacing dimension.
                if (mDeviceEditMode) {
                    IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(
                            convertView, iconDrawableRes, iconColor,
                            title, R.drawable.ic_rearrange, iconColor);

                    int paddingIcon = (int) mContext.getResources().getDimension(R.dimen.spacing_medium);
                    item.setRightIconPadding(paddingIcon);
                    return item;
                }
                return mFactory.getIconTextListViewItem(convertView, title, iconDrawableRes, iconColor);
            }
            return mFactory.getTextListViewItem(convertView, R.string.no_devices);
        }

        /**
         * A long press enters edit mode only when there are two or more devices, and returns true
         * to consume the press; otherwise it returns false.
         */
        @Override
        public boolean onLongItemClick(boolean headerClicked, int position) {
            if (mOrderedDeviceKeys.size() > 1) {
                setEditMode(true);
                return true;
            }
            return false;
        }

        /**
         * Asks the application for the settings fragment that fits this device, then opens it with
         * the device key and, under "object_type", the navigation type.
         */
        @Override
        public void onItemClick(boolean headerClicked, int position) {
            if (position >= 0 && mOrderedDeviceKeys.size() > 0) {
                CacheableApiElement device = mDeviceElements.get(mOrderedDeviceKeys.get(position));

                WinkCoreApplication app = (WinkCoreApplication) SideMenuFragment.this.getActivity().getApplication();
                Class fragmentClass = app.getSettingsFragment(device);
                Bundle args = new Bundle();
                args.putString("object_key", device.getKey());
                args.putString("object_type", mNavigationType);
                GenericFragmentWrapperActivity.startWithFragment(SideMenuFragment.this.getActivity(), fragmentClass, args);
            }
        }

        /**
         * Looks up the keys at the source and target positions and passes both to the listener;
         * the listener then handles the reordering.
         */
        @Override
        public void drop(int from, int to) {
            ((BaseDeviceControlScreenFragment) mOnOrderChangedListener).onDrop(mOrderedDeviceKeys.get(from), mOrderedDeviceKeys.get(to));
        }

        /**
         * Refreshes the list so the header toggle and the row layouts follow the new mode.
         */
        public void setEditMode(boolean deviceEditMode) {
            mDeviceEditMode = deviceEditMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Lists groups in mOrderedGroupKeys order, using the same edit and drag behavior as the device
     * section.
     */
    public class GroupSection extends Section {
        public boolean mGroupEditMode;

        public GroupSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            String title = mContext.getString(R.string.groups);
            HeaderListViewItem item;
            // As in the device section, the edit toggle appears only when there are at least two
            // groups.
            if (mGroupElements.size() <= 1) {
                item = mFactory.getHeaderListViewItem(convertView, title);
                item.setTypeface(R.font.brandon_medium);
            } else {
                int rightDrawableRes = 0;
                if (mGroupEditMode) {
                    rightDrawableRes = R.drawable.ic_check_mark;
                }
                item = mFactory.getHeaderListViewItem(convertView, title, rightDrawableRes, R.color.wink_blue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGroupEditMode = !mGroupEditMode;
                        notifyDataSetChanged();
                    }
                });
            }
            return item;
        }

        @Override
        public String getRowViewType(int row) {
            return "ICON_ICON";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ICON_ICON"};
        }

        @Override
        public boolean isRowEnabled(int pos) {
            if (mGroupEditMode || mOrderedGroupKeys.size() == 0) {
                return super.isRowEnabled(pos);
            }
            return true;
        }

        @Override
        public int getRowCount() {
            // Returns at least 1, so an empty list shows one placeholder row.
            if (mOrderedGroupKeys != null && mOrderedGroupKeys.size() > 0) {
                return mOrderedGroupKeys.size();
            }
            return 1;
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            if (mOrderedGroupKeys.size() > 0) {
                CacheableApiElement group = mGroupElements.get(mOrderedGroupKeys.get(pos));
                // A group named "@lights" is drawn as an empty header row instead of a named group
                // row.
                if (group.getName().equals("@lights")) {
                    return mFactory.getEmptyHeaderListViewItem(convertView);
                }
                String title = group.getName();
                int iconColorRes = R.color.wink_light_slate;
                int leftDrawableRes = R.drawable.ic_group;
                if (mGroupEditMode) {
                    IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(convertView,
                            leftDrawableRes, iconColorRes, title,
                            R.drawable.ic_rearrange, iconColorRes);

                    int paddingIcon = (int) mContext.getResources().getDimension(R.dimen.spacing_medium);
                    item.setRightIconPadding(paddingIcon);
                    return item;
                }
                return mFactory.getIconTextListViewItem(convertView, title, leftDrawableRes, iconColorRes);
            }
            return mFactory.getTextListViewItem(convertView, R.string.no_devices);
        }

        @Override
        public void onItemClick(boolean headerClicked, int position) {
            // Opens EditGroupFragment with the group's id, not its key, along with the object
            // type.
            if (position >= 0 && mOrderedGroupKeys.size() > 0) {
                CacheableApiElement group = mGroupElements.get(mOrderedGroupKeys.get(position));
                Bundle args = new Bundle();
                args.putString("object_id", group.getId());
                args.putString("object_type", mObjectType);
                GenericFragmentWrapperActivity.startWithFragment(SideMenuFragment.this.getActivity(), EditGroupFragment.class, args);
            }
        }

        @Override
        public boolean onLongItemClick(boolean headerClicked, int position) {
            // Long pressing enters edit mode only when there are at least two groups to reorder.
            if (mOrderedGroupKeys.size() > 1) {
                setEditMode(true);
                return true;
            }
            return false;
        }

        /**
         * Forwards the keys at the from and to positions, under the same listener-type requirement
         * as the device drop.
         */
        @Override
        public void drop(int from, int to) {
            ((BaseDeviceControlScreenFragment) mOnOrderChangedListener).onDrop(mOrderedGroupKeys.get(from), mOrderedGroupKeys.get(to));
        }

        public void setEditMode(boolean groupEditMode) {
            mGroupEditMode = groupEditMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Allows drag sorting only in the sections whose positions were recorded as the device and
     * group indexes.
     */
    public class EditListAdapter extends SectionalAdapter {
        public EditListAdapter(ListView listView) {
            super(listView);
        }

        @Override
        public boolean draggingEnabled(int section) {
            // An index left at -1 never matches a section, so dragging stays off wherever that
            // section was not added.
            if (section == mDeviceSectionIndex) {
                return true;
            }
            if (section == mGroupSectionIndex) {
                return true;
            }
            return false;
        }
    }
}
