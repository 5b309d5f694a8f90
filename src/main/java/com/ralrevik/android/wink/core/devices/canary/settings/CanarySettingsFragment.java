/*
 * Builds the settings list for a canary group. In order, it adds a header, the name, model and
 * status sections, a list of member device names and a help section. Help has only an FAQ row,
 * which opens a web page. A delete section comes last when one is available. The order of the
 * addSection calls is the order on screen.
 */
package com.ralrevik.android.wink.core.devices.canary.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.sectionallist.HelpSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class CanarySettingsFragment extends SettingsFragment {

    @Override
    public void createSections() {
        addHeaderSection();
        addNameModelAndStatusSections();
        addSection(new DeviceNameSection(getActivity()));
        addSection(new HelpSection(getActivity()) {
            @Override
            public boolean hasFAQ() {
                return true;
            }

            @Override
            public boolean hasTutorial() {
                return false;
            }

            @Override
            public boolean hasUserManual() {
                return false;
            }

            @Override
            public int getRowCount() {
                // One row, at index 0, is the FAQ row.
                mProductFAQRow = 0;
                return 1;
            }

            @Override
            public void onItemClick(boolean isInspection, int position) {
                // Every row click opens the FAQ page; position and isInspection are not looked at.
                WebviewActivity.open(CanarySettingsFragment.this.getActivity(),
                        new Product.Instructions("http://www.vendor.example/help/products/canary-all-in-one-security/#faq", false));
            }
        });

        // Kept in the mDeleteSection field and added only when getDeleteSection returns one.
        mDeleteSection = getDeleteSection();
        if (mDeleteSection != null) {
            addSection(mDeleteSection);
        }
    }

    /**
     * Lists one row per group member under a "devices in this location" header. mDevice is read as
     * a Group on each call, so rows follow the members array as it is now.
     */
    public class DeviceNameSection extends Section {

        public DeviceNameSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.devices_in_this_location);
        }

        @Override
        public int getRowCount() {
            Group group = (Group) CanarySettingsFragment.this.mDevice;
            return group.members.length;
        }

        @Override
        public String getRowViewType(int row) {
            // Every row uses this one type, which matches the single entry getRowViewTypes
            // returns.
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            Group group = (Group) CanarySettingsFragment.this.mDevice;
            CacheableApiElement element = group.members[row].retrieveObject();
            // A member whose object cannot be retrieved is shown with an empty title.
            String title = "";
            if (element != null) {
                title = element.getDisplayName(CanarySettingsFragment.this.getActivity());
            }
            return mFactory.getTextListViewItem(convertView, title);
        }
    }
}
