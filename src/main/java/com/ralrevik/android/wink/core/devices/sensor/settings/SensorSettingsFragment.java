/*
 * Builds the settings list for a sensor device, in this order: header, device info, notifications,
 * an optional on/off and Wi-Fi section for SensorPods whose isSpotterV2 returns true, sensor type,
 * sensitivity and LED, location, then users, help and delete. Each tappable row opens its own
 * screen through GenericFragmentWrapperActivity and passes the device key under "object_key", so
 * the target fragment can fetch the cached device. Sections with a varying set of rows work out
 * each row's index in getRowCount, and getRowView and onItemClick then compare positions against
 * those indices. Devices of model "wink_relay_sensor" get an informational note in place of the
 * usual delete section.
 */
package com.ralrevik.android.wink.core.devices.sensor.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.sensor.ui.SensorEditTypeFragment;
import com.ralrevik.android.wink.core.devices.spotteruniq.SensorOnOffFragment;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeleteSection;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.ui.help.WifiSettingsFragment;
import com.norrefen.common.sensor.Sensor;

import java.util.List;

public class SensorSettingsFragment extends SettingsFragment {
    /**
     * Stays null when the device supports no categories; the type row then shows no subtitle and
     * is hidden anyway.
     */
    public String mCategory;

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addNotificationSection();
        // The instanceof check comes first, so the cast runs only for SensorPod devices.
        if (mDevice instanceof SensorPod && ((SensorPod)mDevice).isSpotterV2()) {
            addSection(new UniqSection(getActivity()));
        }
        addSection(new SensorTypeSection(getActivity()));
        addSection(new SensorSettingsSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public DeleteSection getDeleteSection() {
        // A null device or any other model falls back to the default delete section.
        if (mDevice != null && "wink_relay_sensor".equals(mDevice.manufacturer_device_model)) {
            return new NoteSection(getActivity());
        } else {
            return super.getDeleteSection();
        }
    }

    @Override
    public void loadContent() {
        // The category is read before super.loadContent so that it is already set when the
        // sections are built and drawn.
        if (mDevice.getSupportedCategories(getActivity()).size() > 0) {
            mCategory = mDevice.getCategory(getActivity());
        }
        super.loadContent();
    }

    public class SensorTypeSection extends Section {
        public SensorTypeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(recycledView, R.string.configuration);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int position, View recycledView, ViewGroup parent) {
            String title = getString(R.string.sensor_type);
            String subtitle = null;
            // Without a category the subtitle stays null.
            if (mCategory != null) {
                subtitle = getString(Sensor.getStringResForCategory(mCategory));
            }
            return mFactory.getIconDetailTextListViewItem(recycledView, title, subtitle, 0, 0);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean headerView, int position) {
            Bundle args = new Bundle();
            args.putString("object_key", mDevice.getKey());
            // Opens the type editor, which receives the device only by its cache key.
            GenericFragmentWrapperActivity.startWithFragment(getActivity(), SensorEditTypeFragment.class, args);
        }

        @Override
        public int getRowCount() {
            // The row appears only when a device is present and supports at least one category;
            // otherwise the count is 0.
            return mDevice == null ? 0 : mDevice.getSupportedCategories(getActivity()).size() > 0 ? 1 : 0;
        }
    }

    public class SensorSettingsSection extends Section {
        /**
         * Row indices for this section, recomputed in each getRowCount call; a field the device
         * does not support leaves its index at INVALID_POSITION.
         */
        public int mSensitivityRow, mLedRow;
        public List<Double> mSensitivityOptions;

        public SensorSettingsSection(Context context) {
            super(context);
            // Options are read once when the section is built. For devices without the sensitivity
            // field the list stays null, and no sensitivity row is shown.
            if (mDevice != null && mDevice.supportsField("motion_sensitivity")) {
                mSensitivityOptions = mDevice.getDoubleChoicesForField("motion_sensitivity");
            }
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(recycledView, R.string.settings);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int position, View recycledView, ViewGroup parent) {
            String title, subtitle = "";
            // Any position that is not the sensitivity row is treated as the LED row, since these
            // are the only two rows getRowCount can produce.
            if (position == mSensitivityRow) {
                title = getString(R.string.motion_sensitivity);
                // Uses the same bands as the sensitivity screen, so the subtitle names the option
                // that screen shows as checked. With options [1.0, 0.75, 0.5, 0.25, 0.0], a value
                // of 0.3 is not above 0.75 or 0.5 but is above 0.25, giving value_3.
                Double value = mDevice.getDisplayDoubleValue("motion_sensitivity");
                if (value > mSensitivityOptions.get(1)) {
                    subtitle = getString(R.string.settings_motion_sensitivity_value_1);
                } else if (value > mSensitivityOptions.get(2)) {
                    subtitle = getString(R.string.settings_motion_sensitivity_value_2);
                } else if (value > mSensitivityOptions.get(3)) {
                    subtitle = getString(R.string.settings_motion_sensitivity_value_3);
                } else if (value > mSensitivityOptions.get(4)) {
                    subtitle = getString(R.string.settings_motion_sensitivity_value_4);
                } else if (value <= mSensitivityOptions.get(4)) {
                    subtitle = getString(R.string.settings_motion_sensitivity_value_5);
                }
            } else {
                title = getString(R.string.led_indicator);
                String value = mDevice.getDisplayStringValue("led_indicator");
                // Only "on" is shown as on; any other value, including null, is shown as off.
                subtitle = "on".equals(value) ? getString(R.string.on) : getString(R.string.off);
            }
            return mFactory.getIconDetailTextListViewItem(recycledView, title, subtitle, 0, 0);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean headerView, int position) {
            Bundle args = new Bundle();
            args.putString("object_key", mDevice.getKey());
            // The sensitivity row opens the radio list, and any other row opens the LED switch
            // screen.
            Class clazz = position == mSensitivityRow ? SensorMotionSensitivityFragment.class : SensorLedFragment.class;
            GenericFragmentWrapperActivity.startWithFragment(getActivity(), clazz, args);
        }

        @Override
        public int getRowCount() {
            int count = 0;

            // Both indices are reset on every count, so a field the device no longer supports
            // cannot keep an old index. If both fields are supported, sensitivity is row 0 and LED
            // is row 1; if only the LED field is, LED is row 0 and sensitivity stays at -1.
            mSensitivityRow = AdapterView.INVALID_POSITION;
            mLedRow = AdapterView.INVALID_POSITION;

            if (mDevice.supportsField("motion_sensitivity")) {
                mSensitivityRow = count;
                count++;
            }
            if (mDevice.supportsField("led_indicator")) {
                mLedRow = count;
                count++;
            }

            return count;
        }
    }


    public class NoteSection extends DeleteSection {
        public NoteSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            // The header gets a single space as its label, so it shows no visible title.
            return mFactory.getHeaderListViewItem(recycledView, " ");
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int position, View recycledView, ViewGroup parent) {
            String deleteNote = getString(R.string.delete_relay_sensor_note);

            IconTextDetailListViewItem item = mFactory.getIconDetailTextListViewItem(recycledView, deleteNote, null, R.color.wink_dark_slate, 0, 0);
            // The light gray background sets the note apart from the ordinary setting rows above
            // it.
            item.setBackground(R.color.light_gray);
            return item;
        }

        @Override
        public String getDisplayType() {
            return null;
        }

        @Override
        public DeleteSection.DeleteDeviceListener getDeleteDeviceListener() {
            return null;
        }

        @Override
        public int getRowCount() {
            return 1;
        }
    }
    /**
     * Extra rows, shown only for SensorPods whose isSpotterV2 returns true: an on/off screen and,
     * depending on sharing rights, Wi-Fi settings.
     */
    public class UniqSection extends Section {
        public int mSensorOnOffRow, mWifiSettingsRow;

        public UniqSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(recycledView, R.string.settings);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int position, View recycledView, ViewGroup parent) {
            if (position == mSensorOnOffRow) {
                return mFactory.getTextListViewItem(recycledView, getString(R.string.sensors_turn_on_off));
            } else if (position == mWifiSettingsRow) {
                return mFactory.getTextListViewItem(recycledView, R.string.wifi_settings);
            } else {
                // Thrown for any position that matches neither computed row index.
                throw new IllegalStateException("couldn't find view for row: " + position);
            }
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean headerView, int position) {
            Bundle args = new Bundle();
            args.putString("object_key", mDevice.getKey());
            // The screens opened here also receive the device id in addition to its cache key.
            args.putString("object_id", mDevice.getId());
            if (position == mSensorOnOffRow) {
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), SensorOnOffFragment.class, args);
            } else if (position == mWifiSettingsRow) {
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), WifiSettingsFragment.class, args);
            }
        }

        @Override
        public int getRowCount() {
            int rowCount = 0;

            // Both indices are cleared first, so the Wi-Fi index does not survive once the user
            // loses the right to manage sharing.
            mSensorOnOffRow = AdapterView.INVALID_POSITION;
            mWifiSettingsRow = AdapterView.INVALID_POSITION;

            // The sensor on/off row is always shown. The Wi-Fi row follows it only for users who
            // can manage sharing.
            mSensorOnOffRow = rowCount++;
            if (mCurrentUserCanManageSharing) {
                mWifiSettingsRow = rowCount++;
            }

            // The count is 1 or 2. For a user who can manage sharing, on/off is row 0 and Wi-Fi is
            // row 1.
            return rowCount;
        }
    }
}
