/*
 * Settings screen for a cloud clock, built from the shared SettingsFragment sections with a
 * clock-specific section added between device info and location. loadContent casts mDevice to
 * CloudClock before super.loadContent runs. The clock section offers display language and alarms,
 * and each opens its own fragment in a GenericFragmentWrapperActivity with the device key passed
 * as "object_key". The section has no rows while no clock is set.
 */
package com.ralrevik.android.wink.core.devices.nimbus.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.nimbus.CloudClock;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

import java.util.Locale;

public class NimbusSettingsFragment extends SettingsFragment {

    public CloudClock mCloudClock;

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();

        NimbusSettingsSection nimbusSettingsSection = new NimbusSettingsSection(getActivity());
        addSection(nimbusSettingsSection);

        addLocationSection();

        addUsersHelpAndDeleteSections();
    }

    @Override
    public void loadContent() {
        // The cast requires the device to be a CloudClock, and it is stored before the parent
        // loads content.
        mCloudClock = (CloudClock) mDevice;
        super.loadContent();
    }

    public class NimbusSettingsSection extends Section {

        public NimbusSettingsSection(Context context) {
            super(context);
        }

        @Override
        public boolean isRowEnabled(int section) {
            return true;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.settings);
        }

        @Override
        public int getRowCount() {
            // Row 0 is display language and row 1 is alarms.
            return mCloudClock != null ? 2 : 0;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int pos) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            if (pos == 0) {
                // The detail reads French only when the locale matches "fr_FR" ignoring case, as
                // with "fr_fr". A null locale or any other value shows English.
                String detailText = Locale.FRANCE.toString().equalsIgnoreCase(mCloudClock.locale) ? getString(R.string.french) : getString(R.string.english);
                return mFactory.getIconDetailTextListViewItem(convertView, mContext.getString(R.string.display_labels), detailText, R.color.wink_light_slate, 0, R.color.wink_light_slate);
            } else  {
                return mFactory.getIconDetailTextListViewItem(convertView, mContext.getString(R.string.nimbus_alarms), null, R.color.wink_light_slate, 0, R.color.wink_light_slate);
            }
        }

        @Override
        public void onItemClick(boolean isSelected, int position) {
            // Both screens get the same "object_key" argument, which they read in onViewCreated to
            // find the device. Any position other than 0 opens alarms.
            if (position == 0) {
                Bundle args = new Bundle();
                args.putString("object_key", mDevice.getKey());
                GenericFragmentWrapperActivity.startWithFragment(mContext, LanguageFragment.class, args);
            } else {
                Bundle args = new Bundle();
                args.putString("object_key", mDevice.getKey());
                GenericFragmentWrapperActivity.startWithFragment(mContext, AlarmFragment.class, args);
            }
        }
    }

}
