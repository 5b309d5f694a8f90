/*
 * Extends ListView so each section can have its own choice mode and its own checked rows, keyed by
 * the section and row that the SectionedBaseAdapter maps each flat position to. The overridden
 * isItemChecked and setItemChecked send a position to the section store only when the list's own
 * choice mode is none and the section has a mode; otherwise plain ListView behaviour applies. Each
 * change to a section redraws the visible Checkable rows.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter.SectionRowIndex;

public class SectionedListView extends ListView {

    /**
     * Holds the choice mode for each section. SparseIntArray.get returns 0 for a missing key, and
     * 0 equals CHOICE_MODE_NONE, so a section that was never set has no section choice.
     */
    public SparseIntArray mSectionChoiceModes;
    /**
     * Holds the checked rows, keyed by section and then by row; a section gets an entry on its
     * first single-mode setItemChecked call.
     */
    public SparseArray<SparseBooleanArray> mSectionCheckStates;

    public SectionedListView(Context context) {
        super(context);

        mSectionChoiceModes = new SparseIntArray();
        mSectionCheckStates = new SparseArray<SparseBooleanArray>();
    }

    public SectionedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSectionChoiceModes = new SparseIntArray();
        mSectionCheckStates = new SparseArray<SparseBooleanArray>();
    }

    public SectionedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mSectionChoiceModes = new SparseIntArray();
        mSectionCheckStates = new SparseArray<SparseBooleanArray>();
    }

    @Override
    public boolean isItemChecked(int position) {

        // The cast requires the attached adapter to be a SectionedBaseAdapter.
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
        SectionRowIndex sectionRowIndex = null;
        try {
            sectionRowIndex = adapter.getSectionRowIndex(position);
        } catch (IllegalStateException e) {
            // A position the adapter cannot map, reported as IllegalStateException, reads as
            // unchecked.
            return false;
        }


        if(!isUsingSectionChoiceMode(sectionRowIndex))
            return super.isItemChecked(position);
        else
            return isItemChecked(sectionRowIndex);
    }

    // Section choice modes apply only while the list itself has no choice mode.
    public boolean isUsingSectionChoiceMode(SectionRowIndex sri) {

        if(sri == null)
            return false;

        int sectionChoiceMode = mSectionChoiceModes.get(sri.getSection());
        boolean sectionChoiceModeEnabled = getChoiceMode() == CHOICE_MODE_NONE && sectionChoiceMode != CHOICE_MODE_NONE;
        return sectionChoiceModeEnabled;
    }

    /**
     * The stored mode takes effect only while getChoiceMode() is CHOICE_MODE_NONE, as
     * isUsingSectionChoiceMode checks.
     */
    public void setChoiceMode(int section, int choiceMode) {
        mSectionChoiceModes.put(section, choiceMode);
    }

    public boolean isItemChecked(SectionRowIndex spi) {
        // A section with no stored states reads every row as unchecked.
        SparseBooleanArray checkStates = mSectionCheckStates.get(spi.getSection());
        if (checkStates != null) {
            return checkStates.get(spi.getRow());
        }
        return false;
    }

    public void setItemChecked(SectionRowIndex spi, boolean value) {

        int sectionChoiceMode = mSectionChoiceModes.get(spi.getSection());

        if(sectionChoiceMode == CHOICE_MODE_NONE)
            return;

        // Only CHOICE_MODE_SINGLE changes the stored state; any other section mode leaves it as it
        // is.
        if (sectionChoiceMode == CHOICE_MODE_SINGLE) {
            // A fresh array stands in for a section that has none yet; it is stored back below so
            // that the first check persists.
            SparseBooleanArray checkStates = mSectionCheckStates.get(spi.getSection(), new SparseBooleanArray());
            // Checking any row, or unchecking the row already checked, clears the section. With
            // row 2 checked, checking row 5 leaves only row 5, unchecking row 5 keeps row 2, and
            // unchecking row 2 leaves no row checked.
            if (value || checkStates.get(spi.getRow())) {
                checkStates.clear();
            }
            if (value) {
                checkStates.put(spi.getRow(), true);
            }
            mSectionCheckStates.put(spi.getSection(), checkStates);
            updateOnScreenSectionedCheckedViews();
        }
    }

    @Override
    public void setItemChecked(int position, boolean value) {

        SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
        SectionRowIndex sectionRowIndex = adapter.getSectionRowIndex(position);

        if(isUsingSectionChoiceMode(sectionRowIndex))
            setItemChecked(sectionRowIndex, value);
        else
            super.setItemChecked(position, value);
    }

    /**
     * Child i shows flat position getFirstVisiblePosition() + i. Each Checkable child is set from
     * the section store, or to unchecked if the section has no store, and the loop stops at the
     * adapter's count.
     */
    public final void updateOnScreenSectionedCheckedViews() {
        int firstPos = getFirstVisiblePosition();
        int count = getChildCount();
        SectionedBaseAdapter adapter = (SectionedBaseAdapter)getAdapter();
        for (int i = 0; i < count; i++) {
            int position = firstPos + i;
            if (position >= adapter.getCount()) {
                break;
            }
            final View view = getChildAt(i);
            SectionRowIndex sectionRowIndex = adapter.getSectionRowIndex(position);
            boolean checked = mSectionCheckStates.get(sectionRowIndex.getSection(), new SparseBooleanArray())
                    .get(sectionRowIndex.getRow());
            if (view instanceof Checkable) {
                ((Checkable)view).setChecked(checked);
            }
        }
    }
}
