/*
 * Shows two wheel pickers in one list row, one for a condition and one for a value, each filled
 * from a string array and read back as a selected index. The arrays are cached in fields, and each
 * picker is set up only on the first call of its setter, so the row's options are fixed once set.
 * The selectors that take a string look it up in those cached arrays, so setConditions or
 * setValues must run before the matching setSelected call.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;

import net.simonvt.numberpicker.NumberPicker;

public class ConditionPickerListViewItem extends SectionedListViewItem {

    public NumberPicker mConditionPicker;
    public NumberPicker mValuePicker;

    //cached values
    public String[] mConditions;
    /**
     * Each array also acts as a set-up flag: once non-null, later calls to the matching setter are
     * ignored.
     */
    public String[] mValues;

    public ConditionPickerListViewItem(Context context) {
        super(context);
        createView();
    }

    public void createView() {
        createView(R.layout.listview_item_condition_picker);
        mConditionPicker = (NumberPicker) findViewById(R.id.condition_picker);
        mValuePicker = (NumberPicker) findViewById(R.id.value_picker);
    }

    public int getConditionPos() {
        return mConditionPicker.getValue();
    }

    public int getValuePos() {
        return mValuePicker.getValue();
    }

    /**
     * The range runs from 0 to length-1, so each picker index maps to one displayed string.
     * Descendant focus is blocked, which keeps the picker's own child views from taking focus.
     */
    public void setConditions(String[] conditions) {
        if(mConditions == null) {
            mConditions = conditions;
            mConditionPicker.setMaxValue(conditions.length-1);
            mConditionPicker.setMinValue(0);
            mConditionPicker.setDisplayedValues(conditions);
            mConditionPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mConditionPicker.setValue(0);
        }
    }

    /**
     * Selects the first entry equal to selected; with {"<", "=", ">"} and "=" the picker moves to
     * index 1. If nothing matches, the picker stays where it was.
     */
    public void setSelectedCondition(String selected) {
        int i = 0;
        for (String condition : mConditions) {
            if(condition.equals(selected)) {
                mConditionPicker.setValue(i);
                break;
            }
            i=i+1;
        }
    }

    public void setSelectedValue(String selected) {
        int i = 0;
        for (String value : mValues) {
            if(value.equals(selected)) {
                mValuePicker.setValue(i);
                break;
            }
            i=i+1;
        }
    }

    public void setValues(String[] values) {
        if(mValues == null) {
            mValues = values;
            mValuePicker.setMaxValue(values.length-1);
            mValuePicker.setMinValue(0);
            mValuePicker.setDisplayedValues(mValues);
            // Starts at the middle entry: 5 values give index 2, and 4 values also give index 2.
            mValuePicker.setValue(mValues.length/2);
            mValuePicker.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }

    public ConditionPickerListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public ConditionPickerListViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }
}
