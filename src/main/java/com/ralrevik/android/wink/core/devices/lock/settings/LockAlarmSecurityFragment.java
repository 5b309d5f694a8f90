/*
 * Builds the lock's alarm and security settings screen as six stacked sections, each showing its
 * rows only when the lock supports the matching field. Switch rows compare the tapped state with
 * the lock's current value, and on a change they clear staged state, stage one field and send it
 * with updateState through the fragment's shared response handler. The alarm notification switch
 * drives a separate notification Robot that loadContent fetches; it is upserted on a toggle and
 * persisted when the server answers. The alarm mode and sensitivity rows open their own fragments,
 * passing the lock's key in a bundle.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockAlarmSecurityFragment extends DeviceSettingsFragment {
    public static final Logger log = LoggerFactory.getLogger(LockAlarmSecurityFragment.class);

    /**
     * Notification robot behind the alarm notification switch; stays null until loadContent runs
     * with a present device, so every use checks it for null and the switch shows off while it is
     * missing.
     */
    public Robot mAlarmActivatedNotificationRobot;

    /**
     * The order of addSection calls is the on-screen order; each explanation section sits right
     * after the switch it describes and uses the same row-count test, so both appear or vanish
     * together.
     */
    @Override
    public void createSections() {
        addSection(new EnableAlarmSection(getActivity()));
        addSection(new AlarmModeSection(getActivity()));
        addSection(new AutoLockSection(getActivity()));
        addSection(new AutoLockExplanationSection(getActivity()));
        addSection(new BeeperSection(getActivity()));
        addSection(new BeeperExplanationSection(getActivity()));
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // The robot is fetched only when isPresent() is true; otherwise the field keeps its
        // earlier value, which starts as null.
        if (isPresent()) {
            mAlarmActivatedNotificationRobot = getLock().retrieveOrCreateNotificationRobot(getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_alarm_security));
    }

    /**
     * Plain cast of the inherited device; returns null when mDevice is null, which the row-count
     * methods test before anything else.
     */
    public Lock getLock() {
        return (Lock) mDevice;
    }

    public class EnableAlarmSection extends Section {


        public EnableAlarmSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // One switch row when the lock supports alarm_mode, otherwise zero rows, which hides
            // the section.
            return getLock() != null && getLock().supportsField("alarm_mode") ? 1: 0;
        }

        @Override
        public String getRowViewType(int row) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }


        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            String text = getString(R.string.settings_enable_alarm);
            String mode = getLock().getDisplayStringValue("alarm_mode");
            // The alarm counts as on when the mode is non-null and non-empty, e.g. "alert" shows
            // on and null shows off.
            boolean enabled = mode != null && !mode.isEmpty();

            return mFactory.getSwitchListViewItem(convertView, text, enabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Re-reads the mode at tap time rather than using the value captured at
                    // render, and acts only when it differs from the switch, so a check that
                    // already matches the lock sends nothing.
                    Lock lock = getLock();
                    String mode = lock.getDisplayStringValue("alarm_mode");
                    boolean enabled = mode != null && !mode.isEmpty();
                    if (isChecked != enabled) {
                        // Clears staged state first so the request is built only from the field
                        // set next.
                        lock.clearState();
                        if (isChecked) {
                            // Turning the alarm on always stages "alert" as the mode; turning it
                            // off stages null.
                            lock.setState("alarm_mode", "alert");
                            lock.updateState(mContext, mResponseHandler);
                        } else {
                            lock.setState("alarm_mode", null);
                            lock.updateState(mContext, mResponseHandler);
                        }
                        // Redraws the list so the alarm mode rows, whose enabled state depends on
                        // alarm_mode, are evaluated again.
                        notifyDataSetChanged();
                    }
                }
            });
        }


        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }

    public class AlarmModeSection extends Section {

        public AlarmModeSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Three rows: mode (0), sensitivity (1) and the notification switch (2).
            return getLock() != null && getLock().supportsField("alarm_mode") ? 3 : 0;
        }

        @Override
        public String getRowViewType(int row) {
            // Rows 0 and 1 use the detail row type; only row 2 is a switch.
            if (row > 1) {
                return "SwitchListViewItem";
            } else {
                return "IconTextDetailListViewItem-Horiz";
            }
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz", "SwitchListViewItem"};
        }

        @Override
        public boolean isRowEnabled(int row) {
            // The same test for every row: all three are enabled only while alarm_mode is
            // non-null.
            return getLock().getDisplayStringValue("alarm_mode") != null;
        }

        /**
         * Only rows 0 and 1 navigate; a click on row 2 does nothing here because its switch
         * handles the change.
         */
        @Override
        public void onItemClick(boolean longPress, int row) {
            Bundle bundle = new Bundle();
            bundle.putString("object_key", getLock().getKey());
            if (row == 0) {
                GenericFragmentWrapperActivity.startWithFragment(mContext, LockAlarmModeFragment.class, bundle);
            } else if (row == 1) {
                GenericFragmentWrapperActivity.startWithFragment(mContext, LockAlarmSensitivityFragment.class, bundle);
            }
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            // Disabled rows are drawn with the lighter slate colour for both detail and title.
            int textColor = isRowEnabled(row) ? R.color.wink_dark_slate : R.color.wink_dark_slate_40;
            if (row == 0) {
                String text = getString(R.string.settings_alarm_mode);
                String detailText = getLock().getDisplayStringValue("alarm_mode");

                // Maps the stored mode to a label; null shows as disabled, and any other unmatched
                // value is shown as stored.
                if (detailText == null) {
                    detailText = getString(R.string.disabled);
                } else if (detailText.equals("alert")) {
                    detailText = getString(R.string.settings_alarm_mode_value_activity);
                } else if (detailText.equals("tamper")) {
                    detailText = getString(R.string.settings_alarm_mode_value_tamper);
                } else if (detailText.equals("forced_entry")) {
                    detailText = getString(R.string.settings_alarm_mode_value_forced_entry);
                }

                IconTextDetailListViewItem detailListViewItem = mFactory.getIconDetailTextListViewItem(convertView, text, detailText, textColor, 0, 0);
                detailListViewItem.setTitleColor(getResources().getColor(textColor));
                return detailListViewItem;
            } else if (row == 1) {
                String text = getString(R.string.settings_alarm_sensitivity);
                String detailText = null;
                Double value = getLock().getDisplayDoubleValueAllowNull("alarm_sensitivity");
                // Buckets the 0 to 1 sensitivity into five labels: above 0.8 is value_1, then
                // (0.6,0.8], (0.4,0.6], (0.2,0.4], and 0.2 or less is value_5; e.g. 0.6 gives
                // value_3. These edges match the radio rows of the sensitivity screen.
                if (value == null) {
                    detailText = getString(R.string.disabled);
                } else if (value > .8) {
                    detailText = getString(R.string.settings_alarm_sensitivity_value_1);
                } else if (value > .6 && value <= .8) {
                    detailText = getString(R.string.settings_alarm_sensitivity_value_2);
                } else if (value > .4 && value <= .6) {
                    detailText = getString(R.string.settings_alarm_sensitivity_value_3);
                } else if (value > .2 && value <= .4) {
                    detailText = getString(R.string.settings_alarm_sensitivity_value_4);
                } else if (value <= .2) {
                    detailText = getString(R.string.settings_alarm_sensitivity_value_5);
                }

                IconTextDetailListViewItem textListViewItem = mFactory.getIconDetailTextListViewItem(convertView, text, detailText, textColor, 0, 0);
                textListViewItem.setTitleColor(getResources().getColor(textColor));
                return textListViewItem;
            } else {
                String text = getString(R.string.settings_alarm_notification);
                // The switch shows on only when the robot exists, its enabled flag is true and the
                // alarm is on, so with the alarm off it reads off even if the robot is enabled.
                boolean enabled = mAlarmActivatedNotificationRobot != null && mAlarmActivatedNotificationRobot.getDisplayBooleanValue("enabled") && isRowEnabled(row);

                SwitchListViewItem textListViewItem = mFactory.getSwitchListViewItem(convertView, text, enabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Acts only on a real change while the robot exists and the row is
                        // enabled; on success the returned robot replaces the field and is
                        // persisted locally, and no other response is handled here.
                        if (mAlarmActivatedNotificationRobot != null && isRowEnabled(row) && mAlarmActivatedNotificationRobot.getDisplayBooleanValue("enabled") != isChecked) {
                            mAlarmActivatedNotificationRobot.setState("enabled", isChecked);
                            mAlarmActivatedNotificationRobot.upsert(mContext, new Robot.ResponseHandler() {
                                @Override
                                public void onSuccess(Robot notificationRobot) {
                                    mAlarmActivatedNotificationRobot = notificationRobot;
                                    mAlarmActivatedNotificationRobot.persist(mContext);
                                }
                            });
                        }
                    }
                });

                // Disables the switch itself while the alarm is off, in addition to the greyed
                // text.
                textListViewItem.setEnabled(isRowEnabled(row));
                return textListViewItem;
            }
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }

    public class AutoLockSection extends Section {


        public AutoLockSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // One row when the lock supports auto_lock_enabled, otherwise the section is empty.
            return getLock() != null && getLock().supportsField("auto_lock_enabled") ? 1 : 0;
        }

        @Override
        public String getRowViewType(int row) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            String text = getString(R.string.settings_auto_lock);
            boolean enabled = getLock().getDisplayBooleanValue("auto_lock_enabled");

            return mFactory.getSwitchListViewItem(convertView, text, enabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Sends an update only when the tapped state differs from the lock's current
                    // flag, then stages just that flag.
                    if (getLock().getDisplayBooleanValue("auto_lock_enabled") != isChecked) {
                        getLock().clearState();
                        getLock().setState("auto_lock_enabled", isChecked);
                        getLock().updateState(mContext, mResponseHandler);
                    }
                }
            });
        }


        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }

    public class AutoLockExplanationSection extends Section {


        public AutoLockExplanationSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Same test as the auto lock switch, so the explanation shows only alongside it.
            return getLock() != null && getLock().supportsField("auto_lock_enabled") ? 1 : 0;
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
        public View getRowView(int row, View convertView, ViewGroup parent) {
            String text = getString(R.string.settings_auto_lock_text);
            IconTextDetailListViewItem detailListViewItem = mFactory.getTextListViewItem(convertView, text);
            // Transparent background and light slate title make this row read as footnote text
            // under the switch.
            detailListViewItem.setBackground(R.color.transparent);
            detailListViewItem.setTitleColor(getResources().getColor(R.color.wink_light_slate));
            return detailListViewItem;
        }


        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }


    public class BeeperSection extends Section {


        public BeeperSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // One row when the lock supports beeper_enabled, otherwise the section is empty.
            return getLock() != null && getLock().supportsField("beeper_enabled") ? 1 : 0;
        }

        @Override
        public String getRowViewType(int row) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            String text = getString(R.string.settings_beeper);
            boolean enabled = getLock().getDisplayBooleanValue("beeper_enabled");

            return mFactory.getSwitchListViewItem(convertView, text, enabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Same pattern as auto lock: act only on a real change, clear staged state,
                    // stage the single flag, send.
                    if (getLock().getDisplayBooleanValue("beeper_enabled") != isChecked) {
                        getLock().clearState();
                        getLock().setState("beeper_enabled", isChecked);
                        getLock().updateState(mContext, mResponseHandler);
                    }
                }
            });
        }


        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }

    public class BeeperExplanationSection extends Section {


        public BeeperExplanationSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Same test as the beeper switch, so the explanation shows only alongside it.
            return getLock() != null && getLock().supportsField("beeper_enabled") ? 1 : 0;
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
        public View getRowView(int row, View convertView, ViewGroup parent) {
            String text = getString(R.string.settings_beeper_text);
            IconTextDetailListViewItem detailListViewItem = mFactory.getTextListViewItem(convertView, text);
            // Styled like the auto lock explanation: transparent background and light slate title.
            detailListViewItem.setBackground(R.color.transparent);
            detailListViewItem.setTitleColor(getResources().getColor(R.color.wink_light_slate));
            return detailListViewItem;
        }


        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }
}
