/*
 * Stand-in for the simonvt NumberPicker backport (net.simonvt.numberpicker): the platform's
 * android.widget.NumberPicker does the picking (min/max/value, displayed values, wrapping); this
 * class adds the backport's own Formatter and OnValueChangeListener types, which receive this
 * picker.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String format(int value);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void setFormatter(final Formatter formatter) {
        super.setFormatter(formatter == null ? null : new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return formatter.format(value);
            }
        });
    }
}
