/*
 * Offers a single-choice list of four fixed automation names. The choice lives in
 * mSelectedAutomation, seeded by setSelectedAutomation and replaced on each tap. Done hands it to
 * the listener and pops the fragment, and Cancel pops without calling the listener.
 */
package com.ralrevik.android.wink.core.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import java.util.Arrays;
import java.util.List;

public class ChooseAutomationFragment extends SectionalListFragment {
    /**
     * Arrays.asList gives a fixed-size list whose order is the row order, so row 0 is "None".
     */
    public List<String> mAutomations = Arrays.asList("None", "Shortcuts", "Robots", "Schedules");
    /**
     * May be null or a name not in the list, in which case no row is checked.
     */
    public String mSelectedAutomation;
    public ChooseAutomationListener mListener;

    @Override
    public void createSections() {
        addSection( new ChooseAutomationSection( getActivity() ) );
    }

    public class ChooseAutomationSection extends Section {
        public ChooseAutomationSection(Context context) {
            super(context);
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }

        @Override
        public String getRowViewType(int i) {
            return "RadioButtonListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            String[] types = {"RadioButtonListViewItem"};
            return types;
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public View getHeaderView(View view, ViewGroup viewGroup) {
            return mFactory.getShortHeaderListViewItem(view);
        }

        @Override
        public int getRowCount() {
            return mAutomations.size();
        }

        @Override
        public View getRowView(int i, View view, ViewGroup viewGroup) {
            String automation = mAutomations.get(i);
            // Each row's check is recomputed from the stored name: with "Robots" selected, only
            // row 2 is checked.
            setItemChecked(i, automation.equals(mSelectedAutomation));
            return mFactory.getRadioButtonListViewItem(view, automation);
        }

        @Override
        public void onItemClick(boolean b, int i) {
            // Replaces the selection and redraws, so the old row loses its check.
            mSelectedAutomation = mAutomations.get(i);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(getString(R.string.choose_automation));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                popFragment();
            }

            @Override
            public void onDone() {
                // If no row was tapped, this is the value passed to setSelectedAutomation,
                // possibly null.
                mListener.onChooseAutomation(mSelectedAutomation);
                popFragment();
            }
        });
    }

    public void setChooseAutomationListener(ChooseAutomationListener listener) {
        mListener = listener;
    }

    public void setSelectedAutomation(String automation) {
        mSelectedAutomation = automation;
    }

    public interface ChooseAutomationListener {
        void onChooseAutomation(String automation);
    }
}
