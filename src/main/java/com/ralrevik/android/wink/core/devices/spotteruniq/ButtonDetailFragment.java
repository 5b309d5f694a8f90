/*
 * Shows one spotter button as a picture of the device with that button highlighted, followed by
 * the robots whose first cause watches that button. onCreate reads the placement, device key and
 * kiosk flag from the hosting activity's intent and looks up the sensor pod. onViewCreated and
 * both sections depend on those fields, so onCreate must run before them. onResume reloads the
 * robot list each time the fragment comes back to the foreground and redraws the list. In kiosk
 * mode the action bar is hidden, a control bar whose cancel button finishes the activity is shown,
 * and the row for making a new robot is left out.
 */
package com.ralrevik.android.wink.core.devices.spotteruniq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.robot.RobotActivity;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Arrays;
import java.util.List;

public class ButtonDetailFragment extends SectionalListFragment {

    /**
     * Matching robots, filled by retrieveRobots on every resume; it is null before the first load,
     * and DeviceRobotSection counts that as zero robots.
     */
    public List<Robot> mRobots;

    public ProgressBar mControlProgressBar;
    public ColorableImageView mControlBarCancel;
    public TextView mControlBarTitle;
    public RelativeLayout mControlBar;

    /**
     * Looked up in onCreate from the intent's object key; the cast and every later call on it
     * assume the key resolves to a SensorPod.
     */
    public SensorPod mSensorPod = null;
    /**
     * Button shown on this screen. Its display field is the property the robot filter matches and
     * the observed field handed to a new robot; SpotterSection skips highlighting when it is null.
     */
    public FieldType.Placement mPlacement;
    public boolean mKiosk = false;

    /**
     * Sections are listed in the order they are added, so the device picture comes before the
     * robot list.
     */
    @Override
    public void createSections() {
        addSection(new SpotterSection(getActivity()));
        addSection(new DeviceRobotSection(getActivity()));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        mPlacement = (FieldType.Placement) intent.getSerializableExtra("placement");
        String button_key = intent.getStringExtra("object_key");
        mKiosk = intent.getBooleanExtra("kiosk", false);
        mSensorPod = (SensorPod) WinkDevice.retrieve(button_key);
        Utils.setActionBarTitle(getActivity(), getString(R.string.spotter_smart_button), mSensorPod.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up robots that were created or edited in
        // RobotActivity once the user returns.
        retrieveRobots();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mControlBar = (RelativeLayout) view.findViewById(R.id.control_bar);
        // GONE rather than INVISIBLE outside kiosk mode, so the bar takes no space in the layout.
        mControlBar.setVisibility(mKiosk ? View.VISIBLE : View.GONE);

        // Kiosk mode shows a control bar with a cancel button
        if (mKiosk) {
            mControlBarTitle = (TextView) mControlBar.findViewById(R.id.control_bar_title);
            mControlBarCancel = (ColorableImageView) mControlBar.findViewById(R.id.control_bar_cancel);
            mControlProgressBar = (ProgressBar) mControlBar.findViewById(R.id.control_bar_progress);
            mControlBarCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            // Hide the regular title bar
            mActionBar.setVisibility(View.INVISIBLE);
            // The control bar stands in for the hidden action bar and shows the device name in
            // capitals.
            mControlBarTitle.setText(mSensorPod.getName().toUpperCase());
        }
    }

    /**
     * Requests the non-event robots for the pod's type and keeps a robot only when its first cause
     * observes this pod, matched by both type and id, and this button's display field. Robots with
     * no causes, or that name this button only in a later cause, are dropped. The list is then
     * redrawn with the new rows.
     */
    public final void retrieveRobots() {
        mRobots = Robot.retrieveAllNonEventsByTypesAndFilter(Arrays.asList(mSensorPod.getType()),
                new Robot.Filter() {
            @Override
            public boolean filter(Robot robot) {
                Condition[] causes = robot.causes;
                return causes != null && causes.length >= 1
                        && causes[0].observed_object_type.equals(mSensorPod.getType())
                        && causes[0].observed_object_id.equals(mSensorPod.getId())
                        && causes[0].getObservedProperty() != null
                        && causes[0].getObservedProperty().equals(mPlacement.getDisplayField());
            }
        },mSensorPod.getNavigationType());
        notifyDataSetChanged();
    }

    /**
     * Lists the matching robots; outside kiosk mode one extra row is added at the end for making a
     * new robot.
     */
    public class DeviceRobotSection extends Section {

        public DeviceRobotSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView,
                    R.string.spotter_robots_using_this_button);
        }

        @Override
        public int getRowCount() {
            // For example, 3 robots outside kiosk mode give 4 rows, and row 3 is the new-robot
            // row; in kiosk mode the same 3 robots give 3 rows.
            return (mRobots != null ? mRobots.size() : 0) + (mKiosk ? 0 : 1);
        }

        @Override
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            // The new-robot row is checked first, so the last position never indexes past the end
            // of mRobots.
            if (!mKiosk && position == getRowCount() - 1) {
                // The last row offers creating a new robot
                String title = getString(R.string.make_a_new_robot);
                return mFactory.getIconTextListViewItem(convertView, title, R.drawable.ic_add_inline, R.color.wink_robot_green);
            } else {
                String title = mRobots.get(position).getName();
                return mFactory.getIconTextListViewItem(convertView, title, R.drawable.ic_robot, R.color.wink_robot_green);
            }
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean header, int position) {
            Intent intent = new Intent(mContext, RobotActivity.class);
            // A new robot gets the pod key and this button's field, so the editor starts with this
            // button as its cause; an existing robot is opened by its own key.
            if (!mKiosk && position == getRowCount() - 1) {
                intent.putExtra("cause_device_key", mSensorPod.getKey());
                intent.putExtra("observed_field", mPlacement.getDisplayField());
            } else {
                intent.putExtra("object_key", mRobots.get(position).getKey());
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Single-row section that draws the device with the chosen button highlighted.
     */
    public class SpotterSection extends Section {

        public SpotterSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, 0);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new SpotterListViewItem is built only when there is
            // nothing to recycle.
            if (convertView == null) {
                convertView = new SpotterListViewItem(getActivity());
            }
            SpotterListViewItem item = (SpotterListViewItem) convertView;
            if (mPlacement != null) {
                // setButton also turns touch off on the item, so this picture only displays the
                // button and does not react to taps.
                item.setButton(mPlacement);
            }
            return convertView;
        }

        @Override
        public String getRowViewType(int row) {
            return SpotterListViewItem.TYPE;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{SpotterListViewItem.TYPE};
        }

    }
}
