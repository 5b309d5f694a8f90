package com.ralrevik.android.wink.core.sectionallist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.core.util.ListItemFactory;

/**
 *
 * An implementation of this class controls what will be displayed in one section of a sectional list:
 * its header, its rows and how they react to clicks.
 *
 * Sections have two callback methods (onAdapterAttached and onNotifyDataSetChanged) where updates to data
 * can be performed.
 *
 */
public abstract class Section {

    public final Context mContext;
    public final ListItemFactory mFactory;
    public SectionalAdapter mAdapter;
    public Fragment mHost;
    public int mSectionNumber;

    public Context getContext() {
        return mContext;
    }

    public Section(Context context) {
        mContext = context;
        mFactory = new ListItemFactory(mContext);
    }

    /**
     * sectionNumber is the index setItemChecked passes to the adapter. Call this before
     * setItemChecked.
     */
    public void setSectionMetaData(int sectionNumber, SectionalAdapter adapter, Fragment host) {
        mHost = host;
        mSectionNumber = sectionNumber;
        mAdapter = adapter;
    }

    public void setAdapter(SectionalAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public final String getString(int stringId) {

        // Ids of zero or below return "" without a lookup, so 0 can mean "no text".
        if (stringId > 0) {
            return mContext.getString(stringId);
        } else {
            return "";
        }
    }

    public abstract String getRowViewType(int position);

    /**
     * A variant of getRowViewType that is run earlier in the lifecycle, when a list of view types should be made aware
     * @return an array of the row view types.
     */
    public abstract String[] getRowViewTypes();

    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getShortHeaderListViewItem(convertView);
    }

    public abstract int getRowCount();

    public abstract View getRowView(int position, View convertView, ViewGroup parent);

    /**
     * Rows are disabled unless a subclass enables them.
     */
    public boolean isRowEnabled(int position) {
        return false;
    }

    public int getChoiceMode() {
        return AbsListView.CHOICE_MODE_NONE;
    }

    public void onItemClick(boolean parentOpened, int position) {

    }

    /**
     * called when a drop happens in this section
     */
    public void drop(int from, int to) {

    }

    /**
     * Called when a row has been long clicked.
     */
    public boolean onLongItemClick(boolean parentOpened, int position) {

        return false;
    }

    /**
     * Callback for when onNotifyDataSetChanged is called on the Adapter
     */
    public void onNotifyDataSetChanged() {

    }

    /**
     * Callback for when the SectionalAdapter is created and is ready to be used.
     */
    public void onAdapterAttached() {

    }


    public void notifyDataSetChanged() {
        // Does nothing until an adapter is set.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setItemChecked(int rowNumber, boolean checked) {
        // Unlike notifyDataSetChanged, there is no null check: calling this before an adapter is
        // set throws NullPointerException.
        mAdapter.setItemChecked(mSectionNumber, rowNumber, checked);
    }
}
