/*
 * Builds the doorbell's settings screen as a stack of list sections, one of them the inner
 * DoorbellSelectionSection. createSections adds the header, the name editor, an optional model
 * section, notifications, the doorbell's own two-row section, location, and the users, help and
 * delete sections. The two doorbell rows do not edit anything in place. Each opens
 * SelectElementsFragment in a wrapper activity to pick either locks or scene shortcuts for this
 * device.
 */
package com.ralrevik.android.wink.core.devices.doorbell.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.EditNameSection;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.doorbell.DoorbellView;
import com.ralrevik.android.wink.core.engine.shortcut.ShortcutActivity;
import com.ralrevik.android.wink.core.listviewitem.SelectElementsFragment;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.ModelSection;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class DoorbellSettingsFragment extends SettingsFragment {

    @Override
    public void createSections() {
        addSection(new DeviceHeaderSection(getActivity()));
        // The name section is stored in the inherited field as it is added, so the base fragment
        // can reach it later.
        addSection(mEditNameSection = new EditNameSection(getActivity()));
        ModelSection modelSection = getModelSection();
        // getModelSection can return null, and then the model section is left out rather than
        // added empty.
        if (modelSection != null) {
            addSection(modelSection);
        }
        addNotificationSection();
        addSection(new DoorbellSelectionSection(getActivity()));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    /**
     * Two fixed rows: row 0 picks locks and row 1 picks scene shortcuts. getRowCount, getRowView
     * and onItemClick must agree on this numbering.
     */
    public class DoorbellSelectionSection extends Section {

        public DoorbellSelectionSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 2;
        }

        @Override
        public boolean isRowEnabled(int rowPosition) {
            return true;
        }

        @Override
        public String getRowViewType(int position) {
            // Every row uses the same view type, which is the only entry getRowViewTypes declares.
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public void onItemClick(boolean isStackedItem, int rowPosition) {
            Bundle extras;
            // Row 1 opens the scene picker. Any other position, in practice row 0, opens the lock
            // picker. The selection key comes from DoorbellView.getKey for this device, and the
            // scene variant also passes true and ShortcutActivity.class to createArgs.
            if (rowPosition == 1) {
                extras = SelectElementsFragment.createArgs("scene",
                        DoorbellView.getKey("scene", mDevice), true,
                        ShortcutActivity.class);
                GenericFragmentWrapperActivity.startWithFragment(mContext,
                        SelectElementsFragment.class, extras, getString(R.string.doorbell_shortcut_selection));
            } else {
                extras = SelectElementsFragment.createArgs("lock",
                        DoorbellView.getKey("lock", mDevice));
                GenericFragmentWrapperActivity.startWithFragment(mContext,
                        SelectElementsFragment.class, extras, getString(R.string.doorbell_locks_selection));
            }
        }

        @Override
        public View getRowView(int rowPosition, View convertView, ViewGroup parent) {
            int resource;
            // The labels mirror onItemClick. Row 0 is locks and row 1 is shortcuts, and the same
            // string resources serve as the title of each picker screen.
            if (rowPosition == 0) {
                resource = R.string.doorbell_locks_selection;
            } else {
                resource = R.string.doorbell_shortcut_selection;
            }
            return mFactory.getTextListViewItem(convertView, resource);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.settings);
        }
    }
}
