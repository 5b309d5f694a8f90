/*
 * Shows a single radio-button list for choosing between a two-across and a three-across lights
 * layout, and stores the choice on the authenticated user. The selection is written as soon as a
 * row is picked via setSelectedRow, and each row's checked state is read back from the same
 * preference when it is bound. The fragment also replaces the support action bar with its own
 * configurable bar titled "Layout", whose cancel and done buttons both just close the activity.
 */
package com.ralrevik.android.wink.core.devices.light;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.RadioButtonSection;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

public class LayoutSettingsFragment extends SectionalListFragment {

    @Override
    public void createSections() {
        // The layout section is the only section on this screen, so row indexes map straight to
        // layout choices.
        addSection(new LayoutSection(getActivity()));
    }

    public final void initActionBar() {
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle("Layout");
        mActionBar.setLeftVisible(false);

        // Cancel does not undo anything, because the chosen layout has already been stored when
        // the row was picked.
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onDone() {
                getActivity().finish();
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated so the base fragment's setup is done before the bar is
        // configured.
        initActionBar();
    }

    public class LayoutSection extends RadioButtonSection {

        /**
         * Read once when the section is built; updateState writes through this instance.
         */
        public User user = User.retrieveAuthUser();

        public LayoutSection(Context context) {
            super(context);
        }

        /**
         * Order matters: index 0 is two across and index 1 is three across, matching
         * getSelectedRow and setSelectedRow.
         */
        public int[] mTitleResources = new int[]{
                R.string.two_across,
                R.string.three_across
        };

        @Override
        public String getHeaderTitle() {
            return " ";
        }

        @Override
        public int getRowCount() {
            return mTitleResources.length;
        }

        @Override
        public String getRowTitle(int row) {
            return getString(mTitleResources[row]);
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            RadioButtonListViewItem view = mFactory.getRadioButtonListViewItem(convertView, getRowTitle(row));
            // Row 0 gets the two-across icon, and every other row gets the three-across icon.
            if (row == 0) {
                view.setLeftIconColorRes(R.color.dark_gray);
                view.setLeftIconRes(R.drawable.ic_lightslayout_2across);
            } else {
                view.setLeftIconColorRes(R.color.dark_gray);
                view.setLeftIconRes(R.drawable.ic_lightslayout_3across);
            }

            // The checked state comes from the stored preference on every bind: if three columns
            // is on, getSelectedRow returns 1, so row 1 is checked and row 0 is not.
            // setItemChecked keeps the list's own checked state matching the radio button.
            boolean checked = getSelectedRow() == row;
            view.setChecked(checked);
            setItemChecked(row, checked);

            return view;
        }

        // Row 0 is the two-column layout, row 1 the three-column layout
        @Override
        public int getSelectedRow() {
            boolean threeColumns = User.retrieveAuthUser().shouldUseThreeColumnLights(getContext());
            return threeColumns ? 1 : 0;
        }

        @Override
        public void setSelectedRow(int position) {
            // Only position 1 turns three columns on; 0 or any other value stores false.
            updateState(position == 1);
        }

        public final void updateState(boolean threeColumns) {
            user.setShouldUseThreeColumnLights(getContext(), threeColumns);
        }
    }

}
