/*
 * Shows provisioning error states as rows of a single sectional-list section under a "connection
 * failed" header. Callers hand in the rows with setErrorStates. ErrorStateSection reads that
 * shared list for its row count and passes each ErrorModel to the factory to build the row view.
 * The fragment must be attached to a ProvisioningActivity. The action bar's done action asks that
 * activity to try again and then dismisses the fragment.
 */
package com.ralrevik.android.wink.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import java.util.ArrayList;

public class ProvisioningErrorFragment extends SectionalListFragment {
    /**
     * Shared with ErrorStateSection; it starts empty, so the section has no rows until
     * setErrorStates supplies a list.
     */
    public ArrayList<ErrorModel> mErrorStates = new ArrayList<>();

    /**
     * Sets an empty argument bundle; all row data arrives later through setErrorStates.
     */
    public static ProvisioningErrorFragment getInstance() {
        ProvisioningErrorFragment f = new ProvisioningErrorFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Data for one error row, passed as is to the factory's provisioning error state list item.
     */
    public static class ErrorModel {
        public String copy;                 //reference to the string used
        public int image;                   //reference to the image resource
        public String actionCopy;           //reference to the string used on the action button

        public View.OnClickListener actionClickListener;
    }

    @Override
    public void createSections() {
        // Only one section, so every error row appears under the same header.
        addSection(new ErrorStateSection(getActivity()));
    }

    public class ErrorStateSection extends Section {

        public ErrorStateSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // Read from the outer fragment's list on each call, so the count follows whichever
            // list was last set.
            return mErrorStates.size();
        }

        @Override
        public String[] getRowViewTypes() {
            // The only view type; it must match getRowViewType so recycled convertViews are of the
            // matching kind.
            return new String[] {"ProvisioningErrorStateListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            return "ProvisioningErrorStateListViewItem";
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // convertView is handed to the factory so an existing row view can be reused.
            View v = mFactory.getProvisioningErrorStateListViewItem(convertView, mErrorStates.get(position));

            return v;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            // Header styled here with the brand font, dark slate color and large text size.
            HeaderListViewItem v = mFactory.getHeaderListViewItem(convertView, R.string.connection_failed);
            v.setTypeface(R.font.brandon_medium);
            v.setTextColorRes(R.color.wink_dark_slate);
            v.setTextSize(R.dimen.large_text_size);
            return v;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast in onDone depends on this check having passed.
        if (!(activity instanceof ProvisioningActivity)) {
            throw new IllegalStateException("wrong activity type");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar.setTitle(getString(R.string.help));
        mActionBar.setVisibility(View.VISIBLE);
        // The left action is hidden, leaving done as the way out of this screen.
        mActionBar.setLeftVisible(false);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDone() {
                // tryAgain and dismiss run only while isPresent() reports true.
                if (isPresent()) {
                    ((ProvisioningActivity)getActivity()).tryAgain();
                    // The fragment closes after the activity has been told to retry.
                    ProvisioningErrorFragment.this.dismiss();
                }
            }

            @Override
            public void onEdit() {

            }
        });
        mMainBackground.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void setErrorStates(ArrayList<ErrorModel> errorStates) {
        // The caller's list is kept by reference, so later changes to it show up in the rows
        // whenever they are drawn again.
        mErrorStates = errorStates;
    }
}
