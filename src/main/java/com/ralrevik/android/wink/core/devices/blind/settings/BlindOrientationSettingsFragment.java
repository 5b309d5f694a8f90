/*
 * Lets the user choose whether a blind opens bottom-up or top-down, and saves that choice to the
 * device. The fragment arguments carry the device id, which update uses to load the blind and turn
 * its configured orientation into the selected radio row. Tapping a row records and checks it, and
 * saveOrientation writes the matching orientation into the blind's configuration and sends it to
 * the server. The list has three sections: an illustration, the two radio rows and a description
 * text.
 */
package com.ralrevik.android.wink.core.devices.blind.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.Capabilities;
import com.ralrevik.android.wink.api.Configuration;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.blind.Blind;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class BlindOrientationSettingsFragment extends SectionalListFragment {
    /**
     * Row indices of the two radio buttons in OrientationSection; row 0 maps to the NORMAL
     * orientation and row 1 to TOP_BOTTOM.
     */
    private static final int BOTTOM_OR_FRONT = 0;
    private static final int TOP_OR_BACK = 1;
    /**
     * Index of the checked radio row; it stays on the bottom-up row until update reads the stored
     * orientation.
     */
    public int mSelectedRow = BOTTOM_OR_FRONT;
    /**
     * Id read from the fragment arguments under "object_id"; when it is empty, update leaves
     * mBlind unset.
     */
    public String mBlindId;
    /**
     * Blind loaded by update; saveOrientation dereferences it, so a row click needs update to have
     * loaded it first.
     */
    public Blind mBlind;

    @Override
    public void createSections() {
        addSection(new HeaderSection(getActivity()));
        addSection(new OrientationSection(getActivity()));
        addSection(new OrientationDescriptionSection(getActivity()));
    }

    /**
     * Single-row section showing the orientation illustration on a transparent background under a
     * blank header.
     */
    public class HeaderSection extends Section {

        public HeaderSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    IconListViewItem.class.getSimpleName()
            };
        }

        @Override
        public String getRowViewType(int position) {
            return IconListViewItem.class.getSimpleName();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.blank);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconListViewItem item = mFactory.getIconListViewItem(convertView, R.drawable.pella_shades_orientation_settings);
            item.setBackground(R.color.transparent);
            return item;
        }
    }

    /**
     * Two radio rows in single-choice mode; each bind reads mSelectedRow, so after update changes
     * it, notifyDataSetChanged redraws the correct row as checked.
     */
    public class OrientationSection extends Section {

        public OrientationSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    RadioButtonListViewItem.class.getSimpleName()
            };
        }

        @Override
        public String getRowViewType(int position) {
            return RadioButtonListViewItem.class.getSimpleName();
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        /**
         * The selection is updated before saving because saveOrientation derives the orientation
         * from mSelectedRow; every tap sends an update request, even on the row that is already
         * checked.
         */
        @Override
        public void onItemClick(boolean longClick, int position) {
            mSelectedRow = position;
            setItemChecked(position, true);
            saveOrientation();
        }

        @Override
        public int getRowCount() {
            return 2;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.blank);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            RadioButtonListViewItem rowView = null;
            if (position == 0) {
                rowView = mFactory.getRadioButtonListViewItem(convertView, getString(R.string.blinds_bottom_up));
            } else if (position == 1) {
                rowView = mFactory.getRadioButtonListViewItem(convertView, getString(R.string.blinds_top_down));
            }
            // Both the radio widget and the list's checked state are set, so they stay in step
            // with mSelectedRow when views are recycled.
            rowView.setChecked(mSelectedRow == position);
            setItemChecked(position, mSelectedRow == position);

            return rowView;
        }
    }

    /**
     * Single row of description text on a transparent background, with a light slate title color.
     */
    public class OrientationDescriptionSection extends Section {

        public OrientationDescriptionSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "IconTextDetailListViewItem-Horiz"
            };
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.blank);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem view = mFactory.getTextListViewItem(convertView, R.string.blinds_orientation_description);
            view.setBackground(R.color.transparent);
            view.setTitleColor(BlindOrientationSettingsFragment.this.getResources().getColor(R.color.wink_light_slate));
            return view;
        }
    }

    /**
     * Does nothing when there are no arguments; otherwise it stores the id and loads the blind.
     */
    public final void initBlind() {
        Bundle b = this.getArguments();
        if (b != null) {
            mBlindId = b.getString("object_id");
            update();
        }
    }

    /**
     * Loads the blind before setting the action bar title; this runs again each time the view is
     * created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBlind();
        initActionBar();
    }

    public final void initActionBar() {
        Utils.setActionBarTitle(getActivity(), getString(R.string.blinds_orientation));
    }

    /**
     * Fills in missing Capabilities and Configuration objects so the orientation can be set, then
     * sends the blind to the server while the progress spinner shows.
     */
    public final void saveOrientation() {
        if (mBlind.getCapabilities() == null) {
            mBlind.setCapabilities(new Capabilities());
        }
        if (mBlind.getCapabilities().getConfiguration() == null) {
            mBlind.getCapabilities().setConfiguration(new Configuration());
        }

        // Row 0 gives NORMAL and any other row gives TOP_BOTTOM.
        Configuration.Orientation orientation = mSelectedRow == BOTTOM_OR_FRONT ? Configuration.Orientation.NORMAL : Configuration.Orientation.TOP_BOTTOM;
        mBlind.getCapabilities().getConfiguration().setOrientation(orientation);

        getActivity().setProgressBarIndeterminateVisibility(true);
        mBlind.update(getActivity(), new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice object) {
                super.onSuccess(object);
                // The response can arrive after the screen is gone, so the cached copy is
                // persisted and the spinner hidden only while isPresent reports true.
                if (isPresent()) {
                    mBlind.persist(getActivity());
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On failure the local blind keeps the new orientation but is not persisted; the
                // spinner is hidden and a server-failure toast is shown.
                if (isPresent()) {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                    Utils.showToast(getContext(), R.string.failure_server, false);
                }
            }
        });
    }

    /**
     * Loads the blind from the stored id and maps its orientation to a radio row: TOP_BOTTOM
     * selects row 1, and any other value, including null, selects row 0.
     */
    public final void update() {
        if (!TextUtils.isEmpty(mBlindId)) {
            mBlind = Blind.retrieve(mBlindId);
            // A blind with no capabilities gets an empty Capabilities holding an empty
            // Configuration, so it falls to row 0 below.
            if (mBlind.getCapabilities() == null) {
                mBlind.setCapabilities(new Capabilities());
                if (mBlind.getCapabilities().getConfiguration() == null) {
                    mBlind.getCapabilities().setConfiguration(new Configuration());
                }
            }
            if (mBlind.getCapabilities() != null && mBlind.getCapabilities().getConfiguration() != null) {
                Configuration configuration = mBlind.getCapabilities().getConfiguration();
                if (configuration != null) {
                    Configuration.Orientation orientation = configuration.getOrientation();
                    if (Configuration.Orientation.TOP_BOTTOM.equals(orientation)) {
                        mSelectedRow = TOP_OR_BACK;
                    } else {
                        mSelectedRow = BOTTOM_OR_FRONT;
                    }
                }
            }
            // Redraws the list so OrientationSection shows the row just chosen.
            notifyDataSetChanged();
        }
    }
}
