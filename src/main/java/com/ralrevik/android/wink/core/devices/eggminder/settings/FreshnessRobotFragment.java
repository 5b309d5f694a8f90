/*
 * The fragment inherits the eggtray lookup from its base, then fetches or creates the eggtray's
 * freshness robot in onCreate. Its switch section and its days section both read and write that
 * one mRobot. Each change is applied to the robot first, then sent with upsert. On success the
 * returned robot replaces the field, is persisted, and the list is redrawn. No failure handler is
 * given in either case.
 */
package com.ralrevik.android.wink.core.devices.eggminder.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.action.ValuePickerFragment;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.util.Range;

import java.util.List;

/**
 * Settings for the eggtray's freshness alert robot: an on/off switch and the alert lead time.
 */
public class FreshnessRobotFragment extends BaseEggminderNotificationFragment {

    @Override
    public void createSections() {
        // The order sets the screen order: the switch, its explanation text, then the days row.
        addSection(new FreshnessEnabledSection(getActivity()));
        addSection(new ExplanationSection(getActivity(), R.string.em_settings_freshness_alert_description));
        addSection(new FreshnessSettingsSection(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which is where mEggtray is looked up.
        mRobot = mEggtray.retrieveOrCreateFreshnessRobot(getActivity());
    }

    public class FreshnessEnabledSection extends Section {

        public FreshnessEnabledSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // With no robot the section shows no row, so getRowView never dereferences a null
            // robot.
            return mRobot != null ? 1 : 0;
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "SwitchListViewItem" };
        }

        @Override
        public View getRowView(int rowPosition, View convertView, ViewGroup parent) {
            String freshnessAlertTitle = mContext.getResources().getString(R.string.em_settings_freshness_alert_event_title);

            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Flips "enabled" locally before upserting. The days row reads this same flag
                    // for its colour and clickability once the list is redrawn.
                    mRobot.setState("enabled", isChecked);
                    getOuterFragment().mRobot.upsert(mContext, new Robot.ResponseHandler() {
                        @Override
                        public void onSuccess(Robot robot) {
                            // Writes to the enclosing fragment's field, so both sections see the
                            // robot the server returned.
                            getOuterFragment().mRobot = robot;
                            robot.persist(mContext);
                            notifyDataSetChanged();
                        }
                    });
                }
            };

            // The switch starts from the robot's current "enabled" value, and its listener is
            // rebuilt on every bind.
            return mFactory.getSwitchListViewItem(convertView, freshnessAlertTitle, mRobot.getDisplayBooleanValue("enabled"), listener);
        }

        /**
         * Gives the anonymous handlers an explicit handle to the enclosing fragment, whose mRobot
         * field they replace.
         */
        final FreshnessRobotFragment getOuterFragment() {
            return FreshnessRobotFragment.this;
        }
    }

    public class FreshnessSettingsSection extends Section {

        public FreshnessSettingsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return mRobot != null ? 1 : 0;
        }

        @Override
        public View getRowView(int rowPosition, View convertView, ViewGroup parent) {
            String title = getString(R.string.send_alert);
            // Days come from the robot. For example, 3 yields the plural text for 3 days, which is
            // then placed into the days_before format.
            int days = Eggtray.getFreshnessRobotDays(mRobot);
            String secondary = String.format(getString(R.string.days_before), mContext.getResources().getQuantityString(R.plurals.em_settings_freshness_alert_unit, days, days));
            // The lead time is shown in blue while the alert is on and dimmed while it is off.
            int secondaryColor = mRobot.getDisplayBooleanValue("enabled") ? R.color.wink_blue : R.color.wink_dark_slate_40;
            return mFactory.getIconDetailTextListViewItem(convertView, title, secondary, secondaryColor, 0, 0);
        }

        @Override
        public boolean isRowEnabled(int position) {
            // The row can only be clicked, and so the picker only opened, while the alert is
            // enabled.
            return mRobot.getDisplayBooleanValue("enabled");
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public void onItemClick(boolean isStackedItem, int rowPosition) {
            showFreshnessPicker();
        }

        public final void showFreshnessPicker() {

            ValuePickerFragment dialog = new ValuePickerFragment();
            dialog.setTitle(getString(R.string.em_settings_freshness_alert_event_title));
            // Day choices come from Range.ofInt(0, 12), and the robot's current day count is
            // preselected.
            dialog.setValues((List) Range.ofInt(0, 12));
            dialog.setQuantityStringRes(R.plurals.em_settings_freshness_alert_unit);
            dialog.setSelectedValue(Eggtray.getFreshnessRobotDays(mRobot));

            dialog.setOnValueSelectedListener(new ValuePickerFragment.OnValueSelectedListener() {
                @Override
                public void onValueSelected(int value) {
                    // Stores the chosen day count in the robot first, then upserts it the same way
                    // the switch does.
                    Eggtray.setFreshnessRobotDays(mRobot, value);
                    getOuterFragment().mRobot.upsert(mContext, new Robot.ResponseHandler() {
                        @Override
                        public void onSuccess(Robot robot) {
                            getOuterFragment().mRobot = robot;
                            robot.persist(mContext);
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            dialog.show(getChildFragmentManager(), "ValuePickerFragment");
        }

        final FreshnessRobotFragment getOuterFragment() {
            return FreshnessRobotFragment.this;
        }
    }

}
