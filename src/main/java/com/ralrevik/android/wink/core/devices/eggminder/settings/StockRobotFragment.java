/*
 * Builds the egg tray's low-stock alert settings list: a switch row for the stock robot's
 * "enabled" state, an explanation row, and a threshold row that opens a number picker. onCreate
 * fetches or creates the stock robot from mEggtray into mRobot, and both custom sections show
 * their single row only while mRobot is non-null. Every edit follows one path: change a value on
 * the current mRobot, upsert it, and on success replace mRobot with the returned robot, persist
 * that robot and refresh the section. Both sections read mRobot each time they render, so they
 * always show whichever robot was stored last.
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
 * Eggminder stock notifications settings fragment.
 */
public class StockRobotFragment extends BaseEggminderNotificationFragment {

    /**
     * Section order here is the on-screen order: switch, explanation text, then threshold.
     */
    @Override
    public void createSections() {
        addSection(new StockEnabledSection(getActivity()));
        addSection(new ExplanationSection(getActivity(), R.string.em_settings_min_stock_alert_description));
        addSection(new StockThresholdSection(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, and the sections check mRobot for null, so a null result
        // leaves both sections with no rows.
        mRobot = mEggtray.retrieveOrCreateStockRobot(getActivity());
    }

    public class StockEnabledSection extends Section {

        public StockEnabledSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // No row without a robot; getRowView dereferences mRobot with no null check.
            return mRobot != null ? 1 : 0;
        }

        @Override
        public View getRowView(int i, View convertView, ViewGroup parent) {
            String title = mContext.getResources().getString(R.string.low_egg_alert);
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The state is changed on the local robot first, so the upsert sends the new
                    // value.
                    mRobot.setState("enabled", isChecked);
                    getOuterFragment().mRobot.upsert(mContext, new Robot.ResponseHandler() {
                        @Override
                        public void onSuccess(Robot robot) {
                            // Written through the enclosing fragment so both sections read the
                            // robot returned by the upsert the next time they render.
                            getOuterFragment().mRobot = robot;
                            robot.persist(mContext);
                            notifyDataSetChanged();
                        }
                    });
                }
            };
            // The switch's initial position comes from the robot's "enabled" display value, the
            // same key the listener writes.
            return mFactory.getSwitchListViewItem(convertView, title, mRobot.getDisplayBooleanValue("enabled"), listener);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public String getRowViewType(int position) {
            // The only row type, matching the single entry returned by getRowViewTypes.
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"SwitchListViewItem"};
        }

        /**
         * Gives the nested anonymous listeners an explicit handle on the enclosing fragment's
         * mRobot field.
         */
        final StockRobotFragment getOuterFragment() {
            return StockRobotFragment.this;
        }
    }

    public class StockThresholdSection extends Section {

        @Override
        public int getRowCount() {
            return mRobot != null ? 1 : 0;
        }

        @Override
        public View getRowView(int i, View convertView, ViewGroup parent) {
            String text = getString(R.string.send_alert);
            // The threshold is used both to pick the plural form and as its number; for a
            // threshold of 3 the "3" form of the unit is built and then inserted into the
            // eggs_left text.
            int threshold = Eggtray.getStockRobotThreshold(mRobot);
            String subtext = String.format(getString(R.string.eggs_left),
                    mContext.getResources().getQuantityString(R.plurals.em_settings_min_stock_alert_unit,
                            threshold,
                            threshold
                    )
            );
            // Blue while the alert is on, dimmed slate while it is off, matching isRowEnabled
            // below.
            int color = mRobot.getDisplayBooleanValue("enabled") ? R.color.wink_blue : R.color.wink_dark_slate_40;
            return mFactory.getIconDetailTextListViewItem(convertView, text, subtext, color, 0, 0);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public boolean isRowEnabled(int position) {
            // While the switch is off the threshold row is disabled, so the picker is reached only
            // with the alert on.
            return mRobot.getDisplayBooleanValue("enabled");
        }

        @Override
        public void onItemClick(boolean headerView, int position) {
            showStockPicker();
        }

        public final void showStockPicker() {
            // The current threshold is preselected in the picker.
            int selectedStock = Eggtray.getStockRobotThreshold(mRobot);

            ValuePickerFragment fragment = new ValuePickerFragment();
            fragment.setTitle(getString(R.string.em_settings_min_stock_alert_event_title));
            // The values come from Range.ofInt(0, 12) and are passed to setValues through a raw
            // List cast.
            fragment.setValues((List) Range.ofInt(0, 12));
            fragment.setQuantityStringRes(R.plurals.em_settings_min_stock_alert_unit);
            fragment.setSelectedValue(selectedStock);
            fragment.setOnValueSelectedListener(new ValuePickerFragment.OnValueSelectedListener() {
                @Override
                public void onValueSelected(int value) {
                    // The picked number is written into the robot before the upsert, then handled
                    // by the same success path as the switch.
                    Eggtray.setStockRobotThreshold(mRobot, value);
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
            // Shown through the child fragment manager, so the picker is tied to this fragment's
            // lifecycle.
            fragment.show(StockRobotFragment.this.getChildFragmentManager(), "ValuePickerFragment");
        }

        @Override
        public String getRowViewType(int position) {
            return "SpinnerListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"SpinnerListViewItem"};
        }

        public StockThresholdSection(Context context) {
            super(context);
        }

        final StockRobotFragment getOuterFragment() {
            return StockRobotFragment.this;
        }
    }
}
