/*
 * Settings screen for a water valve that adds one section with a single auto-close switch.
 * loadContent fetches or creates the device's auto-close robot and then refreshes the list. The
 * section shows its row only once that robot exists. Toggling the switch sets the robot's
 * "enabled" state and upserts it. On success, while the activity is still present, it replaces the
 * stored robot with the returned one, persists it and refreshes.
 */
package com.ralrevik.android.wink.core.devices.valve;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class ValveSettingsFragment extends SettingsFragment {
    /** The Leaksmart settings section. */
    public ValveSettingsSection mSettingsSection;

    /**
     * The back-end auto-close {@link Robot} that tells the back-end that users want to turn off
     * their valves automatically when their Scout sensor detects water.
     */
    public Robot mAutoCloseRobot;

    /** {@inheritDoc} */
    @Override
    public void addSettingsSection() {
        // The assignment happens inside the call, so the section is both kept in the field and
        // added to the list.
        addSection(mSettingsSection = new ValveSettingsSection(getActivity()));
    }

    @Override
    public boolean hasTutorial() {
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * Loads the associated auto-close {@link Robot} that describes the behavior of automatically
     * turning off the Leaksmart if the Scout sensor detects water, creating it if it doesn't
     * already exist.
     */
    @Override
    public void loadContent() {
        super.loadContent();
        // mDevice is cast to BinarySwitch, so this screen must only be used with binary switch
        // devices.
        mAutoCloseRobot = ((BinarySwitch) mDevice).retrieveOrCreateAutoCloseRobot();
        // The refresh lets getRowCount see the robot that was just loaded, so the row appears.
        notifyDataSetChanged();
    }

    /** The Leaksmart Settings Section. */
    public class ValveSettingsSection extends Section {
        public ValveSettingsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View view, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(view, R.string.settings);
        }

        @Override
        public int getRowCount() {
            // The count stays 0 until loadContent sets the robot, so getRowView is not asked for a
            // row while the robot is null.
            return mAutoCloseRobot != null ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View view, ViewGroup parent) {
            String title = getString(R.string.auto_close);
            String subtitle = getString(R.string.close_valve_if_water_detected);
            // The switch's initial position mirrors the robot's "enabled" display value.
            boolean isEnabled = mAutoCloseRobot.getDisplayBooleanValue("enabled");
            return mFactory.getSwitchListViewItem(view, title, subtitle, isEnabled,
                    new CompoundButton.OnCheckedChangeListener() {
                        /** {@inheritDoc} */
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // A toggle that already matches the robot is skipped, so no upsert is
                            // sent for it.
                            if (mAutoCloseRobot != null && isChecked
                                    != mAutoCloseRobot.getDisplayBooleanValue("enabled")) {
                                // The new state is set on the local robot before the upsert sends
                                // it.
                                mAutoCloseRobot.setState("enabled", isChecked);
                                mAutoCloseRobot.upsert(mContext, new Robot.ResponseHandler() {
                                    /** {@inheritDoc} */
                                    @Override
                                    public void onSuccess(Robot robot) {
                                        // mContext must be a BaseActivity. Responses that arrive
                                        // after it is gone are dropped, and only success is
                                        // handled here.
                                        if (((BaseActivity) mContext).isPresent()) {
                                            mAutoCloseRobot = robot;
                                            mAutoCloseRobot.persist(mContext);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    });
        }

        @Override
        public String getRowViewType(int position) {
            // This is the only row type, matching the single entry in getRowViewTypes.
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"IconTextDetailListViewItem-Vert"};
        }
    }
}
