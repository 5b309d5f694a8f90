/*
 * Checkbox whose button drawable is chosen from three things: its style (round or square), its
 * checked state and its enabled state. setChecked, setEnabled and setStyle each re-run
 * configureDrawable, so the drawable follows every state change. A style that was never set is
 * treated as square.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class WinkCheckBox extends AppCompatCheckBox {
    public enum CheckBoxStyle {ROUND, SQUARE}
    public CheckBoxStyle mStyle;

    public WinkCheckBox(Context context) {
        super(context);
        init(context);
    }

    public WinkCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WinkCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This can run before any style is set, for example from init's setChecked(false), so a null
     * style falls back to SQUARE.
     */
    public void configureDrawable() {
        if (mStyle == null) {
            mStyle = CheckBoxStyle.SQUARE;
        }

        if (isEnabled()) {
            if (isChecked()) {
                switch (mStyle) {
                    case ROUND:
                        setButtonDrawable(R.drawable.ui_checkbox_round_selected);
                        break;
                    // default sits on the SQUARE case, so any other style value also gets the
                    // square drawables.
                    default:
                    case SQUARE:
                        setButtonDrawable(R.drawable.ui_checkbox_square_selected);
                        break;
                }
            } else {
                switch (mStyle) {
                    case ROUND:
                        setButtonDrawable(R.drawable.ui_checkbox_round);
                        break;
                    default:
                    case SQUARE:
                        setButtonDrawable(R.drawable.ui_checkbox_square);
                        break;
                }
            }
        } else {
            switch (mStyle) {
                case ROUND:
                    // A disabled round box has separate checked and unchecked drawables. A
                    // disabled square box uses one drawable whatever its checked state.
                    setButtonDrawable(isChecked() ? R.drawable.round_checkmark_selected_disabled : R.drawable.round_checkmark_disabled);
                    break;
                default:
                case SQUARE:
                    setButtonDrawable(R.drawable.ui_checkbox_square_disabled);
                    break;
            }
        }
    }

    public final void init(Context context) {
        // Adds Utils.scale(context, 5) to the existing left padding, so any padding set in XML is
        // kept.
        int paddingLeft = Utils.scale(context, 5);
        setPadding(getPaddingLeft() + paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // This sets the initial unchecked state and, through the override below, the first
        // drawable.
        setChecked(false);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextColor(context.getResources().getColor(R.color.wink_dark_slate));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        configureDrawable();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        configureDrawable();
    }

    public void setStyle(CheckBoxStyle style) {
        mStyle = style;
        configureDrawable();
    }
}
