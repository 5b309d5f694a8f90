/*
 * Lets the user mark an observation time as not applicable or pick a date and time, then hands the
 * choice back to a listener. The working value lives in the fragment's mDate. The single section
 * reads and writes mDate directly as rows are clicked, and the date and time pickers edit it in
 * place. Rows are laid out again from mDate on every getRowCount call, so the date and time rows
 * exist only while a time is chosen. Done passes mDate, which may be null, to the listener and
 * pops the fragment, while Cancel pops without calling it.
 */
package com.ralrevik.android.wink.core.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.DatePickerFragment;
import com.ralrevik.android.wink.core.ui.TimePickerFragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ChooseDateObservedFragment extends SectionalListFragment {

    /**
     * onDone calls this directly, so it must be set before the user can press Done.
     */
    public ChooseDateObservedListener mListener;
    /**
     * Null means not applicable. Any other value is the chosen moment and makes the date and time
     * rows appear.
     */
    public Date mDate;

    public void setChooseDateObservedListener(ChooseDateObservedListener listener) {
        mListener = listener;
    }

    /**
     * Sets the starting value; null preselects the not-applicable row and a date preselects the
     * choose-time row.
     */
    public void setDate(Date date) {
        mDate = date;
    }

    @Override
    public void createSections() {
        addSection(new ChooseTimeSection(getActivity()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title and action-bar listener are set again each time the
        // fragment comes back.
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(getString(R.string.choose_time));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                popFragment();
            }

            @Override
            public void onEdit() {
            }

            @Override
            public void onDone() {
                // Passes null here when the not-applicable row is selected.
                mListener.onChooseDateObserved(mDate);
                popFragment();
            }
        });
    }

    /**
     * Shares mDate with the outer fragment. Each row index is stored in a field so that click,
     * type and view lookups agree on which row is which.
     */
    public class ChooseTimeSection extends Section {

        public int mNotApplicableRow;
        public int mChooseTimeRow;
        public int mDateRow;
        public int mTimeRow;

        public ChooseTimeSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Each index is reset to -1 first, so a row left out on this pass cannot keep a stale
            // index that matches a real row. With mDate null the rows are 0 and 1 and the count is
            // 2. With a date the rows are 0, 1, 2 and 3 and the count is 4.
            mNotApplicableRow = -1;
            mChooseTimeRow = -1;
            mDateRow = -1;
            mTimeRow = -1;

            int rows = 0;
            mNotApplicableRow = rows++;
            mChooseTimeRow = rows++;

            if(mDate != null) {
                mDateRow = rows++;
                mTimeRow = rows++;
            }

            return rows;
        }

        @Override
        public String getRowViewType(int row) {
            String[] types = getRowViewTypes();

            // Radio rows use types[0] and detail rows use types[1]. A row index outside the
            // current layout throws.
            if(mNotApplicableRow == row ||
                    mChooseTimeRow == row) {

                return types[0];
            } else if(mDateRow == row ||
                    mTimeRow == row) {

                return types[1];
            } else {
                throw new IllegalStateException("couldn't getRowViewType for row  " + row);
            }
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public void onItemClick(boolean isSelected, int row) {
            if(mNotApplicableRow == row ||
                    mChooseTimeRow == row) {

                // Choose time starts from the current moment. Not applicable sets null, which
                // drops the date and time rows on the next getRowCount.
                mDate = (mChooseTimeRow == row) ? new Date() : null;
            } else if(row == mDateRow) {
                DatePickerFragment fragment = new DatePickerFragment();
                fragment.setDate(mDate);
                // Caps the selectable date at one second past the clock time read when the picker
                // opens.
                fragment.setMaxDate(System.currentTimeMillis() + 1000);
                fragment.setListener(new DatePickerFragment.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int day) {
                        // The calendar starts from mDate so only year, month and day change and
                        // the time of day is kept. For example, 14:30 on the 3rd with the 10th
                        // picked gives 14:30 on the 10th.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(mDate);
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        mDate = cal.getTime();
                        notifyDataSetChanged();
                    }
                });
                fragment.show(getChildFragmentManager(), "datePicker");
            } else if(row == mTimeRow) {
                TimePickerFragment fragment = new TimePickerFragment();
                fragment.setDate(mDate);
                fragment.setListener(new TimePickerFragment.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int hour, int minute) {
                        // Keeps the date, sets hour and minute, and zeroes seconds. Milliseconds
                        // carry over from the earlier value.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(mDate);
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, minute);
                        cal.set(Calendar.SECOND, 0);
                        mDate = cal.getTime();
                        notifyDataSetChanged();
                    }
                });
                fragment.show(getChildFragmentManager(), "timePicker");
            }
            // Also runs right after a picker is opened. For the radio rows, this refresh is what
            // adds or removes the date and time rows.
            notifyDataSetChanged();
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }

        @Override
        public String[] getRowViewTypes() {
            // Order matters, because getRowViewType picks entries by index 0 and 1.
            return new String[]{
                    "RadioButtonListViewItem",
                    "IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup viewGroup) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup viewGroup) {
            View rowView = null;

            if(mNotApplicableRow == row) {
                RadioButtonListViewItem radioButtonListViewItem = mFactory.getRadioButtonListViewItem(
                        convertView, R.string.not_applicable);
                // The checked state comes from mDate and goes to both the list's choice state and
                // the view, so the single choice stays right after each refresh.
                boolean checked = mDate == null;
                setItemChecked(row, checked);
                radioButtonListViewItem.setChecked(checked);
                rowView = radioButtonListViewItem;
            } else if(mChooseTimeRow == row) {
                RadioButtonListViewItem radioButtonListViewItem = mFactory.getRadioButtonListViewItem(
                        convertView, R.string.choose_time);
                boolean checked = mDate != null;
                setItemChecked(row, checked);
                radioButtonListViewItem.setChecked(checked);
                rowView = radioButtonListViewItem;
            } else if(mDateRow == row) {
                // Formats with the default date style in the device's locale and default time
                // zone.
                DateFormat df = DateFormat.getDateInstance();
                df.setTimeZone(TimeZone.getDefault());
                String text = df.format(mDate);

                rowView = mFactory.getIconDetailTextListViewItem(convertView,
                        getString(R.string.date), text, 0, 0);
            } else if(mTimeRow == row) {
                // Time text comes from BaseUtils rather than DateFormat.
                String text = BaseUtils.getTimeString(mDate);

                rowView = mFactory.getIconDetailTextListViewItem(convertView,
                        getString(R.string.time), text, 0, 0);
            }

            // getRowCount only yields the four indexed rows, so one of the branches above matches.
            return rowView;
        }
    }

    /**
     * Receives the final date, or null for not applicable, when Done is pressed.
     */
    public interface ChooseDateObservedListener {
        public void onChooseDateObserved(Date date);
    }

}
