/*
 * Button that shows a device's current mode and, when tapped, opens a picker that lists every
 * entry of mModes by its display label. Modes must be supplied through setModes before
 * setCurrentMode is called or a pick is made. Picking an option updates the text and reports both
 * the index and the raw mode string to the listener. setState switches clickability and recolors
 * the border and text, and labels come from one static map shared by all instances.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.action.GeneralPickerFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModeButton extends Button {

    public enum State {NORMAL, SCALD, OFFLINE}

    /**
     * Maps raw mode keys to display labels; it is filled from resources on the first lookup and
     * then shared by every ModeButton.
     */
    public static final Map<String, String> sModeMap = new HashMap<>();
    public String mCurrentMode;
    public int mCurrentModeIndex;
    public String[] mModes;
    public OnModeChangedListener mOnModeChangedListener;

    public interface OnModeChangedListener {
        void onModeChanged(int i, String mode);
    }

    public ModeButton(Context context) {
        super(context);
        init(context);
    }

    public ModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ModeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private String getCurrentModeLabel() {
        return getLabelForMode(mCurrentMode);
    }

    /**
     * Labels keep the order of mModes, so an index chosen in the picker maps straight back to the
     * matching mode.
     */
    private String[] getSortedModeLabels() {
        String[] labels = new String[mModes.length];
        for (int i = 0; i < mModes.length; i++) {
            labels[i] = getLabelForMode(mModes[i]);
        }
        return labels;
    }

    /**
     * A known key returns its resource label, and any other non-null mode is shown with its first
     * letter upper-cased, so "boost" becomes "Boost". Null returns null.
     */
    public final String getLabelForMode(String mode) {
        if (sModeMap.isEmpty()) {
            sModeMap.put("eco", getResources().getString(R.string.eco));
            sModeMap.put("performance", getResources().getString(R.string.performance));
            sModeMap.put("high_demand", getResources().getString(R.string.high_demand));
            sModeMap.put("heat_pump", getResources().getString(R.string.heat_pump));
            sModeMap.put("gas", getResources().getString(R.string.gas));
            sModeMap.put("electric_only", getResources().getString(R.string.electric_only));
        }

        if (mode != null) {
            if (sModeMap.containsKey(mode)) {
                return sModeMap.get(mode);
            } else {
                char[] stringArray = mode.toCharArray();
                stringArray[0] = Character.toUpperCase(stringArray[0]);
                return String.valueOf(stringArray);
            }
        } else {
            return null;
        }
    }

    public String[] getModes() {
        return mModes;
    }

    public final void init(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no modes set, a tap does nothing. The context must be a BaseActivity,
                // because its fragment manager shows the picker.
                if (mModes != null && mModes.length != 0) {
                    GeneralPickerFragment picker = new GeneralPickerFragment();
                    picker.setOptions( getSortedModeLabels());
                    picker.setSelectedIndex(mCurrentModeIndex);
                    picker.setOnOptionSelectedListener(new GeneralPickerFragment.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int i) {
                            selectModeIndex(i);
                        }
                    });
                    picker.show(((BaseActivity) getContext()).getSupportFragmentManager(), null);
                }
            }
        });
    }

    /**
     * Called with the picker's index, so it must fall within mModes. The listener is called
     * unconditionally, so it must be set before the user can pick.
     */
    public final void selectModeIndex(int index) {
        mCurrentMode = mModes[index];
        mCurrentModeIndex = index;
        setText(getCurrentModeLabel());
        mOnModeChangedListener.onModeChanged(mCurrentModeIndex, mCurrentMode);
    }

    public void setColor(int color) {
        // mutate keeps the stroke change off other views that share the same background drawable;
        // the background must be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) getBackground().mutate();
        // Converts 2 dp to pixels with rounding: at density 3.0, 3 × 2 + 0.5 = 6.5, which the int
        // cast truncates to 6 px.
        int pixels = (int) (getContext().getResources().getDisplayMetrics().density * 2.0f + 0.5f);
        drawable.setStroke(pixels, color);
        setTextColor(color);
    }

    /**
     * A mode not found in mModes leaves the index and text unchanged, and this method never
     * notifies the listener.
     */
    public void setCurrentMode(String mode) {
        for (int i = 0; i < mModes.length; i++) {
            if (mModes[i].equals(mode)) {
                mCurrentModeIndex = i;
                mCurrentMode = mode;
                setText(getCurrentModeLabel());
            }
        }
    }

    public void setModes(List<String> modes) {
        setModes(modes.toArray(new String[modes.size()]));
    }

    public void setModes(String[] strings) {
        this.mModes = strings;
    }

    public void setOnModeChangedListener(OnModeChangedListener listener) {
        mOnModeChangedListener = listener;
    }

    /**
     * NORMAL and SCALD keep the button clickable, each with its own color, while OFFLINE and any
     * other value disable taps and use the slate color.
     */
    public void setState(State state) {
        switch (state) {
            case NORMAL: {
                setClickable(true);
                setColor(getResources().getColor(R.color.wink_blue));
                break;
            }
            case SCALD: {
                setClickable(true);
                setColor(getResources().getColor(R.color.wink_red));
                break;
            }
            case OFFLINE:
            default: {
                setClickable(false);
                setColor(getResources().getColor(R.color.wink_light_slate));
                break;
            }
        }
    }
}
