/*
 * Wraps a number picker widget in a sectioned list row and exposes setters that pass straight
 * through to it. Each constructor inflates the layout and looks up the picker before returning, so
 * the setters can be called right after construction.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.core.R;

import net.simonvt.numberpicker.NumberPicker;

public class NumberPickerListViewItem extends SectionedListViewItem {

    public NumberPicker mNumberPicker;

    public NumberPickerListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    public NumberPickerListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public NumberPickerListViewItem(Context context) {
        super(context);
        createView();
    }

    public void createView() {
        createView(R.layout.listview_item_numberpicker);
        mNumberPicker = (NumberPicker) findViewById(R.id.number_picker);
    }

    /**
     * The picker shows these strings in place of the numbers from min to max, so a range of 0..2
     * needs three strings.
     */
    public void setDisplayValues(String[] values) {
        mNumberPicker.setDisplayedValues(values);
    }

    /**
     * Blocking descendant focus keeps the picker's inner text field from gaining focus, so values
     * can be scrolled but not typed. The other mode lets the picker take focus ahead of its
     * children.
     */
    public void setEditable(boolean editable) {
        if (!editable) {
            mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        } else {
            mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
        }
    }

    /**
     * Null is ignored and leaves any earlier formatter in place.
     */
    public void setFormatter(NumberPicker.Formatter formatter) {
        if (null != formatter) {
            mNumberPicker.setFormatter(formatter);
        }
    }

    public void setMaxValue(int maxValue){
        mNumberPicker.setMaxValue(maxValue);
    }

    public void setMinValue(int minValue){
        mNumberPicker.setMinValue(minValue);
    }

    public void setOnValueChangeListener(NumberPicker.OnValueChangeListener listener) {
        mNumberPicker.setOnValueChangedListener(listener);
    }

    public void setValue(int value){
        mNumberPicker.setValue(value);
    }
}
