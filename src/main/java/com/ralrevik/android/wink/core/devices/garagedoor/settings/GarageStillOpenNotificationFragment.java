/*
 * Edits a garage door's still-open notification robot in three sections. They are an enable
 * switch, an explanation whose text follows the switch, and a delay picker. The picker shows only
 * while the notification is enabled and a robot is loaded. mNotificationEnabled and mDelay are
 * copied from the robot on its first load. The switch writes "enabled" to the robot at once, but
 * the picked delay waits in mDelay. A custom action bar replaces the activity's support bar.
 * Cancel finishes without upserting. Done copies the delay into the robot's first cause, upserts
 * the robot, then persists the returned copy and finishes.
 */
package com.ralrevik.android.wink.core.devices.garagedoor.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;

import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.TimerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

public class GarageStillOpenNotificationFragment extends DeviceSettingsFragment {
    /**
     * This drives the switch, the explanation text and whether the picker row appears.
     */
    public boolean mNotificationEnabled;
    public Robot mStillOpenNotificationRobot;
    /**
     * This holds the interval chosen in the picker, which onIntervalChanged reports in
     * milliseconds. It is written back to the robot only in onDone.
     */
    public Long mDelay;

    public final GarageDoor getGarageDoor() {
        return (GarageDoor)mDevice;
    }

    public class TurnOnNotificationsSection extends Section {
        public TurnOnNotificationsSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // With no door the section has zero rows, so the switch cannot appear before mDevice
            // is set.
            return ((getGarageDoor() == null) ? 0 : 1);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            String title = getString(R.string.notifications);
            return mFactory.getSwitchListViewItem(convertView, title, mNotificationEnabled,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mNotificationEnabled = isChecked;
                            if (mStillOpenNotificationRobot != null) {
                                // No upsert happens here. The only upsert in this fragment is in
                                // onDone.
                                mStillOpenNotificationRobot.setState("enabled", isChecked);
                            }
                            // The refresh makes the explanation text and the picker row count
                            // recompute from the new flag.
                            notifyDataSetChanged();
                        }
                    }
            );
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "SwitchListViewItem"
            };
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }
    }

    public class NotificationExplanationSection extends Section {
        public NotificationExplanationSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            // The text changes with the switch, and the refresh in onCheckedChanged redraws it.
            String explanation = getString(mNotificationEnabled ? R.string.garage_door_notification_enabled :
                    R.string.garage_door_notification);
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, explanation);
            item.setBackground(R.color.transparent);
            item.setTitleColor(getResources().getColor(R.color.wink_light_slate));
            return item;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                    "IconTextDetailListViewItem-Horiz"
            };
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }
    }

    public class StillOpenTimePickerSection extends Section {
        public StillOpenTimePickerSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // With zero rows, the picker is hidden while disabled or before the robot has loaded.
            return (mNotificationEnabled && mStillOpenNotificationRobot != null ? 1 : 0);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            return mFactory.getTimerListViewItem(convertView, mDelay, new TimerListViewItem.OnIntervalChangedListener() {
                @Override
                public void onIntervalChanged(long intervalMillis) {
                    // Only the field changes here. The robot's cause keeps its old delay until
                    // Done.
                    mDelay = intervalMillis;
                }
            });
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                    "TimerListViewItem"
            };
        }

        @Override
        public String getRowViewType(int position) {
            return "TimerListViewItem";
        }
    }

    @Override
    public void createSections() {
        addSection(new TurnOnNotificationsSection(getActivity()));
        addSection(new NotificationExplanationSection(getActivity()));
        addSection(new StillOpenTimePickerSection(getActivity()));
    }

    @Override
    public void loadContent() {
        // The title is set on every load, before the early return, so the door's current name is
        // always shown.
        mActionBar.setTitle(getGarageDoor().getName());
        // The robot loads once. A later load, on each update of the door, keeps what the user has
        // changed since.
        if (mStillOpenNotificationRobot != null) {
            return;
        }
        mStillOpenNotificationRobot = getGarageDoor().retrieveOrCreateStillOpenRobot(getActivity());
        mNotificationEnabled = mStillOpenNotificationRobot.getDisplayBooleanValue("enabled");
        // This requires the robot to have at least one cause. Only the first cause's delay is read
        // here and written in onDone.
        mDelay = mStillOpenNotificationRobot.causes[0].delay;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initActionBar();
    }

    public final void initActionBar() {
        // The cast assumes the host is a BaseActivity. Its support bar is hidden so that the
        // ConfigurableActionBar is the only bar shown.
        ActionBar bar = ((BaseActivity)getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }

        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setSubTitle(getString(R.string.notifications));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                // This finishes without an upsert, so the server never receives the switch or
                // delay changes made here.
                getActivity().finish();
            }

            @Override
            public void onDone() {
                // Progress is shown and both buttons are hidden, so Done cannot be pressed again
                // while the upsert is pending. A failure shows them again.
                mActionBar.showProgress(true);
                mActionBar.setLeftVisible(false);
                mActionBar.setRightVisible(false);
                // The picked delay reaches the robot only at this point, just before the upsert.
                mStillOpenNotificationRobot.causes[0].delay = mDelay;
                mStillOpenNotificationRobot.upsert(getActivity(), new Robot.ResponseHandler() {
                    @Override
                    public void onSuccess(Robot object) {
                        // The response can arrive after the fragment is gone. In that case
                        // isPresent() is false and nothing is touched.
                        if (isPresent()) {
                            // The local robot is replaced with the copy returned by the upsert,
                            // and persist is called on that copy before the activity finishes.
                            mStillOpenNotificationRobot = object;
                            mStillOpenNotificationRobot.persist(getActivity());
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (isPresent()) {
                            // Progress is cleared and both buttons are shown again, so the user
                            // can retry Done or cancel.
                            mActionBar.showProgress(false);
                            mActionBar.setLeftVisible(true);
                            mActionBar.setRightVisible(true);
                            Utils.showToast(getContext(), R.string.failure_general, false);
                        }
                    }
                });
            }
        });
    }
}
