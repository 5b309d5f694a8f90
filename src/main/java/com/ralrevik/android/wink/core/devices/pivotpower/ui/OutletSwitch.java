/*
 * Draws an outlet on/off switch as four images, an on and an off thumb and an on and an off track,
 * which slide and cross-fade over a ToggleButton that carries the checked state. configureSwitch
 * sets the state instantly and swaps in the caller's listener. setCheckedAnimated disables the
 * toggle, and it stays disabled until configureSwitch or setEnabled runs again.
 */
package com.ralrevik.android.wink.core.devices.pivotpower.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class OutletSwitch extends FrameLayout {

    public Context mCtx;
    public ToggleButton mToggleButton;

    public OutletSwitch(Context context) {
        super(context);
        init(context);
    }

    public OutletSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OutletSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void configureSwitch(boolean isOn, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // A duration of 0 jumps the images straight to their final state.
        setCheckedAnimated(isOn, false);
        mToggleButton.setEnabled(true);
        // The listener is detached while setChecked runs so that this programmatic change is not
        // reported as a user toggle.
        mToggleButton.setOnCheckedChangeListener(null);
        mToggleButton.setChecked(isOn);
        mToggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public final void init(Context ctx) {
        mCtx = ctx;
        LayoutInflater.from(ctx).inflate(R.layout.ppg_outlet_switch, this, true);
        mToggleButton = (ToggleButton) findViewById(R.id.toggle_button);
    }

    public void setCheckedAnimated(boolean isOn, boolean isAnimated) {
        ImageView thumbOnImage = (ImageView) findViewById(R.id.pivotpower_thumb_on_image);
        ImageView thumbOffImage = (ImageView) findViewById(R.id.pivotpower_thumb_off_image);
        ImageView trackOnImage = (ImageView) findViewById(R.id.pivotpower_track_on_image);
        ImageView trackOffImage = (ImageView) findViewById(R.id.pivotpower_track_off_image);

        // Not re-enabled here; configureSwitch or setEnabled must do so.
        mToggleButton.setEnabled(false);

        // Animated changes take 300ms; otherwise all six animators finish at once.
        int duration = isAnimated ? 300 : 0;

        // Horizontal slide distance for both thumbs.
        final float distance = Utils.scale(mCtx, 65);
        // Turning on slides the on thumb in from the left and fades it in, while the off thumb
        // slides right and fades out. The tracks cross-fade the same way, and turning off mirrors
        // each move.
        if (isOn) {
            // turn on
            ObjectAnimator.ofFloat(thumbOnImage, "translationX", -distance, 0).setDuration(duration).start();
            ObjectAnimator.ofFloat(thumbOffImage, "translationX", 0, distance).setDuration(duration).start();

            ObjectAnimator.ofFloat(thumbOnImage, "alpha", 0, 1).setDuration(duration).start();
            ObjectAnimator.ofFloat(thumbOffImage, "alpha", 1, 0).setDuration(duration).start();

            ObjectAnimator.ofFloat(trackOnImage, "alpha", 0, 1).setDuration(duration).start();
            ObjectAnimator.ofFloat(trackOffImage, "alpha", 1, 0).setDuration(duration).start();

        } else {
            // turn off
            ObjectAnimator.ofFloat(thumbOnImage, "translationX", 0, -distance).setDuration(duration).start();
            ObjectAnimator.ofFloat(thumbOffImage, "translationX", distance, 0).setDuration(duration).start();

            ObjectAnimator.ofFloat(thumbOnImage, "alpha", 1, 0).setDuration(duration).start();
            ObjectAnimator.ofFloat(thumbOffImage, "alpha", 0, 1).setDuration(duration).start();

            ObjectAnimator.ofFloat(trackOnImage, "alpha", 1, 0).setDuration(duration).start();
            ObjectAnimator.ofFloat(trackOffImage, "alpha", 0, 1).setDuration(duration).start();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Passes the enabled state to the toggle as well.
        mToggleButton.setEnabled(enabled);
    }
}
