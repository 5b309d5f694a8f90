/*
 * Lets the user choose how long a robot condition must hold, with a single timer row. setCondition
 * loads the condition's delay into the editable field delay, and the row updates that field as the
 * user changes the interval. Save writes delay into the condition, Clear sets it to null, and both
 * hand the condition to the listener, while Back reports cancellation. setCondition and
 * setTimerSelectionListener must both be called before the buttons are used.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.BaseAutomationFragment;
import com.ralrevik.android.wink.core.listviewitem.TimerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;

public class TimerSettingFragment extends BaseAutomationFragment {

    /**
     * Edited value, kept apart from mCondition.delay so it is committed only on Save.
     */
    public long delay;
    public TimerSelectionListener mSelectionListener;

    public interface TimerSelectionListener {
        void onTimerSelected(Condition cause);

        void onCancel();
    }

    /**
     * Stored as given, not copied, so Save and Clear change the caller's own Condition object.
     */
    public Condition mCondition;

    public TimerSettingFragment() {
    }

    @Override
    public void createSections() {
        addSection(new TimerSection(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before calling super so it is already in place during the base class's view setup.
        mIsRobot = true;
        super.onViewCreated(view, savedInstanceState);

        loadContent();

        mActionBar.setTitle(getString(R.string.for_longer_than));

    }

    public void setCondition(Condition condition) {
        mCondition = condition;
        // A missing delay defaults to 15 * 60 = 900.
        delay = condition.delay == null ? 15L * 60L : condition.delay;
    }

    public void setTimerSelectionListener(final TimerSelectionListener listener) {
        mSelectionListener = listener;

        // Save, Clear and Back only reach the caller once this listener is set.
        setAutomationListener(new BaseAutomationListener() {
            @Override
            public void onClear() {
                // Clear removes the timer altogether rather than storing zero.
                mCondition.delay = null;

                mSelectionListener.
                        onTimerSelected(mCondition);
            }

            @Override
            public void onSave() {
                mCondition.delay = delay;

                mSelectionListener.
                        onTimerSelected(mCondition);
            }

            @Override
            public void onBack() {
                mSelectionListener.onCancel();
            }
        });
    }


    public class TimerSection extends Section {

        public TimerSection(Context context) {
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
        public View getRowView(int position, View convertView, ViewGroup parent) {
            convertView = mFactory.getTimerListViewItem(convertView, delay, new TimerListViewItem.OnIntervalChangedListener() {
                @Override
                public void onIntervalChanged(long interval) {
                    delay = interval;
                    // Save stays enabled only while the interval is positive; turning it down to 0
                    // disables Save.
                    mSaveButton.setEnabled(delay > 0);
                }
            });

            return convertView;
        }

        @Override
        public String[] getRowViewTypes() {
            final String[] types = {"TimerListViewItem"};
            return types;
        }

        @Override
        public String getRowViewType(int row) {
            return "TimerListViewItem";
        }
    }
}
