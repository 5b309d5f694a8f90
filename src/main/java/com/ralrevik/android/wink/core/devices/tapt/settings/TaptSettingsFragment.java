/*
 * Builds the settings screen for a gang-based switch from the base class's standard sections plus
 * one section whose two rows open the light-load and dimmer screens. loadContent starts a fetch of
 * binary switches and, on success while the fragment is present, records the id of a non-relay
 * switch whose gang id matches this device's id. The light-load row can open its screen only after
 * that id is set, because launchSetting does nothing for a null id. The dimmer row passes the
 * device's own id, which BrightnessSettingFragment reads as its gang id.
 */
package com.ralrevik.android.wink.core.devices.tapt.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.relay.settings.LightLoadSettingFragment;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaptSettingsFragment extends SettingsFragment {

    public static final Logger log = LoggerFactory.getLogger(TaptSettingsFragment.class);

    /**
     * The order of these calls sets the display order: header, device info, the switch settings
     * section, location, then users, help and delete.
     */
    @Override
    public void createSections() {
        // Most of the work is done in the base class
        addHeaderSection();
        addDeviceInfoSections();
        addSection(new TaptSettingsFragment.SwitchSettingsSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    public enum SettingRowType {
        LIGHT_LOAD, BRIGHTNESS;

        /**
         * Position 0 is light load and any other position is brightness, which covers the
         * section's two rows.
         */
        public static SettingRowType fromInteger(int x) {
            switch (x) {
                case 0:
                    return LIGHT_LOAD;
                default:
                    return BRIGHTNESS;
            }
        }
    }

    public class SwitchSettingsSection extends Section {
        public final int ROW_COUNT = 2;

        public SwitchSettingsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View l, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(l, R.string.settings);
        }

        @Override
        public int getRowCount() {
            return ROW_COUNT;
        }

        @Override
        public View getRowView(int i, View l, ViewGroup parent) {

            switch (SettingRowType.fromInteger(i)) {
                case LIGHT_LOAD:
                    return mFactory.getIconTextIconListViewItem(l, 0, 0, getString(R.string.light_load_settings),
                            R.drawable.ic_chevron_right, R.color.wink_light_slate);
                default:
                    return mFactory.getIconTextIconListViewItem(l, 0, 0, getString(R.string.dimmer_settings),
                            R.drawable.ic_chevron_right, R.color.wink_light_slate);
            }
        }

        @Override
        public String[] getRowViewTypes() {
            // Both rows share one icon-text-icon layout, so a single view type is declared for the
            // section.
            return new String[] {"ICON_ICON"};
        }

        @Override
        public String getRowViewType(int i) {
            return "ICON_ICON";
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }

        @Override
        public void onItemClick(boolean longClick, int position) {
            switch (SettingRowType.fromInteger(position)) {
                case LIGHT_LOAD:
                    // mSwitchID stays null until the fetch in loadContent succeeds; a tap before
                    // then only logs and opens nothing.
                    launchSetting(LightLoadSettingFragment.class, mSwitchID);
                    break;
                case BRIGHTNESS:
                    launchSetting(BrightnessSettingFragment.class, mDevice.getId());
                    break;
            }
        }

        /**
         * Both target screens receive the id under "object_id" and the "tapt" switch type, and are
         * started inside the generic wrapper activity.
         */
        public final void launchSetting(Class<? extends Fragment> fragmentClass, String objectId) {
            if (objectId != null) {
                Bundle bundle = new Bundle();
                bundle.putString("object_id", objectId);
                bundle.putString("switch_type", "tapt");
                GenericFragmentWrapperActivity.startWithFragment(mContext, fragmentClass, bundle);
            }
            else {
                log.debug("launchSetting mSwitchID==null");
            }

        }
    }

    @Override
    public void loadContent() {
        // The fetch runs asynchronously and super.loadContent runs right after it starts, not
        // after it finishes. If several non-relay switches in the same gang match, the last one in
        // the response wins.
        CacheableApiElement.fetchElements("binary_switches", getActivity(), new WinkDevice.ListResponseHandler() {
            @Override
            public void onSuccess(WinkDevice[] response) {
                if (isPresent()) {
                    for (WinkDevice device : response) {
                        if (mDevice != null && device instanceof BinarySwitch && !((BinarySwitch) device).isRelay() &&
                                mDevice.getId().equals(device.getGangId())) {
                            mSwitchID = device.getId();
                        }
                    }
                }
            }
        });
        super.loadContent();
    }

    /**
     * Written only by the fetch callback in loadContent.
     */
    public String mSwitchID = null;
} // TaptSettingsFragment class
