/*
 * Abstract section showing a title header with icon and, when the subclass supplies info text, one
 * light-slate text row under it. Subclasses give the title and icon resources and the text; a null
 * text gives zero rows, so only the header is shown.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;

abstract public class TitleSection extends Section {

    public TitleSection(Context context) {
        super(context);
    }

    abstract public int getTitle();
    abstract public int getTitleIcon();
    abstract public String getInfoText();

    @Override
    public int getRowCount() {
        // The info text is asked for again on each count, so a subclass can show or hide the row
        // by changing what it returns.
        return getInfoText() == null ? 0 : 1;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, getTitle(), getTitleIcon(), R.color.wink_dark_slate);
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        IconTextDetailListViewItem view = mFactory.getTextListViewItem(convertView, getInfoText());
        view.setBackground(R.color.transparent);
        view.setTitleColor(mContext.getResources().getColor(R.color.wink_light_slate));
        return view;
    }

    @Override
    public String[] getRowViewTypes() {
        // The "-Horiz" suffix gives this row a view type name of its own in the adapter's map,
        // apart from any plain IconTextDetailListViewItem rows of other sections; getRowViewType
        // must return the same string or the row falls back to id 0.
        return new String[] { IconTextDetailListViewItem.class.getSimpleName() + "-Horiz"};
    }

    @Override
    public String getRowViewType(int position) {
        return IconTextDetailListViewItem.class.getSimpleName() + "-Horiz";
    }
}
