/*
 * Shows one Tapt button, top or bottom, as a light-effect row with a brightness slider and no
 * power switch. configure fills the inherited fields and the row's look from the device, the
 * position and the brightness. The two overrides hide the power switch and set the slider's side
 * padding.
 */
package com.ralrevik.android.wink.core.devices.tapt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.effect.LightEventListViewItem;
import com.ralrevik.android.wink.core.util.Utils;

public class BrightnessListViewItem extends LightEventListViewItem {
    public BrightnessListViewItem(Context context) {
        super(context);
    }

    public BrightnessListViewItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Must run before the row is shown. Brightness comes in as a fraction and every other value is
     * fixed: the row is always powered, in blue, without a checkbox, and not binary.
     */
    public void configure(WinkDevice winkDevice, Gang.Position position, double brightness) {
        init();
        mEffectObject = winkDevice;
        mDesiredState = new ObjectState();
        setIcon(position == Gang.Position.TOP ? R.drawable.ic_device_tapt_top_stroke : R.drawable.ic_device_tapt_bottom_stroke);
        setIconColor(R.color.wink_blue);
        showCheckbox(false);
        setBinaryType(false);
        // The fraction is scaled to a percent and truncated by the int cast, so 0.756 becomes 75
        // and 1.0 becomes 100.
        setBrightness((int)(brightness*100));
        setTitle(getContext().getString(position == Gang.Position.TOP ? R.string.tapt_top_button : R.string.tapt_bottom_button));
        setProgressThumb(R.drawable.lighting_phone_slider_single_on);
        setPowered(Boolean.TRUE, getContext().getResources().getColor(R.color.wink_blue));
    }

    @Override
    public boolean hasPoweredSwitch() {
        return false;
    }

    @Override
    public void setBrightnessBarPadding() {

        // Both sides get the same 22 units scaled for the screen, while the top and bottom padding
        // stay as they are.
        int startPadding = Utils.scale(getContext(), 22);
        int endPadding = Utils.scale(getContext(), 22);
        mBrightnessBar.setPadding(startPadding, mBrightnessBar.getPaddingTop(),
                endPadding, mBrightnessBar.getPaddingBottom());
    }
}
