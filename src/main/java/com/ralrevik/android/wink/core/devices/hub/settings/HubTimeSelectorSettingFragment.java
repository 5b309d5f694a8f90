/*
 * Shows a one-row list holding an hour picker for either the start or the end of a time range. The
 * picker covers values 0 to 23 but displays them as 12-hour AM/PM labels. Before the view is
 * created, the caller sets the type and both calendars with setType and setCalendar, and usually a
 * listener with setListener. The hour being edited lives in mHourOfDay: the row loads it from the
 * matching calendar and the picker updates it. Done writes it into that same calendar object and
 * passes the calendar to the listener.
 */
package com.ralrevik.android.wink.core.devices.hub.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.NumberPickerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class HubTimeSelectorSettingFragment extends SectionalListFragment {

    public TimeSelectorSettingSelectedListener mTimeSelectorSettingSelectedListener;
    public Robot.TimeType mType = Robot.TimeType.Start;
    /**
     * mHourOfDay is the hour under edit, from 0 to 23. An mActionBackgroundColor of 0 selects the
     * default blue, and any other value is used as a color resource id.
     */
    public int mHourOfDay, mActionBackgroundColor = 0;
    public Calendar mStartCalendar, mEndCalendar;
    /**
     * Hour labels indexed by picker value. TimeSection fills this list, and the formatter reads it
     * with values 0 to 23.
     */
    public List<Integer> mHours = new ArrayList<>();
    public HoursNumberFormatter mFormatter;

    @Override
    public void createSections() {
        addSection(new TimeSection(getActivity()));
    }

    public final void initActionbar() {
        mActionBar.setDoneEnabled(true);
        mActionBar.setLeftText(R.string.cancel);
        if (mActionBackgroundColor == 0) {
            mActionBar.setBackgroundColor(getResources().getColor(R.color.wink_blue));
        } else {
            mActionBar.setBackgroundColor(getResources().getColor(mActionBackgroundColor));
        }
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                // Cancel closes without changing either calendar or calling the listener.
                dismiss();
            }

            @Override
            public void onEdit() {

            }

            @Override
            public void onDone() {
                popFragment();
                if (mType == Robot.TimeType.Start) {
                    // Only the hour field is set, on the Calendar object given to setCalendar, so
                    // the caller's own calendar changes. Minutes and date stay as they were.
                    mStartCalendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
                } else {
                    mEndCalendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
                }
                if (mTimeSelectorSettingSelectedListener != null) {
                    mTimeSelectorSettingSelectedListener.onTimeSelected(mType, mType == Robot.TimeType.Start ? mStartCalendar : mEndCalendar);
                }
            }
        });
        // The title reads Starts or Ends depending on which calendar is being edited.
        String title = getString(Robot.TimeType.Start.equals(mType) ? R.string.starts : R.string.ends);
        mActionBar.setTitle(title);
    }

    public final void loadContent() {
        initActionbar();
        // The formatter must exist before the row is drawn, because getDisplayValues and the
        // picker both use it. The redraw that follows builds the row with it.
        mFormatter = new HoursNumberFormatter();
        notifyDataSetChanged();
    }

    public class TimeSection extends Section {
        public TimeSection(Context context) {
            super(context);
            // Called twice so that mHours holds 24 labels. Index 0 is 12, indices 1 to 11 are 1 to
            // 11, index 12 is 12 again, and indices 13 to 23 are 1 to 11.
            populateNumberPicker();
            populateNumberPicker();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        /**
         * Builds one label for each value from 0 to 23 through the formatter. For example, 0 gives
         * "12 AM" and 15 gives "3 PM".
         */
        public final String[] getDisplayValues() {
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                items.add(mFormatter.format(i));
            }
            return items.toArray(new String[items.size()]);
        }

        @Override
        public View getRowView(int i, View rowView, ViewGroup viewGroup) {

            // Each redraw reloads the hour from the calendar that matches mType, so the picker
            // opens at the stored hour.
            if (Robot.TimeType.Start.equals(mType)) {
                mHourOfDay = mStartCalendar.get(Calendar.HOUR_OF_DAY);
            } else {
                mHourOfDay = mEndCalendar.get(Calendar.HOUR_OF_DAY);
            }

            NumberPickerListViewItem numberPickerListViewItem = mFactory.getNumberPickerListViewItem(rowView, mHourOfDay, 0, 23, mFormatter);
            numberPickerListViewItem.setValue(mHourOfDay);
            numberPickerListViewItem.setDisplayValues(getDisplayValues());
            numberPickerListViewItem.setOnValueChangeListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int prevValue, int nextValue) {
                    // Only the field changes here. The calendar is not touched until Done.
                    mHourOfDay = nextValue;
                }
            });
            return numberPickerListViewItem;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            notifyDataSetChanged();
        }

        @Override
        public String getRowViewType(int i) {
            return "NumberPickerListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"NumberPickerListViewItem"};
        }

        public final void populateNumberPicker() {
            mHours.add(12); // 12 comes first since the picker starts at 12

            for (int i = 1; i < 12; i++) {
                mHours.add(i);
            }
        }
    }

    public class HoursNumberFormatter implements NumberPicker.Formatter {
        private HoursNumberFormatter() {}

        @Override
        public String format(int value) {
            // Values 0 to 11 are AM and 12 to 23 are PM, with the number taken from mHours. So 12
            // gives "12 PM" and 23 gives "11 PM".
            if (value <= 11) {
                return String.valueOf(mHours.get(value)) + " AM";
            }

            return String.valueOf(mHours.get(value)) + " PM";
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar is made visible before loadContent configures its buttons and title.
        mActionBar.setVisibility(View.VISIBLE);
        loadContent();
    }

    public void setListener(TimeSelectorSettingSelectedListener listener) {
        mTimeSelectorSettingSelectedListener = listener;
    }

    public void setType(Robot.TimeType type) {
        mType = type;
    }

    public void setCalendar(Calendar start, Calendar end) {
        mStartCalendar = start;
        mEndCalendar = end;
    }

    public interface TimeSelectorSettingSelectedListener {
        void onTimeSelected(Robot.TimeType type, Calendar selected);
    }
}
