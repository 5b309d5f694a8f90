/*
 * Adapts a list of Section objects to one sectioned ListView, turning each flat list position into
 * a section and row pair and handing header and row views, view types, enabled state, clicks, long
 * clicks and drag-drop moves to the owning section. Sections are kept in mSections in order, and
 * each is told its own index, this adapter and its fragment when added. Row view type names from
 * all sections are mapped to small integers in mViewTypes, which getRowViewType then reads.
 * Checked state lives on the ListView, and sections reach it through isItemChecked and
 * setItemChecked.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mobeta.android.dslv.DragSortListView;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.ui.SectionedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectionalAdapter extends SectionedBaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DragSortListView.DropListener {

    public static final Logger log = LoggerFactory.getLogger(SectionalAdapter.class);

    /**
     * Index in this list is the section number used by every position lookup, so order here is
     * display order.
     */
    public List<Section> mSections = new ArrayList<>();
    public ListView mListView;

    /**
     * Maps each row view type name to a stable integer id, assigned in order of first sight; it is
     * only reset by clearSections.
     */
    public HashMap<String, Integer> mViewTypes = new HashMap<>();

    public SectionalAdapter(ListView listView) {
        mListView = listView;
    }

    public void addSection(Section section, Fragment fragment) {
        addSection(section, fragment, -1);
    }

    /**
     * An index of -1 appends; any other index replaces the section already at that index, so it
     * must be within the current size or List.set throws.
     */
    public void addSection(Section section, Fragment fragment, int index) {
        int position = index == -1 ? mSections.size() : index;
        section.setSectionMetaData(position, this, fragment);

        int choiceMode = section.getChoiceMode();
        // Per-section choice mode is only applied when the list is a SectionedListView; a plain
        // ListView ignores it.
        if (choiceMode != ListView.CHOICE_MODE_NONE && mListView instanceof SectionedListView) {
            ((SectionedListView)mListView).setChoiceMode(position, choiceMode);
        }
        if (index == -1) {
            mSections.add(section);
        } else {
            mSections.set(index, section);
        }
    }

    public void clearSections() {
        mSections.clear();
        mViewTypes.clear();
        // Calls the base notify directly, since there are no sections left to be told.
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Each section is told first, so its data is current before the list asks for views again.
        for (Section section : mSections) {
            section.onNotifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void drop(int from, int to) {
        SectionRowIndex fromIndex = getSectionRowIndex(from);
        SectionRowIndex toIndex = getSectionRowIndex(to);
        // dropping onto a header targets the row just above it
        if (toIndex.isSectionHeader()) {
            toIndex = getSectionRowIndex(to - 1);
        }
        // Only the source section receives the move; the target's row number is passed but not its
        // section number.
        mSections.get(fromIndex.getSection()).drop(fromIndex.getRow(), toIndex.getRow());
    }

    public boolean isItemChecked(int sectionPosition, int rowPosition) {
        int position = getPosition(new SectionRowIndex(sectionPosition, rowPosition));
        return mListView.isItemChecked(position);
    }

    public void setItemChecked(int sectionPosition, int rowPosition, boolean checked) {
        int position = getPosition(new SectionRowIndex(sectionPosition, rowPosition));
        mListView.setItemChecked(position, checked);
    }

    @Override
    public int getSectionCount() {
        // With no sections the list shows nothing, as the count is 0.
        return mSections != null ? mSections.size() : 0;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        // A negative section index is logged and answered with an empty header rather than
        // indexing the list.
        if (section < 0) {
            log.error("getHeaderView: {}", section);
            return new HeaderListViewItem(mListView.getContext());
        }
        return mSections.get(section).getHeaderView(convertView, parent);
    }

    @Override
    public int getRowCount(int section) {
        // An out-of-range or null section reports 0 rows instead of throwing.
        return mSections != null && section < mSections.size() && mSections.get(section) != null
                ? mSections.get(section).getRowCount() : 0;
    }

    @Override
    public View getRowView(SectionRowIndex sectionRowIndex, View convertView, ViewGroup parent) {
        int section = sectionRowIndex.getSection();
        return mSections.get(section).getRowView(sectionRowIndex.getRow(), convertView, parent);
    }

    @Override
    public int getRowViewTypeCount() {
        // Registers every type name from every section, giving each unseen name the next id.
        // Example: sections returning {"HeaderListViewItem", "RadioButtonListViewItem"} then
        // {"IconTextDetailListViewItem-Horiz"} get ids 0, 1 and 2, and the count is 3.
        for (Section section : mSections) {
            String[] types = section.getRowViewTypes();
            if (types == null) {
                throw new IllegalStateException("getRowViewTypes can't return null");
            }
            for (int i = 0; i < types.length; i++) {
                if (!mViewTypes.containsKey(types[i])) {
                    mViewTypes.put(types[i], mViewTypes.size());
                }
            }
        }
        return mViewTypes.size();
    }

    @Override
    public int getRowViewType(SectionRowIndex sectionRowIndex) {
        int section = sectionRowIndex.getSection();
        Section sectionObject = mSections.get(section);
        // Any missing section, null type name or name never registered falls back to id 0.
        if (sectionObject == null) {
            return 0;
        }
        String stringRowViewType = sectionObject.getRowViewType(sectionRowIndex.getRow());
        if (stringRowViewType == null) {
            return 0;
        }
        Integer rowViewType = mViewTypes.get(stringRowViewType);
        if (rowViewType == null) {
            return 0;
        }
        return rowViewType;
    }

    @Override
    public boolean isRowEnabled(SectionRowIndex sectionRowIndex) {
        int section = sectionRowIndex.getSection();
        return mSections.get(section).isRowEnabled(sectionRowIndex.getRow());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionRowIndex sectionRowIndex = getSectionRowIndex(position);
        int section = sectionRowIndex.getSection();
        // Header clicks also reach the section, flagged by the first argument, so each section
        // decides what a header tap does.
        mSections.get(section).onItemClick(sectionRowIndex.isSectionHeader(), sectionRowIndex.getRow());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        SectionRowIndex sectionRowIndex = getSectionRowIndex(position);
        int section = sectionRowIndex.getSection();
        return mSections.get(section).onLongItemClick(sectionRowIndex.isSectionHeader(), sectionRowIndex.getRow());
    }

    public void onAdapterAttached() {
        for (Section section : mSections) {
            section.onAdapterAttached();
        }
    }

    @Override
    public SectionRowIndex getSectionRowIndex(int position) {
        try {
            return super.getSectionRowIndex(position);
        } catch (IllegalStateException e) {
            log.error("getSectionRowIndex: {}", e.getLocalizedMessage());
        }
        return null;
    }
}
