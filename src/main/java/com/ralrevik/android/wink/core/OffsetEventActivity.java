/*
 * Lets the user pick an hour and minute offset and whether it falls before or after, then returns
 * them to the caller as an activity result. The fragment reads its starting values from the same
 * extra keys that returnResult writes, so a caller can pass a previous result back in. Picker
 * listeners write each change into the fragment's fields, and the action bar's done button hands
 * those fields to returnResult while cancel finishes with no result set.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevik.android.wink.core.listviewitem.TimerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

public class OffsetEventActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OffsetFragment frag = new OffsetFragment();
        // On a restore the fragment manager re-adds the saved fragment, so a new one is added only
        // on first creation.
        if (savedInstanceState == null) {
            fragmentTransaction.add(android.R.id.content, frag);
            fragmentTransaction.commit();
        }

        // The system action bar is hidden; the fragment shows its own configurable bar instead.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!= null) {
            actionBar.hide();
        }
    }

    public final void returnResult(int hour, int minute, boolean negative) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("extra_hour", hour);
        returnIntent.putExtra("extra_minute", minute);
        returnIntent.putExtra("extra_negative", negative);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public static class OffsetFragment extends SectionalListFragment {
        public int mOffsetHour;
        public int mOffsetMinute;
        /**
         * The fields stay 0, 0 and false (after) when the intent lacks the extras.
         */
        public boolean mOffsetNegative;

        @Override
        public void createSections() {
           // Values are read before the section is added, so the first drawing of the row already
           // uses them.
           Intent intent = getActivity().getIntent();
            if (intent != null) {
                if (intent.hasExtra("extra_hour")) {
                    mOffsetHour = intent.getIntExtra("extra_hour", 0);
                }
                if (intent.hasExtra("extra_minute")) {
                    mOffsetMinute = intent.getIntExtra("extra_minute", 0);
                }
                if (intent.hasExtra("extra_negative")) {
                    mOffsetNegative = intent.getBooleanExtra("extra_negative", false);
                }
            }

            addSection(new OffsetSection(getActivity()));

            mActionBar.setTitle(getString(R.string.before_after));
            mActionBar.setVisibility(View.VISIBLE);
            mActionBar.setBackgroundColor(getResources().getColor(R.color.wink_blue));
            mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
                @Override
                public void onEdit() {

                }

                // Returns the values last written by the picker listeners, or the starting values
                // if nothing changed.
                @Override
                public void onDone() {
                    ((OffsetEventActivity)getActivity()).returnResult(mOffsetHour, mOffsetMinute, mOffsetNegative);
                }

                @Override
                public void onCancel() {
                    // Finishing without setResult leaves the caller a cancelled result.
                    getActivity().finish();
                }
            });
        }

        public class OffsetSection extends Section {

            public OffsetSection(Context context) {
                super(context);
            }

            @Override
            public View getHeaderView(View view, ViewGroup viewGroup) {
                return mFactory.getShortHeaderListViewItem(view);
            }

            @Override
            public int getRowCount() {
                // A single timer row holds all three values.
                return 1;
            }

            @Override
            public String[] getRowViewTypes() {
                return new String[] {
                        TimerListViewItem.class.getSimpleName()
                };
            }

            @Override
            public String getRowViewType(int position) {
                return TimerListViewItem.class.getSimpleName();
            }

            @Override
            public View getRowView(int position, View view, ViewGroup viewGroup) {
                // The factory is given duration 0 and a null listener; the row is then set up as a
                // before/after picker holding the current values.
                TimerListViewItem timerListViewItem = mFactory.getTimerListViewItem(view, 0L, null);
                timerListViewItem.setUseBeforeAfterPicker(true);
                timerListViewItem.setHourMinute(mOffsetHour, mOffsetMinute);
                timerListViewItem.setOnBeforeAfterChangeListener(mOnBeforeAfterChangeListener);
                timerListViewItem.setHourChangeListener(mHourListener);
                timerListViewItem.setMinuteChangeListener(mMinuteListener);
                timerListViewItem.setBefore(mOffsetNegative);

                return timerListViewItem;
            }

            public TimerListViewItem.OnBeforeAfterChangeListener mOnBeforeAfterChangeListener = new TimerListViewItem.OnBeforeAfterChangeListener() {
                public void onBeforeAfterChanged(boolean before) {
                    // Before means a negative offset, e.g. 30 minutes before is stored as minute
                    // 30 with mOffsetNegative true.
                    mOffsetNegative = before;
                }
            };

            public TimerListViewItem.OnTimeChangedListener mMinuteListener = new TimerListViewItem.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(int minute) {
                    mOffsetMinute = minute;
                }
            };

            public TimerListViewItem.OnTimeChangedListener mHourListener = new TimerListViewItem.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(int hour) {
                    mOffsetHour = hour;
                }
            };
        }
    }
}
