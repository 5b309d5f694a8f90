/*
 * Shows a temperature target between increase and decrease buttons, built from an inflated layout
 * and styled from XML attributes. A button tap calls setTarget. setTarget clamps the value to the
 * min and max, greys a button whose next step would leave the range, updates the text and reports
 * whether the target changed. The tap handler then passes the new value to OnTempControlListener.
 * setTemperatureMode sets colors and enabled states for an integer mode. Limits and default are
 * held in Celsius and converted with TempUtil.celsiusToPreferred before they are compared with the
 * target.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

public class TempControlView extends RelativeLayout {
    public int mMode;
    /**
     * Target in the converted unit, or null while the text shows ---; button taps move it in steps
     * of 1.
     */
    public Double mTarget;
    public ColorableImageView mIncreaseButton;
    public ColorableImageView mDecreaseButton;
    public TextView mTargetTextView;
    public OnTempControlListener mTempControlListener;
    /**
     * Only toggled by tapping the text, and that handler exists only when the hide_controls
     * attribute is true.
     */
    public boolean mControlsVisible = true;
    public TargetClickListener mTargetClickListener;

    public TempControlView(Context context){
        super(context);
        init(context, null);
    }

    public TempControlView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Any of these may be null; setTarget skips a limit whose converted value is null.
     */
    public Double mMaxTemp = null;
    public Double mMinTemp = null;
    public Double mDefaultTemp = null;

    /**
     * INVISIBLE rather than GONE, so hidden buttons still take their layout space.
     */
    public final void configureControls() {
        mIncreaseButton.setVisibility(mControlsVisible ? View.VISIBLE : View.INVISIBLE);
        mDecreaseButton.setVisibility(mControlsVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public Double getMaxTemp() {
        return mMaxTemp;
    }

    public Double getMinTemp() {
        return mMinTemp;
    }


    /**
     * Runs from both constructors. The layout must be inflated before the views are looked up.
     * setTemperatureMode must come after lookup because it colors and enables those views.
     */
    public final void init(Context context, AttributeSet attrs) {
        int layoutResId = R.layout.temp_control_default;
        int fontId = R.font.wink_digital_normal;
        // Default of 36sp in pixels, matching getDimension's pixel result and the COMPLEX_UNIT_PX
        // call below.
        float textSize = Utils.pixelsFromSP(getContext(), 36);

        int mode = 1;
        boolean start_visible = false;

        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TempControlView, 0, 0);
            mode = a.getInt(R.styleable.TempControlView_temperature_mode, 1);
            layoutResId = a.getResourceId(R.styleable.TempControlView_tempControlLayout, layoutResId);
            fontId = a.getResourceId(R.styleable.TempControlView_font, fontId);
            // start_visible takes the hide_controls value; true means the buttons start hidden and
            // the text becomes a toggle.
            start_visible = a.getBoolean(R.styleable.TempControlView_hide_controls, false);
            textSize = a.getDimension(R.styleable.TempControlView_textSize, textSize);

            // Limits are read as whole Fahrenheit degrees and stored in Celsius; an absent
            // attribute leaves the field null.
            if (a.hasValue(R.styleable.TempControlView_maxTempFarenheit)) {
                mMaxTemp = TempUtil.fahrenheitToCelsius((double)a.getInt(R.styleable.TempControlView_maxTempFarenheit, 0));
            }

            if (a.hasValue(R.styleable.TempControlView_minTempFarenheit)) {
                mMinTemp = TempUtil.fahrenheitToCelsius((double)a.getInt(R.styleable.TempControlView_minTempFarenheit,0));
            }

            a.recycle();
        }

        LayoutInflater.from(context).inflate(layoutResId, this, true);
        mIncreaseButton = (ColorableImageView)findViewById(R.id.increase_temp_button);
        mIncreaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Start at the midpoint between the min and max temperatures
                if(mTarget == null) {
                    // With no target yet, a tap does nothing unless a listener is set. With a
                    // listener, the tap jumps to the midpoint instead of stepping, and the
                    // listener receives mTarget as setTarget left it after clamping.
                    if (mTempControlListener != null) {
                        // Math.floor makes the start a whole number, so later steps of 1 stay on
                        // whole values until a limit clamps them.
                        setTarget(Math.floor(TempUtil.celsiusToPreferred((getMaxTemp() + getMinTemp()) / 2)));
                        mTempControlListener.onChangeTarget(mTarget);
                    }
                } else {
                    // setTarget clamps the value to the allowed range
                    if(setTarget(mTarget + 1) && mTempControlListener != null)
                        mTempControlListener.onChangeTarget(mTarget);
                }
            }
        });

        mDecreaseButton = (ColorableImageView)findViewById(R.id.decrease_temp_button);
        mDecreaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTarget == null) {
                    if (mTempControlListener != null) {
                        setTarget(Math.floor(TempUtil.celsiusToPreferred((getMaxTemp() + getMinTemp()) / 2)));
                        mTempControlListener.onChangeTarget(mTarget);
                    }
                } else {
                    // The listener fires only when setTarget returns true. With a converted min of
                    // 60 and a target of 60, 59 clamps back to 60, nothing changes and nothing is
                    // reported.
                    if(setTarget(mTarget - 1) && mTempControlListener != null )
                        mTempControlListener.onChangeTarget(mTarget);
                }
            }
        });
        mTargetTextView = (TextView)findViewById(R.id.target_temp);
        mTargetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTargetTextView.setTypeface(ResourcesCompat.getFont(getContext(), fontId));

        setTemperatureMode(mode);

        // Without hide_controls, the text has no click handler and the buttons stay visible.
        if(start_visible) {
            mControlsVisible =false;
            configureControls();

            mTargetTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mControlsVisible = !mControlsVisible;
                    configureControls();
                    if(mTargetClickListener!=null)
                        mTargetClickListener.onTargetClick();
                }
            });
        }
    }

    public void setDefaultTemp(Double defaultTemp) {
        mDefaultTemp = defaultTemp;
    }

    /**
     * Disabling the view also disables both buttons, which mode 4 relies on.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mIncreaseButton.setEnabled(enabled);
        mDecreaseButton.setEnabled(enabled);
    }

    /**
     * Only stores the limits; the current target is not re-clamped or recolored until the next
     * setTarget call.
     */
    public void setMaxMinTemp(Double maxTemp, Double minTemp) {
        mMaxTemp = maxTemp;
        mMinTemp = minTemp;
    }

    public void setMaxTemp(Double maxTemp) {
        mMaxTemp = maxTemp;
    }

    public void setMinTemp(Double minTemp) {
        mMinTemp = minTemp;
    }

    public void setOnTempControlListener(OnTempControlListener listener){
        mTempControlListener = listener;
    }

    /**
     * A null target falls back to mDefaultTemp. Returns true only when a non-null target differs
     * from the shown one and the text was updated. Returns false when the clamped value is
     * unchanged and when the target is cleared to ---.
     */
    public boolean setTarget(Double target) {
        if (target == null && mDefaultTemp != null) {
            target = TempUtil.celsiusToPreferred(mDefaultTemp);
        }
        if (target != null) {
            // Verify target is in range
            Double pref_min_temp, pref_max_temp;
            pref_min_temp = TempUtil.celsiusToPreferred(mMinTemp);
            pref_max_temp = TempUtil.celsiusToPreferred(mMaxTemp);
            // With converted limits 60 and 80, 85 becomes 80, 55 becomes 60 and 70 is kept.
            if (pref_min_temp != null && target < pref_min_temp)
                target = pref_min_temp;
            else if (pref_max_temp != null && target > pref_max_temp)
                target = pref_max_temp;

            // Colorize the next button if we are out of range
            if(pref_min_temp != null && target - 1.0 < pref_min_temp) {
                // A button turns slate when one more step would cross its limit; at a target of 60
                // with a min of 60, 59 is below it. Only mode 3 resets a button to white here, and
                // other modes keep the color already set.
                mDecreaseButton.setColor(getContext().getResources().getColor(R.color.wink_light_slate));
            } else if ( mMode == 3) {
                mDecreaseButton.setColor(getContext().getResources().getColor((R.color.white)));
            }
            if(pref_max_temp != null && target + 1.0 > pref_max_temp) {
                mIncreaseButton.setColor(getContext().getResources().getColor(R.color.wink_light_slate));
            } else if ( mMode == 3) {
                mIncreaseButton.setColor(getContext().getResources().getColor((R.color.white)));
            }

            // Compares primitive values, because two Double objects with equal values need not be
            // the same reference.
            if (mTarget == null || mTarget.doubleValue() != target.doubleValue()) {
                mTarget = target;
                String formatted_temp = TempUtil.formattedTemperature(mTarget);
                mTargetTextView.setText(formatted_temp);
                return true;
            }
        } else {
            // Clearing leaves the button colors as they are and returns false, so the tap handlers
            // do not notify.
            mTarget = null;
            mTargetTextView.setText("---");
        }

        return false;
    }

    public interface OnTempControlListener{
        void onChangeTarget(Double newValue);
    }

    public void setTargetClickListener(TargetClickListener targetClickListener) {
        mTargetClickListener = targetClickListener;
    }

    public interface TargetClickListener{
        void onTargetClick();
    }

    /**
     * Mode 4 disables the whole view, greys both buttons and turns the text blue. Mode 5 shows ---
     * and enables the buttons, changing neither colors nor mTarget. Any other mode enables the
     * buttons unless it is 0 and picks one color for buttons and text, with green for values
     * outside 0 to 3.
     */
    public void setTemperatureMode(int mode){
        mMode = mode;

        if (mode == 4) {
            int gray = getContext().getResources().getColor(R.color.wink_light_slate);
            int blue = getContext().getResources().getColor(R.color.wink_blue);

            setEnabled(false);
            mIncreaseButton.setColor(gray);
            mDecreaseButton.setColor(gray);
            mTargetTextView.setTextColor(blue);
        } else if (mode == 5) {
            mTargetTextView.setText("---");
            mIncreaseButton.setEnabled(true);
            mDecreaseButton.setEnabled(true);
        } else {
            // Mode 0 disables the buttons
            mIncreaseButton.setEnabled(mode != 0);
            mDecreaseButton.setEnabled(mode != 0);

            int color = getContext().getResources().getColor(R.color.wink_green);

            if(mode == 0) {
                color = getContext().getResources().getColor(R.color.wink_light_slate);
            } else if (mode == 1) {
                color = getContext().getResources().getColor(R.color.wink_blue);
            } else if (mode == 2) {
                color = getContext().getResources().getColor(R.color.wink_red);
            } else if (mode == 3) {
                color = getContext().getResources().getColor((R.color.white));
            }

            mIncreaseButton.setColor(color);
            mDecreaseButton.setColor(color);
            mTargetTextView.setTextColor(color);
        }
    }

}
