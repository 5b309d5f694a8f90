/*
 * Shows a read-only list of four tips, each row built from a title string, a description string,
 * an icon and a colour. The activity hands its wrapper a fresh LearnMoreFragment and a title, and
 * the fragment's createSections adds one anonymous Section. That section has an empty header and a
 * single row view type, and it picks each row's resources by position.
 */
package com.ralrevik.android.wink.core.devices.ac.activity;

import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.FragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

public class AcLearnMoreActivity extends FragmentWrapperActivity {

    /**
     * The wrapper gets its content from here, and each call returns a new fragment instance.
     */
    @Override
    public SectionalListFragment getFragment() {
        return new LearnMoreFragment();
    }

    @Override
    public String getActionBarTitle() {
        return "Aros";
    }

    public static class LearnMoreFragment extends SectionalListFragment {

        @Override
        public void createSections() {
            // The section's rows come from the inherited mFactory, which is passed the recycled
            // convertView for each row.
            addSection(new Section(getActivity()) {

                @Override
                public String[] getRowViewTypes() {
                    return new String[]{"IconTextDetailListViewItem-Vert"};
                }

                @Override
                public int getRowCount() {
                    // This count must stay in step with getRowView, which has branches for
                    // positions 0 to 2 and sends every other position to the final branch. Raising
                    // the count would only repeat the last tip.
                    return 4;
                }

                @Override
                public String getRowViewType(int position) {
                    return "IconTextDetailListViewItem-Vert";
                }

                @Override
                public View getHeaderView(View convertView, ViewGroup parent) {
                    return mFactory.getEmptyHeaderListViewItem(convertView);
                }

                @Override
                public View getRowView(int position, View convertView, ViewGroup parent) {
                    // Only the resource ids differ between branches, and all four rows share the
                    // same colour resource.
                    if (position == 0) {
                        return mFactory.getIconDetailTextListViewItem(convertView
                                , R.string.smart_tip_title
                                , R.string.smart_tip_description
                                , R.drawable.ic_smart_display
                                , R.color.wink_dark_slate);
                    } else if (position == 1) {
                        return mFactory.getIconDetailTextListViewItem(convertView
                                , R.string.temp_tip_title
                                , R.string.temp_tip_description
                                , R.drawable.ic_temperature_78_display
                                , R.color.wink_dark_slate);
                    } else if (position == 2) {
                        return mFactory.getIconDetailTextListViewItem(convertView
                                , R.string.night_tip_title
                                , R.string.night_tip_description
                                , R.drawable.ic_night_display
                                , R.color.wink_dark_slate);
                    } else {
                        return mFactory.getIconDetailTextListViewItem(convertView
                                , R.string.window_tip_title
                                , R.string.window_tip_description
                                , R.drawable.ic_device_blinds_display
                                , R.color.wink_dark_slate);
                    }
                }
            });

        }
    }
}
