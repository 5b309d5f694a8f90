/*
 * List row with hour, minute and before/after number pickers, used either as separate hour and
 * minute values or as one interval in seconds. createView fixes each picker's range, labels the
 * before/after picker and wires the change listeners. When an interval listener is set, it
 * receives every hour or minute change and the separate hour and minute listeners are skipped. The
 * before/after picker treats value 0 as before and 1 as after, and setUseBeforeAfterPicker can
 * hide it.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;

import net.simonvt.numberpicker.NumberPicker;

public class TimerListViewItem extends SectionedListViewItem {
    public NumberPicker mMinPicker;
    public NumberPicker mHourPicker;
    public NumberPicker mBeforeAfterPicker;

    public OnTimeChangedListener mHourChangedListener;
    public OnTimeChangedListener mMinuteChangedListener;
    public OnBeforeAfterChangeListener mBeforeAfterListener;
    /**
     * When non-null, it takes precedence over mHourChangedListener and mMinuteChangedListener.
     */
    public OnIntervalChangedListener mChangeListener;

    public TimerListViewItem(Context context) {
        super(context);
        createView();
    }

    public TimerListViewItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        createView();
    }

    public TimerListViewItem(Context context, AttributeSet attributeSet, int styleId) {
        super(context, attributeSet, styleId);
        createView();
    }


    public void createView(){
        createView(R.layout.listview_item_timer_picker);

        mHourPicker = (NumberPicker) findViewById(R.id.hour_picker);
        // Hours run from 0 to 23 and minutes from 0 to 59, so the pickers can show at most 23 h 59
        // m.
        mHourPicker.setMaxValue(23);
        mHourPicker.setMinValue(0);
        mMinPicker = (NumberPicker) findViewById(R.id.minute_picker);
        mMinPicker.setMaxValue(59);
        mMinPicker.setMinValue(0);
        mBeforeAfterPicker = (NumberPicker)findViewById(R.id.before_after_picker);
        mBeforeAfterPicker.setMaxValue(1);
        mBeforeAfterPicker.setMinValue(0);
        // Index 0 shows the before label and index 1 the after label; getIsBefore, setBefore and
        // the listener below all rely on this order.
        mBeforeAfterPicker.setDisplayedValues(new String[]{getContext().getString(R.string.before), getContext().getString(R.string.after)});
        mBeforeAfterPicker.setValue(0);

        // Keeps each picker's child views from taking focus.
        mHourPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mMinPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mBeforeAfterPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(mChangeListener != null) {
                    // Reads both pickers instead of newVal, so a change to either one reports the
                    // full interval. For example, 1 hour and 30 minutes gives 3600 + 1800 = 5400
                    // seconds.
                    int hours = mHourPicker.getValue();
                    int min = mMinPicker.getValue();
                    mChangeListener.onIntervalChanged(hours*60*60+min*60);
                }
            }
        };

        NumberPicker.OnValueChangeListener beforeAfterValueListener = new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(mBeforeAfterListener != null) {
                    // newVal 0 reports true (before), which matches getIsBefore.
                    mBeforeAfterListener.onBeforeAfterChanged(newVal == 0);
                }
            }
        };

        mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Exactly one of the two paths runs on each change: the interval listener if it is
                // set, otherwise the hour listener.
                if(mChangeListener != null){
                    onValueChangeListener.onValueChange(picker, oldVal, newVal);
                }else {
                    if (mHourChangedListener != null) {
                        mHourChangedListener.onTimeChanged(newVal);
                    }
                }
            }
        });
        mMinPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Same precedence as the hour picker: the interval listener if set, otherwise the
                // minute listener.
                if(mChangeListener != null){
                    onValueChangeListener.onValueChange(picker, oldVal, newVal);
                }else {
                    if (mMinuteChangedListener != null) {
                        mMinuteChangedListener.onTimeChanged(newVal);
                    }
                }
            }
        });

        mBeforeAfterPicker.setOnValueChangedListener(beforeAfterValueListener);

    }

    public boolean getIsBefore(){
        return 0 == mBeforeAfterPicker.getValue();
    }

    public void setBefore(boolean before) {
        // true selects index 0, the before label.
        if (before) {
            mBeforeAfterPicker.setValue(0);
        } else {
            mBeforeAfterPicker.setValue(1);
        }
    }

    public void setHourChangeListener(OnTimeChangedListener listener){
        mHourChangedListener = listener;
    }

    public void setHourMinute(int hour, int minute) {
        // Takes raw picker values with no conversion or range check of its own.
        mMinPicker.setValue(minute);
        mHourPicker.setValue(hour);
    }

    public void setInterval(long time){
        // Splits whole minutes into hours and minutes. For 5400 seconds that is 90 minutes, so the
        // minute picker gets 30 and the hour picker gets 1. Seconds below a full minute are
        // dropped.
        long minutes = time/60;
        int intMin = (int)(minutes % 60);
        mMinPicker.setValue(intMin);
        int intHours = (int)(minutes / 60);
        mHourPicker.setValue(intHours);
    }

    public void setMinuteChangeListener(OnTimeChangedListener listener){
        mMinuteChangedListener = listener;
    }

    public void setOnBeforeAfterChangeListener(OnBeforeAfterChangeListener listener){
        mBeforeAfterListener = listener;
    }

    public void setOnIntervalChangeListener(OnIntervalChangedListener listener){
        mChangeListener = listener;
    }

    public void setUseBeforeAfterPicker(boolean useBeforeAfter) {
        if (useBeforeAfter) {
            mBeforeAfterPicker.setVisibility(VISIBLE);
        } else {
            mBeforeAfterPicker.setVisibility(GONE);
        }
    }

    /**
     * Receives true when "before" is picked and false for "after".
     */
    public interface OnBeforeAfterChangeListener {
        void onBeforeAfterChanged(boolean before);
    }

    public interface OnTimeChangedListener {
        /**
         * time is only the new hour or minute value, not a combined time.
         */
        void onTimeChanged(int time);
    }

    public interface OnIntervalChangedListener{
        /**
         * seconds is the hour value times 3600 plus the minute value times 60.
         */
        void onIntervalChanged(long seconds);
    }
}
