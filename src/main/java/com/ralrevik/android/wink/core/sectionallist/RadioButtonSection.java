/*
 * An abstract single-choice list section. Each row is a radio button with a title from the
 * subclass, and it is checked when its position equals getSelectedRow. A click stores the new
 * selection through setSelectedRow and marks that row checked in the adapter.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;

public abstract class RadioButtonSection extends Section {

    public RadioButtonSection(Context context) {
        super(context);
    }

    public abstract int getSelectedRow();

    public abstract void setSelectedRow(int position);

    public abstract String getHeaderTitle();

    public abstract String getRowTitle(int row);

    @Override
    public String getRowViewType(int position) {
        return "RadioButtonListViewItem";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[] {"RadioButtonListViewItem"};
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, getHeaderTitle());
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        RadioButtonListViewItem rowView = mFactory.getRadioButtonListViewItem(convertView, getRowTitle(position));
        boolean isChecked = getSelectedRow() == position;
        // Both the row view and the adapter's checked state are set, so each redraw brings them
        // back in line with getSelectedRow.
        rowView.setChecked(isChecked);
        setItemChecked(position, isChecked);
        return rowView;
    }

    @Override
    public boolean isRowEnabled(int position) {
        return true;
    }

    @Override
    public int getChoiceMode() {
        return ListView.CHOICE_MODE_SINGLE;
    }

    @Override
    public void onItemClick(boolean parentOpened, int position) {
        // The selection is stored before the adapter is told. setItemChecked needs mAdapter set
        // through setSectionMetaData or setAdapter, because it calls the adapter without a null
        // check.
        setSelectedRow(position);
        setItemChecked(position, true);
    }
}
