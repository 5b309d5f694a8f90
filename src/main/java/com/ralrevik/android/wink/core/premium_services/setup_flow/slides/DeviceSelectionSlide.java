/*
 * Lets the user pick the devices a premium service should act on, either one at a time or a group
 * at a time. `loadDevices` uses the `DeviceFilter` to sort devices into `mDeviceMap` and groups
 * into `mGroupsMap`, and builds the ordered key lists that set the row positions. It runs from the
 * constructor and again on every speaker list update received through EventBus while the view is
 * attached. Both list sections toggle entries in the shared `mSelectedMembers` set, and the slider
 * chooses which adapter the list shows. `submit` passes a snapshot of that set to the listener.
 * `loadDevices` notifies `mGroupsAdapter`, so `initListAdapter` must have created it before that
 * call.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.speaker.Speaker;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.SetupSlideContainerFragment;
import com.ralrevik.android.wink.core.premium_services.setup_flow.DeviceFilter;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSelectionSlide extends SetupSlide {

    /**
     * Maps device key to device, for devices that are not groups; rows look up devices here by
     * key.
     */
    public HashMap<String, WinkDevice> mDeviceMap;
    /**
     * Maps group key to group. A group is added only if the filter leaves it at least one member.
     */
    public HashMap<String, WinkDevice> mGroupsMap;
    public SectionalAdapter mGroupsAdapter;

    /**
     * Holds the selection made through both sections. Lookups build new `Member` objects each
     * time, so matching depends on `Member` equality, with the third argument always null.
     */
    public Set<Member> mSelectedMembers;

    /**
     * Ordered device keys; row position `i` shows the device whose key is at index `i`.
     */
    public List<String> mDeviceActiveOrderedKeys;
    public List<String> mGroupsActiveOrderedKeys;
    public final DeviceFilter mDeviceFilter;
    /**
     * When true, `loadDevices` preselects every device it lists.
     */
    public final boolean mDefaultAllDevices;
    public final DeviceSelectionListener mDeviceSelectionListener;

    public interface DeviceSelectionListener extends SetupSlideListener {
        void submitMembers(List<Member> members, DeviceFilter filter);
    }

    public DeviceSelectionSlide(Context context, final DeviceSelectionListener setupSlideListener,
            DeviceFilter deviceFilter, boolean defaultAllDevices) {
        super(context, setupSlideListener);
        mDeviceSelectionListener = setupSlideListener;

        mDeviceMap = new HashMap<String, WinkDevice>();
        mGroupsMap = new HashMap<String, WinkDevice>();
        mSelectedMembers = new HashSet<Member>();
        mDeviceFilter = deviceFilter;
        mDefaultAllDevices = defaultAllDevices;

        // hide slider view if groups are disabled
        if (!deviceFilter.groupsEnabled()) {
            getSliderView().setVisibility(View.GONE);
        }

        loadDevices();
    }

    @Override
    public String getDefaultSlideTag() {
        return "devices";
    }

    @Override
    public boolean canSubmit() {
        // A `SetupSlideContainerFragment` listener may always submit, even with nothing selected;
        // any other listener needs at least one selected member.
        if (!(getSetupSlideListener() instanceof SetupSlideContainerFragment)
            && (mSelectedMembers == null || mSelectedMembers.size() <=0)) {
            return false;
        }
        return true;
    }

    @Override
    public String getDefaultTitleText() {
        return getResources().getString(R.string.select_devices);
    }

    @Override
    public InnerContentType getInnerContentType() {
        return InnerContentType.SWITCH_SECTION_LIST;
    }

    @Override
    public int getChoiceMode(){
        return ListView.CHOICE_MODE_MULTIPLE;
    }

    @Override
    public SliderView.OptionClickListener getSliderClickListener() {
        return new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int id) {
                // only switch lists if there are devices
                if (mDeviceActiveOrderedKeys.size() > 0) {
                    switch (id) {
                    case 0:
                        getListView().setAdapter(getListAdapter());
                        getListView().setOnItemClickListener(getListAdapter());
                        break;
                    case 1:
                        getListView().setAdapter(mGroupsAdapter);
                        getListView().setOnItemClickListener(mGroupsAdapter);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public boolean shouldShowButton() {
        // The submit button is hidden when there are no devices; the placeholder row offers to add
        // one instead.
        return mDeviceActiveOrderedKeys.size() > 0;
    }

    @Override
    public void submit() {
        // A copy is passed, so later toggles do not change what the listener received.
        mDeviceSelectionListener.submitMembers(new ArrayList<Member>(mSelectedMembers),
            mDeviceFilter);
    }

    /**
     * Pre-populates the list of selected members
     */
    public void setSelectedMembers(List<Member> selectedMembers) {
        // Replaces the selection instead of merging into it, which also drops any preselection
        // that `loadDevices` made under `mDefaultAllDevices`.
        mSelectedMembers.clear();
        mSelectedMembers.addAll(selectedMembers);
    }

    @Override
    public SectionalAdapter initListAdapter(){
        // The device adapter is returned as the list's adapter. The groups adapter is kept in a
        // field so the slider can swap it in, and both share the same `ListView`.
        SectionalAdapter sectionalDeviceAdapter = new SectionalAdapter(getListView());
        sectionalDeviceAdapter.addSection(new DeviceSection(getContext()), null);
        sectionalDeviceAdapter.setStyle(SectionedListViewItem.Style.PLAIN);
        sectionalDeviceAdapter.onAdapterAttached();

        mGroupsAdapter = new SectionalAdapter(getListView());
        mGroupsAdapter.addSection(new GroupsSection(getContext()), null);
        mGroupsAdapter.setStyle(SectionedListViewItem.Style.PLAIN);
        mGroupsAdapter.onAdapterAttached();

        return sectionalDeviceAdapter;
    }

    //
    // ACTIONS
    //

    public final void loadDevices() {
        mDeviceMap.clear();
        List<WinkDevice> devices = mDeviceFilter.getFilteredDevices();

        // For the "sounds" slide, the filtered list is cleared and refilled with the speakers of
        // the household with the smallest `created_at`. For example, households created at 300,
        // 100 and 200 select the one at 100.
        if ("sounds".equals(mSlideTag)) {
            devices.clear();

            // use the speakers of the household that was created first
            List<SpeakerHousehold> households = (List<SpeakerHousehold>)
                (List<?>) CacheableApiElement.retrieveList("sonos_household");
            if (!households.isEmpty()) {
                SpeakerHousehold latestHousehold = households.get(0);
                for (int i = 1; i < households.size(); i++) {
                    if (households.get(i).created_at < latestHousehold.created_at) {
                        latestHousehold = households.get(i);
                    }
                }

                List<Speaker> speakers = (List<Speaker>)
                    (List<?>) CacheableApiElement.retrieveList(Speaker.class.getSimpleName().toLowerCase());
                for (Speaker speaker : speakers) {
                    if (latestHousehold.sonos_household_id.equals(speaker.sonos_household_id)) {
                        devices.add(speaker);
                    }
                }
            }
        }

        if (devices != null) {
            for (WinkDevice device : devices) {
                // A device is listed only if it should be displayed, has remote control and is not
                // a water-valve switch.
                if (device.shouldDisplay() && device.hasRemoteControl(getContext())){
                    // filter out water valves
                    if ((!(device instanceof BinarySwitch)) || !((BinarySwitch) device).isWaterValve()){
                        if (device instanceof Group) {
                            // Groups go to the groups list only when the filter keeps at least one
                            // of their members; groups never get preselected.
                            if (mDeviceFilter.getFilteredGroupMembers((Group) device).size() > 0) {
                              mGroupsMap.put(device.getKey(), device);
                            }
                        } else {
                            mDeviceMap.put(device.getKey(), device);

                            if (mDefaultAllDevices) {
                                mSelectedMembers.add(new Member(device.getType(),
                                    device.getId(), null));
                            }
                        }
                    }
                }
            }
        }

        // order keys and notify list adapters
        mDeviceActiveOrderedKeys = new ArrayList<String>();
        // Group keys are ordered under the "group" type, and device keys under the filter's device
        // types.
        mGroupsActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(getContext(), Group.class.getSimpleName().toLowerCase(), mGroupsMap);
        mDeviceActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(getContext(), mDeviceFilter.getFilteredDeviceTypes(), mDeviceMap);
        // The slide body is made fully transparent when no devices were found, and fully opaque
        // otherwise.
        mSlideBody.setAlpha(mDeviceActiveOrderedKeys.size() == 0 ? 0 : 1);
        // Both adapters are notified because both read the key lists rebuilt above.
        getListAdapter().notifyDataSetChanged();
        mGroupsAdapter.notifyDataSetChanged();
    }

    //
    // EVENTBUS
    //

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent e) {
        // Only updates that include the "speaker" type trigger a reload; all other list updates
        // are ignored.
        if (e.getTypes().contains("speaker")) {
            loadDevices();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The slide is registered only while attached and unregistered on detach, so events are
        // delivered only during that time.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    //
    // ADAPTERS
    //

    public class DeviceSection extends Section {

        public DeviceSection(Context context) {
            super(context);
        }

        @Override
        public int getChoiceMode() {
            // With no devices, the only row is the placeholder, so it is made non-checkable.
            if (mDeviceActiveOrderedKeys == null || mDeviceActiveOrderedKeys.size() <= 0){
                return ListView.CHOICE_MODE_NONE;
            }
            return ListView.CHOICE_MODE_MULTIPLE;
        }

        @Override
        public boolean isRowEnabled(int id) {
            return true;
        }

        @Override
        public int getRowCount() {
            if (mDeviceActiveOrderedKeys == null) {
                return 0;
            }
            // This returns at least one row, so the placeholder shows when the list is empty. It
            // returns 0 before the keys have been built.
            return Math.max(mDeviceActiveOrderedKeys.size(), 1);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{CheckBoxListViewItem.class.getSimpleName(), "placeholder_layout"};
        }

        @Override
        public String getRowViewType(int pos) {
            if (mDeviceActiveOrderedKeys.size() > 0){
                return CheckBoxListViewItem.class.getSimpleName();
            }
            return "placeholder_layout";
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            View view;
            if (getRowViewType(pos) == "placeholder_layout"){
                // The placeholder is inflated fresh on each call, and `convertView` is not reused.
                convertView = getPlaceHolderView(parent);
                view = convertView;
            } else {
                WinkDevice device = mDeviceMap.get(mDeviceActiveOrderedKeys.get(pos));
                CheckBoxListViewItem listViewItem = mFactory.getCheckBoxListViewItem(convertView, device.getName());
                listViewItem.setSubtitle(device.getModelName());
                listViewItem.setIconColor(R.color.wink_med_dark_slate);

                // The checkbox state follows the set, so taps from either section show up in this
                // list after it is notified.
                Member member = new Member(device.getType(), device.getId(), null);
                setItemChecked(pos, mSelectedMembers.contains(member));

                // The icon starts from the navigation type, sensor pods get their own icon, and an
                // offline device uses the offline icon in place of either.
                int icon = ObjectUtil.getStrokeRes(device.getNavigationType());
                if (device instanceof SensorPod) {
                    icon = ObjectUtil.getSensorStrokeRes(getContext(), (SensorPod) device);
                }

                if (!device.hasConnection(getContext())) {
                    icon = R.drawable.ic_offline_cloud;
                    listViewItem.setSecondarySubtitle(getString(R.string.device_offline));
                    listViewItem.setTitleColorRes(R.color.wink_light_slate);
                } else {
                    listViewItem.setSecondarySubtitle(null);
                    listViewItem.setTitleColorRes(R.color.wink_dark_slate);
                }

                listViewItem.setIcon(icon);
                view = listViewItem;
            }
            return view;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public void onItemClick(boolean enabled, int position) {
            // Taps on the placeholder row are ignored. Otherwise the tap toggles the device's
            // membership, redraws the rows and asks the listener to revalidate the slide, since
            // `canSubmit` depends on the selection.
            if (mDeviceActiveOrderedKeys.size() > 0){
                CacheableApiElement selectedDevice = mDeviceMap.get(mDeviceActiveOrderedKeys.get(position));
                Member member = new Member(selectedDevice.getType(), selectedDevice.getId(), null);
                if (mSelectedMembers.contains(member)) {
                    mSelectedMembers.remove(member);
                } else {
                    mSelectedMembers.add(member);
                }
                this.notifyDataSetChanged();
                getSetupSlideListener().validateCurrentSlide();
            }
        }

        public final View getPlaceHolderView(ViewGroup parent){
            View v = LayoutInflater.from(getContext()).inflate(R.layout.cta_no_compatible_devices, parent, false);
            final PremiumService premiumService = mDeviceSelectionListener.getPremiumService();
            TextView bodyCopy = (TextView) v.findViewById(R.id.body_copy);
            bodyCopy.setText(getContext().getResources().getString(R.string.no_x_compatible_devices, getString(premiumService.getTitleRes())));

            Button emptyStateButton = (Button) v.findViewById(R.id.button);
            emptyStateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the add-product screen limited to the service's required device types,
                    // then finishes this slide.
                    Intent addDevice = new Intent(getContext(), AddALorvonixProduct.class);
                    addDevice.putExtra("device_filter", premiumService.getNecessaryDeviceFilter());
                    getContext().startActivity(addDevice);
                    finishSlide();
                }
            });
            return v;
        }
    }

    public class GroupsSection extends Section {

        public GroupsSection(Context context) {
            super(context);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_MULTIPLE;
        }

        @Override
        public boolean isRowEnabled(int id) {
            return true;
        }

        @Override
        public int getRowCount() {
            return mGroupsActiveOrderedKeys != null ? mGroupsActiveOrderedKeys.size() : 0;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{CheckBoxListViewItem.class.getSimpleName()};
        }

        @Override
        public String getRowViewType(int pos) {
            return CheckBoxListViewItem.class.getSimpleName();
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            Group group = (Group) mGroupsMap.get(mGroupsActiveOrderedKeys.get(pos));
            CheckBoxListViewItem listViewItem = mFactory.getCheckBoxListViewItem(convertView, group.getDisplayName(getContext()));
            // A group row is checked only when every kept member is selected. A group with no kept
            // members counts as fully selected.
            setItemChecked(pos, allMembersSelected(pos));
            return listViewItem;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public void onItemClick(boolean enabled, int position) {
            // get members
            List<Member> members = getFilteredMembers(position);

            // deselect all members
            if (allMembersSelected(position)) {
                for (Member m : members) {
                    mSelectedMembers.remove(m);
                }
            }
            // select all members
            else {
                for (Member m : members) {
                    mSelectedMembers.add(m);
                }
            }

            this.notifyDataSetChanged();
            getSetupSlideListener().validateCurrentSlide();
        }

        public final boolean allMembersSelected(int position) {
            for (Member m : getFilteredMembers(position)) {
                if (!mSelectedMembers.contains(m)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Only the light bulb and binary switch members the filter kept are returned. For example,
         * members light_bulb, lock and binary_switch give two results, so the other types can
         * never be selected through a group.
         */
        public final List<Member> getFilteredMembers(int position) {
            Group group = (Group) mGroupsMap.get(mGroupsActiveOrderedKeys.get(position));
            List<Member> members = mDeviceFilter.getFilteredGroupMembers(group);
            List<Member> result = new ArrayList<Member>();

            // only keep light bulbs and binary switches
            for (Member m : members) {
                if ("light_bulb".equals(m.getType()) || "binary_switch".equals(m.getType())) {
                    result.add(m);
                }
            }

            return result;
        }
    }
}
