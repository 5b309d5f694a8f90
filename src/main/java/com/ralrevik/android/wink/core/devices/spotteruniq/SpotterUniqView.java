/*
 * Shows one sensor pod as a grouped, sectioned list with three sections: a single row for the pod
 * itself, one row per sensor field and one row per button field. setSensorPod fills the sensor and
 * button lists from the pod's capabilities, refreshes the adapter and then loads the robots whose
 * first cause watches this pod. Those robots set the button row descriptions. They are also what a
 * button press on the pod row triggers: every robot watching the pressed field is activated. Rows
 * that read mSensorPod assume setSensorPod has already run.
 */
package com.ralrevik.android.wink.core.devices.spotteruniq;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Capabilities;
import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.sensor.SensorDeviceDetailFragment;
import com.ralrevik.android.wink.core.devices.sensor.ui.SensorListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;
import com.norrefen.common.sensor.Sensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpotterUniqView extends RelativeLayout {

    public SensorPod mSensorPod = null;
    public List<Sensor> mSensors = new ArrayList<>();
    public List<FieldType> mButtons = new ArrayList<>();
    /**
     * Passes a press on the pod row's button to activateRobotsForField with the placement's
     * display field, so one press can activate several robots.
     */
    public SpotterListViewItem.ButtonListener mButtonListener = new SpotterListViewItem.ButtonListener() {
        @Override
        public void onButtonPressed(FieldType.Placement placement) {
            activateRobotsForField(placement.getDisplayField());
        }
    };

    public SectionedListView mListView;
    public SectionalAdapter mAdapter;
    public boolean mKiosk;
    public List<Robot> mRobots;

    public SpotterUniqView(Context context) {
        super(context);
        init(context);
    }

    public SpotterUniqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpotterUniqView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Activates every robot whose observed cause field equals the given field, passing only the
     * context. It does nothing while robots are not yet retrieved or when the field is null.
     */
    public final void activateRobotsForField(String field) {
        if (mRobots != null && field != null) {
            for (Robot r :  mRobots) {
                if (field.equals(r.getCauseObservedField())) {
                    r.activate(getContext(),null, null, null);
                }
            }
        }
    }

    /**
     * The order of these calls sets the display order: pod row first, then sensors, then buttons.
     */
    public void addSections() {
        mAdapter.addSection(new SpotterSection(getContext()), null);
        mAdapter.addSection(new SensorSection(getContext()), null);
        mAdapter.addSection(new ButtonSection(getContext()), null);
    }

    /**
     * Returns the first robot in mRobots order that watches the field, or null. Button rows use it
     * to choose their description.
     */
    public final Robot getFirstRobotForField(String field) {

        if (mRobots != null && field != null) {
            for (Robot r :  mRobots) {
                if (field.equals(r.getCauseObservedField())) {
                    return r;
                }
            }
        }

        return null;
    }

    /**
     * Initialize the view
     * @param context to inflate the view
     */
    public final void init(Context context) {
        // Attaching to the root makes the inflated layout a child of this RelativeLayout, which is
        // what lets findViewById locate the list view on the next line.
        LayoutInflater.from(context).inflate(R.layout.sectioned_list_w_banner_view, this, true);
        mListView = (SectionedListView)findViewById(R.id.listview);

        // Sections are registered before the adapter goes on the list view. The adapter also acts
        // as the list's item click listener.
        mAdapter = new SectionalAdapter(mListView);
        addSections();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        mAdapter.onAdapterAttached();

    }

    /**
     * Loads robots by the pod's type, then keeps only those whose first cause names this exact pod
     * by both type and id. It needs mSensorPod to be set, and it refreshes the adapter so button
     * rows can switch to robot names.
     */
    public final void retrieveRobots() {
        mRobots = com.ralrevik.android.wink.api.robot.Robot.retrieveAllNonEventsByTypesAndFilter(
                Arrays.asList(new String[] {mSensorPod.getType()}),
                new com.ralrevik.android.wink.api.robot.Robot.Filter() {
                    @Override
                    public boolean filter(com.ralrevik.android.wink.api.robot.Robot robot) {
                        Condition[] causes =  robot.causes;
                        // Robots with no causes are dropped. Only the first cause is checked, so a
                        // robot that watches this pod in a later cause is excluded.
                        return causes != null && causes.length >= 1 &&
                                causes[0].observed_object_type.equals(mSensorPod.getType()) &&
                                causes[0].observed_object_id.equals(mSensorPod.getId());
                    }
                }, mSensorPod.getNavigationType());

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sensors are cleared on every call, but buttons are cleared only when capabilities exist.
     * With null capabilities, the button list from the previous pod stays.
     */
    public void setSensorPod(SensorPod sensorPod, boolean kiosk) {
        this.mSensorPod = sensorPod;
        mSensors.clear();

        this.mKiosk = kiosk;
        final Capabilities caps = sensorPod.getCapabilities();
        if (caps != null) {
            List<FieldType> fields = caps.getFilteredFields(FieldType.getSupportedCategories().get(".sensors"), sensorPod);
            for (FieldType field : fields) {
                // Fields that have no matching Sensor entry are skipped, so mSensors can be
                // shorter than the filtered field list.
                final Sensor sensor = Sensor.getSensor(".sensors", field.getFieldName());
                if (sensor != null) {
                    mSensors.add(sensor);
                }
            }

            mButtons.clear();
            List<FieldType> fieldList = caps.getFilteredFields(Capabilities.getButtonTypes(), sensorPod);
            mButtons.addAll(fieldList);
        }

        // Refreshes right away with the new lists; retrieveRobots refreshes again once robots are
        // loaded.
        mAdapter.notifyDataSetChanged();
        retrieveRobots();
    }

    public class SpotterSection extends Section {

        public SpotterSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View view, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(view, 0);
        }

        @Override
        public View getRowView(int position, View view, ViewGroup parent) {
            // A recycled view is reused as is and only reconfigured below.
            if (view == null) {
                view = new SpotterListViewItem(getContext());
            }
            SpotterListViewItem sensorView = (SpotterListViewItem)view;

            // V1 pods get a plain row with no button listener. Other pods get the pod itself plus
            // the listener that fires robots.
            if (mSensorPod.isSpotterV1()) {
                sensorView.setV1();
            }
            else {
                sensorView.setV2(mSensorPod);
                sensorView.setButtonListener(mButtonListener);
            }

            return view;
        }

        @Override
        public String getRowViewType(int position) {
            return SpotterListViewItem.TYPE;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{SpotterListViewItem.TYPE};
        }

    }

    public class SensorSection extends Section {

        public SensorSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // A single loading row appears only while both lists are empty. For example, 0 sensors
            // and 2 buttons gives 0 rows here, and 3 sensors gives 3 rows.
            if (mSensors.size() == 0 && mButtons.size() == 0) {
                return 1;
            }
            return mSensors.size();
        }

        @Override
        public View getHeaderView(View view, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(view, R.string.sensors);
        }

        @Override
        public View getRowView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = new SensorListViewItem(getContext());
            }

            SensorListViewItem sensorView = (SensorListViewItem)view;

            if (mSensors.size() == 0 && mButtons.size() == 0) {
                // This loading row is disabled by isRowEnabled, so onItemClick never indexes the
                // empty sensor list.
                sensorView.configureLoading();
            }
            else {
                final Sensor sensor = mSensors.get(position);
                sensorView.configureSingleDevice(sensor, mSensorPod);
            }

            return sensorView;
        }

        @Override
        public String getRowViewType(int position) {
            return "SensorListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SensorListViewItem"};
        }

        @Override
        public boolean isRowEnabled(int position) {
            // Every row here is enabled exactly when there is at least one sensor; that covers the
            // loading row as well.
            return mSensors.size() != 0;
        }

        @Override
        public void onItemClick(boolean header, int position) {
            final Sensor sensor = mSensors.get(position);
            // The last flag is the inverse of kiosk mode. The extras below tell the detail screen
            // which pod and which sensor to show.
            Intent intent = GenericFragmentWrapperActivity.getStartIntent(getContext(), SensorDeviceDetailFragment.class, null, null, !mKiosk);
            intent.putExtra("object_key", mSensorPod.getKey());
            intent.putExtra("kiosk", mKiosk);
            intent.putExtra("category", sensor.getCategory());
            intent.putExtra("sensor_type", sensor.getDisplayKey());
            intent.putExtra("from_spotter", true);
            getContext().startActivity(intent);
        }

    }

    public class ButtonSection extends Section {

        public ButtonSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return mButtons.size();
        }

        @Override
        public View getHeaderView(View view, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(view, R.string.buttons);
        }

        @Override
        public View getRowView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = new SensorListViewItem(getContext());
            }

            SensorListViewItem sensorView = (SensorListViewItem)view;

            // Rows whose field type or placement is null are returned without being configured.
            final FieldType fieldType = mButtons.get(position);
            if (fieldType != null && fieldType.getPlacement() != null) {
                String field = fieldType.getPlacement().getDisplayField();
                CacheableApiElement firstRobot = getFirstRobotForField(field);
                // Uses the first watching robot's name if there is one. Otherwise it uses the
                // pod's time-ago text for field + "_updated_at", e.g. field "pressed" reads
                // "pressed_updated_at".
                String description = firstRobot != null ? firstRobot.getName() : mSensorPod.getDisplayAgoString(getContext(), field + "_updated_at");
                sensorView.configureAsButton(fieldType, description);
            }

            return sensorView;
        }

        @Override
        public String getRowViewType(int position) {
            return "SensorListViewItem";
        }

        @Override
        public void onItemClick(boolean header, int position) {

            // Opens the button detail screen with the pod key, this row's placement and the kiosk
            // flag.
            final FieldType fieldType = mButtons.get(position);
            Intent intent = GenericFragmentWrapperActivity.getStartIntent(getContext(), ButtonDetailFragment.class, null, null, !mKiosk);

            intent.putExtra("object_key", mSensorPod.getKey());
            intent.putExtra("placement", fieldType.getPlacement());
            intent.putExtra("kiosk", mKiosk);
            getContext().startActivity(intent);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SensorListViewItem"};
        }
    }
}
