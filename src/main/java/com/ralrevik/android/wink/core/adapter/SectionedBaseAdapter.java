/*
 * Lays sections out as a flat ListView sequence: each section is a header followed by its rows.
 * Sections with no rows take no position unless mShowEmptySectionHeaders is set. Subclasses supply
 * section and row counts and the header and row views. getCount, getPosition and
 * getSectionRowIndex share the same layout rule and must stay in step. getView turns a position
 * into a section/row pair, builds the view, applies mStyle and copies the checked state from a
 * SectionedListView parent.
 */
package com.ralrevik.android.wink.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;


import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.ui.SectionedListView;

public abstract class SectionedBaseAdapter extends BaseAdapter {

    /**
     * A row of -1 marks the section's header rather than a data row.
     */
    public static class SectionRowIndex {

        public int mSection;
        public int mRow;

        public SectionRowIndex(int section, int row) {
            super();
            mSection = section;
            mRow = row;
        }

        public int getRow() {
            return mRow;
        }

        public int getSection() {
            return mSection;
        }

        public boolean isSectionHeader() {
            return (mRow == -1);
        }
    }

    /**
     * Headers use view type 0, so getItemViewType shifts subclass row types up by one; row types
     * must lie in 0..getRowViewTypeCount()-1.
     */
    public final int SectionHeaderType = 0;

    /**
     * When true, a section with zero rows still takes one position for its header.
     */
    public boolean mShowEmptySectionHeaders = false;
    public SectionedListViewItem.Style mStyle; // used only to configure view afterwards

    abstract public View getHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public Object getItem(int position) {
        return null;
    }

    public abstract int getRowCount(int section);

    public abstract int getSectionCount();

    public abstract int getRowViewType(SectionRowIndex sectionRowIndex);

    public abstract int getRowViewTypeCount();

    public abstract View getRowView(SectionRowIndex sectionRowIndex,
                                    View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // Example: row counts 2, 0, 3 give 3 + 4 = 7 with empty headers hidden, and 3 + 1 + 4 = 8
        // with them shown.
        int count = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int rowCount = getRowCount(i);
            if (rowCount > 0) {
                count += rowCount + 1; // add one for the Section header
            } else if (this.mShowEmptySectionHeaders) {
                count += 1; // show empty section header
            }
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        SectionRowIndex sectionRowIndex = getSectionRowIndex(position);
        if (sectionRowIndex.isSectionHeader()) {
            // handle headers
            return SectionHeaderType;
        } else {
            // handle rows
            return getRowViewType(sectionRowIndex) + 1;
        }
    }

    /**
     * Inverse of getSectionRowIndex, and a row of -1 yields the header's position. Example: counts
     * 2, 0, 3 with empty headers hidden give section 2, row 1 as 3 + 1 + 1 = 5.
     */
    public int getPosition(SectionRowIndex sectionRowIndex) {
        int position = 0;

        for (int sectionIndex = 0; sectionIndex < sectionRowIndex.getSection(); sectionIndex++) {
            int rowCount = getRowCount(sectionIndex);
            if (rowCount > 0 || this.mShowEmptySectionHeaders) {
                position += 1 + rowCount; // add one for the Section hader
            }
        }

        position += 1; // add one for the Section hader of the given section
        position += sectionRowIndex.getRow();
        return position;
    }

    /**
     * Walks the sections, keeping index at the position of the current section's header, so each
     * call costs time linear in the number of sections. Example: with counts 2, 0, 3, position 4
     * passes section 0 (index becomes 3), skips section 1, then falls inside section 2 as row 4 -
     * 3 - 1 = 0. A position at or beyond getCount() throws.
     */
    public SectionRowIndex getSectionRowIndex(int position) {
        int index = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int rows = getRowCount(i);
            if (rows > 0) {
                if (index == position) {
                    return new SectionRowIndex(i, -1);
                }

                if (position < index + rows + 1) {
                    // the position is between (previousIndex, previousIndex +
                    // 1 + rows)
                    return new SectionRowIndex(i, position - index - 1);
                }
                index += rows + 1; // add one for the present Section header
            } else if (this.mShowEmptySectionHeaders) {
                if (index == position) {
                    return new SectionRowIndex(i, -1); // show empty section header
                }
                index += 1; // add one for the empty Section header
            }
        }
        throw new IllegalStateException("couldn't find SectionRowIndex for position:" + position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionRowIndex srIndex = getSectionRowIndex(position);
        View view;
        if (srIndex.isSectionHeader()) {
            view = getHeaderView(srIndex.getSection(), convertView, parent);
        } else {
            view = getRowView(srIndex, convertView, parent);
        }

        // Style is applied only when one is set and the view implements SectionedListViewItem.
        if (mStyle != null && view instanceof SectionedListViewItem) {
            ((SectionedListViewItem) view).configureStyle(this.mStyle, srIndex, this);
        }

        // The checked state is set on every bind, so a recycled convertView does not keep another
        // position's check mark; this happens only under a SectionedListView whose section uses
        // choice mode.
        if (parent instanceof SectionedListView) {
            SectionedListView sectionedListView = (SectionedListView) parent;
            if (sectionedListView.isUsingSectionChoiceMode(srIndex)) {
                if (view instanceof Checkable) {
                    boolean checked = sectionedListView.isItemChecked(srIndex);
                    ((Checkable) view).setChecked(checked);
                }
            }
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // The extra 1 is the header view type.
        return 1 + getRowViewTypeCount(); // 1 is the SectionHeader type
    }

    @Override
    public boolean isEnabled(int position) {
        SectionRowIndex srIndex;
        // A position outside the layout is reported as disabled instead of throwing.
        try {
            srIndex = getSectionRowIndex(position);
        } catch (IllegalStateException ex) {
            return false;
        }
        if (srIndex != null) {
            if (srIndex.isSectionHeader()) {
                return false;
            } else {
                // follows much the same pattern as areAllItemsEnabled documentation states,
                // default return value is true.
                // Subclasses should override this isRowEnabled, not isEnabled.
                return isRowEnabled(srIndex);
            }
        }
        return false;
    }

    public boolean draggingEnabled(int position) {
        return false;
    }

    // Override in Subclass,
    // Row not section header
    public boolean isRowEnabled(SectionRowIndex srIndex) {
        return true;
    }

    /**
     * True for the last data row of its section; for a header (row -1) it is true only when the
     * section has zero rows.
     */
    public boolean isLastRow(SectionRowIndex index) {
        return index.getRow() == getRowCount(index.getSection()) - 1;
    }

    public void setStyle(SectionedListViewItem.Style style) {
        mStyle = style;
        // Makes the list rebind its views so that rows already on screen pick up the new style.
        this.notifyDataSetChanged();
    }
}
