/*
 * List section that lets the user tick which elements of one type to keep, with an optional final
 * row that offers to add a new one. setElements indexes the elements by key and takes their
 * display order from CacheableApiElement, and rows map onto that order. Clicking an element row
 * flips that element's key in mExcluded and refreshes the list. Clicking a row past the elements
 * calls the add listener. A row is checked when its key is absent from mExcluded.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectElementSection extends Section {

    /**
     * Element type. It is used both to order the keys and to name the type in the add row's title.
     */
    public final String mType;
    public List<String> mActiveOrderedKeys = new ArrayList<String>();
    public Map<String, CacheableApiElement> mElements = new HashMap<String, CacheableApiElement>();
    /**
     * Keys of elements shown unchecked. getExcluded returns this same live list.
     */
    public List<String> mExcluded = new ArrayList<String>();
    public String mTitle;
    public boolean mShowAdd = false;
    public AddListener mListeneer;

    public SelectElementSection(Context context, String type, boolean showAdd) {
        super(context);
        mType = type;
        mShowAdd = showAdd;
    }

    public List<String> getExcluded() {
        return mExcluded;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, mTitle);
    }

    /**
     * For example, 3 elements with showAdd give 4 rows, and the add row is row 3.
     */
    @Override
    public int getRowCount() {
        if (mShowAdd) {
            return mElements.size() + 1;
        } else {
            return mElements.size();
        }
    }

    @Override
    public View getRowView(int row, View convertView, ViewGroup parent) {
        // The add row sits at index mElements.size(), after every element row.
        boolean addRow = mShowAdd && row == mElements.size();
        if (addRow) {
            String elementType = getString(ObjectUtil.getStringRes(mType));
            String title = String.format(getString(R.string.add_a_new_x), elementType);
            return mFactory.getIconTextListViewItem(convertView,
                    title,
                    R.drawable.ic_add_filled,
                    R.color.wink_blue,
                    R.color.wink_blue,
                    R.dimen.regular_text_size);
        } else {
            // The row index picks a key from the ordered list, then the element is looked up in
            // the map by that key.
            CacheableApiElement element = mElements.get(mActiveOrderedKeys.get(row));
            CheckBoxListViewItem checkBox = mFactory.getCheckBoxListViewItem(convertView, element.getDisplayName(getContext()));
            setItemChecked(row, !mExcluded.contains(element.getKey()));
            return checkBox;
        }
    }

    /**
     * Each string returned here also appears in getRowViewTypes.
     */
    @Override
    public String getRowViewType(int row) {
        if (mShowAdd && row == mElements.size()) {
            return "IconTextDetailListViewItem-Horiz";
        } else {
            return "CheckBoxListViewItem";
        }
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[] {
                "CheckBoxListViewItem",
                "IconTextDetailListViewItem-Horiz"
        };
    }

    @Override
    public boolean isRowEnabled(int row) {
        return true;
    }

    /**
     * Any row below the element count toggles that element's key in mExcluded. Rows at or past it
     * call the add listener, if one is set.
     */
    @Override
    public void onItemClick(boolean isHeader, int row) {
        if (row < mElements.size()) {
            CacheableApiElement element = mElements.get(mActiveOrderedKeys.get(row));
            if (mExcluded.contains(element.getKey())) {
                mExcluded.remove(element.getKey());
            } else {
                mExcluded.add(element.getKey());
            }
            notifyDataSetChanged();
        } else {
            if (null != mListeneer) {
                mListeneer.onAdd();
            }
        }
    }

    public void setAddListener(AddListener listener) {
        mListeneer = listener;
    }

    /**
     * Rebuilds the key map from all, so duplicate keys keep the last element. A non-null included
     * list replaces mExcluded's contents, while null keeps the current list.
     */
    public void setElements(List<? extends CacheableApiElement> all, List<String> included) {
        mElements.clear();
        for (CacheableApiElement element : all) {
            mElements.put(element.getKey(), element);
        }
        mActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(getContext(), mType, mElements);
        if (null != included) {
            mExcluded.clear();
            mExcluded.addAll(included);
        }
        notifyDataSetChanged();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public interface AddListener {
        public void onAdd();
    }

}
