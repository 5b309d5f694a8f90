/*
 * Slide asking the user to turn the calibration laser off. The laser button asks the slide
 * listener to switch the laser off. setGarageDoor enables Next only while the device reports the
 * laser as off, so the flow cannot move on with the laser still on. Unlike the laser-on slide, no
 * warning dialog is shown, and nothing here disables the laser button.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;

public class CalibrationLaserOffSlideView extends ProvisioningSlideView {
    public TextView mSlideCopy;
    public TextView mTitle;
    public Button mLaserButton;
    public Button mNextButton;
    public ImageView mLaserImage;

    public CalibrationLaserOffSlideView(Context context) {
        super(context);
    }

    public CalibrationLaserOffSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalibrationLaserOffSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void configure(FlowSlide flowSlide) {
        mSlideCopy.setText(flowSlide.copy);
        mLaserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request; the view changes when the resulting device state arrives
                // through setGarageDoor.
                getSlideListener().garageLaserOn(false);
            }
        });
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlideListener().showNextSlide();
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.laser_slide;
    }

    @Override
    public void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        // The title and the button use the same string.
        mTitle.setText(R.string.turn_laser_off);
        mSlideCopy = (TextView) findViewById(R.id.copy_text);
        mLaserButton = (Button) findViewById(R.id.laser_button);
        mLaserButton.setText(R.string.turn_laser_off);
        mLaserImage = (ImageView) findViewById(R.id.laser_image);
        mLaserImage.setImageResource(R.drawable.ascend_calibration_laser_on);
        mNextButton = (Button) findViewById(R.id.next_button);
    }

    public void setGarageDoor(GarageDoor garageDoor) {
        // Next follows the reported "laser" value: true disables it and false enables it.
        if (garageDoor.getDisplayBooleanValue("laser")) {
            mLaserImage.setImageResource(R.drawable.ascend_calibration_laser_on);
            mNextButton.setEnabled(false);
        } else {
            mLaserImage.setImageResource(R.drawable.ascend_calibration_laser_on);
            mNextButton.setEnabled(true);
        }
    }
}
