/*
 * Displays a fixed note string as a single light-gray row under a header whose title is one space.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;

public class NoteSection extends Section {
    public String mNote;

    public NoteSection(Context context, String note) {
        super(context);
        mNote = note;
    }

    @Override
    public int getRowCount() {
        // Always exactly one row, whatever mNote holds.
        return 1;
    }

    @Override
    public View getRowView(int rowIndex, View convertView, ViewGroup parent) {
        // The note is the title with no detail text; the row background is then set to light gray.
        IconTextDetailListViewItem item = mFactory.getIconDetailTextListViewItem(convertView, mNote, null, R.color.wink_dark_slate, 0, 0);
        item.setBackground(R.color.light_gray);
        return item;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, " ");
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public String getRowViewType(int position) {
        return "IconTextDetailListViewItem-Horiz";
    }
}
