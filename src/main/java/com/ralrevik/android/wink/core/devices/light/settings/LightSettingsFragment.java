/*
 * A settings screen for light-type devices that assembles a sectioned list whose contents depend
 * on the current device. A device where isOutlinkDevice() holds gets a smart-budget row. One where
 * isSwitchmate() holds gets an orientation toggle, an explanatory note and notifications. A device
 * whose manufacturer is "philips" gets a Hue account row when Hue remote is enabled.
 * createSections builds the list, and loadContent hands the device to the budget section before
 * the base class loads. onResume re-finds a "philips" bulb whose cache key no longer resolves. The
 * inner sections read the fragment's mDevice directly and mostly hide their row while it is null.
 */
package com.ralrevik.android.wink.core.devices.light.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkObjectReference;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.events.RequestObjectUpdateEvent;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.DeviceHeaderView;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.provisioning.WebviewAuthFragment;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeleteSection;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightSettingsFragment extends SettingsFragment {

    public static final Logger log = LoggerFactory.getLogger(LightSettingsFragment.class);
    /**
     * Stays null unless createSections met an outlink device. loadContent uses it to pass in the
     * device.
     */
    public BinarySwitchSmartSection mSmartSection;

    @Override
    public void createSections() {
        // The sections appear in the order they are added: header, device info, the
        // device-specific sections, then location, users, help and delete.
        addSection(new DeviceHeaderSection(getActivity()));
        addDeviceInfoSections();
        if (mDevice != null && mDevice.isOutlinkDevice()) {
            mSmartSection = new BinarySwitchSmartSection(getActivity());
            addSection(mSmartSection);
        }
        if (mDevice != null && mDevice.isSwitchmate()) {
            addSection(new SwitchmateSection(getActivity()));
            addSection(new SwitchmateNoteSection(getActivity()));
            addNotificationSection();
        }
        if (LightBulb.isHueRemoteEnabled(getActivity()) &&
                "philips".equals(mDevice.getDeviceManufacturer())) {
            addSection(new LinkHueSection(getActivity()));
        }
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public DeleteSection getDeleteSection() {
        // Because && binds tighter than ||, this reads as (a BinarySwitch that has a parent) or (a
        // LightBulb that is not removable). instanceof is false for null, so the second clause is
        // null-safe. Either case swaps the delete row for an explanatory note.
        if(mDevice != null &&
                mDevice instanceof BinarySwitch &&
                ((BinarySwitch)mDevice).hasParent() ||
                mDevice instanceof LightBulb &&
                !((LightBulb)mDevice).isRemovable()) {
            return new NoteSection(getActivity());
        }
        return super.getDeleteSection();
    }

    @Override
    public void loadContent() {
        if (mSmartSection != null) {
            // Refreshes the section's switch from the current mDevice on every load, ahead of the
            // base class's own loading.
            mSmartSection.setBinarySwitch((BinarySwitch)mDevice);
        }
        super.loadContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        log.debug("onResume");

        APIService apiService = APIService.getAPIService();

        // If the bulb is no longer cached under its key, look it up again by its
        // manufacturer ID and switch to the new object key.

        if (mDevice != null && "philips".equals(mDevice.getDeviceManufacturer())) {

            // Looks the device up in the API cache under its current key. A null result means the
            // key no longer resolves.
            CacheableApiElement element = apiService.retrieve(new WinkObjectReference(mObjectKey));

            if (element == null) {
                log.debug(new StringBuilder("couldn't find element in cache for key: ").append(mObjectKey).toString());

                String manufacturerId = mDevice.getManufacturerId();
                // Both fields are cleared before the search. If no replacement is found they stay
                // null rather than pointing at the stale object.
                mDevice = null;
                mObjectKey = null;

                if (manufacturerId != null) {

                    // Scans every cached "light_bulb" element and takes the first one with the
                    // same manufacturer ID. That element's key becomes the new mObjectKey.
                    for (CacheableApiElement cacheableApiElement : CacheableApiElement.retrieveList(Arrays.asList("light_bulb"))) {
                        WinkDevice device = (WinkDevice) cacheableApiElement;
                        if (manufacturerId.equals(device.getManufacturerId())) {
                            mObjectKey = cacheableApiElement.getKey();
                            log.debug(new StringBuilder("found the new light bulb!  ").append(mObjectKey).toString());
                            // Asks, over the event bus, for the object under the new key to be
                            // updated.
                            EventBus.getDefault().post(new RequestObjectUpdateEvent(new WinkObjectReference(mObjectKey)));
                            break;
                        }
                    }

                    // A manufacturer ID was known but no cached bulb matched, so the screen has
                    // nothing to show and the activity is closed.
                    if (mObjectKey == null) {
                        // if we couldn't find the device, quit.
                        getActivity().finish();
                    }

                }
            }
        }

    }

    /**
     * Shows a one-row header built from mDevice in a DeviceHeaderView, with the custom icon turned
     * on and the fragment registered as its listener.
     */
    public class DeviceHeaderSection extends Section {

        public DeviceHeaderSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return mDevice != null ? 1 : 0;
        }

        @Override
        public String getRowViewType(int position) {
            return "DeviceHeaderView";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"DeviceHeaderView"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The list hands back a recycled view when it has one. A new DeviceHeaderView is built
            // only when there is none, then configured the same way in both cases.
            if (convertView == null) {
                convertView = new DeviceHeaderView(getContext());
            }
            DeviceHeaderView directionView = (DeviceHeaderView) convertView;
            directionView.setCustomIconEnabled(true);
            directionView.configureFromDevice(mDevice);
            directionView.setFragmentListener(LightSettingsFragment.this);
            return convertView;
        }
    }

    /**
     * Shows one switch row bound to the device's "inverted" display value. Toggling it writes the
     * new value and sends it to the server.
     */
    public class SwitchmateSection extends Section {

        public SwitchmateSection(Context ctx) {
            super(ctx);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.settings);
        }

        @Override
        public int getRowCount() {
            return LightSettingsFragment.this.mDevice != null ? 1 : 0;
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            boolean checked = mDevice.getDisplayBooleanValue("inverted");
            return mFactory.getSwitchListViewItem(convertView, getString(R.string.settings_reverse_switch_orientation),
                    checked, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The local state is changed first, and updateState then pushes it
                            // using the fragment's shared mResponseHandler.
                            mDevice.setState("inverted", isChecked);
                            mDevice.updateState(mContext, mResponseHandler);
                        }
                    });
        }
    }

    /**
     * Shows a gray, untitled note row under the orientation switch with the text that explains the
     * reverse-orientation setting.
     */
    public class SwitchmateNoteSection extends Section {

        public SwitchmateNoteSection (Context ctx) {
            super(ctx);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return LightSettingsFragment.this.mDevice != null ? 1 : 0;
        }

        @Override
        public String getRowViewType(int position) {
           return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem item =
                    mFactory.getIconTextListViewItem(convertView, getString(R.string.settings_reverse_switch_orientation_detail),
                            0, 0, R.color.wink_light_slate, R.dimen.regular_text_size);
            item.setBackground(R.color.light_gray);
            return item;
        }
    }

    /**
     * Shows one row for the Hue account link. Its title and subtitle show whether mDevice has a
     * linked service ID, and tapping it either starts linking or offers to log out.
     */
    public class LinkHueSection extends Section {

        public LinkHueSection(Context context) {
            super(context);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean enabled, int position) {
            // With no linked service ID, tapping opens the web authentication flow for the "hue"
            // service type, passing the bulb's manufacturer ID. Otherwise a logout confirmation is
            // shown.
            if (mDevice.getLinkedServiceId() == null) {
                WebviewAuthFragment.showWithLinkedServiceType(getActivity(), "hue", LightSettingsFragment.this.mDevice.getManufacturerId());
            } else {
                WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
                builder.setTitle(getString(R.string.logout));
                builder.setMessage(getString(R.string.hue_logout));
                builder.setPositiveButton(R.string.logout, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The linked service is looked up in the cache by the device's ID. If it
                        // is not cached, confirming does nothing.
                        LinkedService service = (LinkedService) CacheableApiElement.retrieve("linked_service", mDevice.getLinkedServiceId());
                        if (service != null) {
                            service.delete(getActivity(), new CacheableApiElement.DeleteResponseHandler() {
                                @Override
                                public void onFailure(Throwable throwable, String responseStr) {
                                    // A failed delete only shows a toast. The screen stays open
                                    // and the link is unchanged.
                                    Utils.showToast(LinkHueSection.this.getContext(), R.string.device_delete_network_failure);
                                }

                                @Override
                                public void onSuccess() {
                                    // The activity is finished after a successful logout only if
                                    // isPresent() still holds when the callback arrives.
                                    if (isPresent()) {
                                        getActivity().finish();
                                    }
                                }
                            });
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.settings);
        }

        @Override
        public int getRowCount() {
            return mDevice != null ? 1 : 0;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // A linked account shows "my Hue account" with a "connected" subtitle. An unlinked one
            // shows the connect prompt and no subtitle.
            String title = getString((mDevice.getLinkedServiceId() != null) ? R.string.my_hue_account : R.string.connect_my_hue_account);
            String subtitle = (mDevice.getLinkedServiceId() != null) ? getString(R.string.connected) : null;
            return mFactory.getIconDetailTextListViewItem(convertView, title, subtitle, R.color.wink_blue, 0, 0);
        }
    }

    /**
     * Used in place of the normal delete section for devices that cannot be deleted from here. It
     * returns no delete listener and no display type, and shows one gray note row instead of a
     * delete action.
     */
    public class NoteSection extends DeleteSection {

        public NoteSection(Context context) {
            super(context);
        }

        @Override
        public DeleteDeviceListener getDeleteDeviceListener() {
            return null;
        }

        @Override
        public String getDisplayType() {
            return null;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, " ");
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public int getRowCount() {
            // Always exactly one row. Unlike the other sections it does not depend on mDevice, and
            // getRowView copes with a null device.
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The label defaults to "fan" for anything that is not a BinarySwitch, including the
            // non-removable LightBulb case. A BinarySwitch reads "relay" when isRelay() holds and
            // "tapt" otherwise.
            int stringRes = R.string.fan;
            if (mDevice != null && mDevice instanceof BinarySwitch) {
                if (((BinarySwitch) mDevice).isRelay()) {
                    stringRes = R.string.relay;
                } else {
                    stringRes = R.string.tapt;
                }
            }
            // The same device label fills both placeholders of the delete-note format string.
            String text = String.format(getString(R.string.delete_note_format),
                    getString(stringRes), getString(stringRes));
            IconTextDetailListViewItem item = mFactory.getIconDetailTextListViewItem(convertView,
                    text, null, R.color.wink_dark_slate, 0, 0);
            item.setBackground(R.color.light_gray);
            return item;
        }
    }
}
