/*
 * Runs the laser signal check of garage door calibration. Tapping the laser button shows the
 * shared laser warning dialog. Acknowledging it asks the slide listener to start calibration,
 * disables the button and hides the banner. Each device update then goes through setGarageDoor,
 * which latches mCalibrationStarted once calibration is reported enabled and uses later reports to
 * decide between failure and success. Failure re-enables the laser button and shows a red banner;
 * success enables Next and shows a green banner.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;

public class CalibrationCheckSignalSlideView extends ProvisioningSlideView {
    /**
     * Latch that stays true from the first update reporting calibration_enabled until a failure is
     * detected, so a later report with calibration no longer enabled can be told apart from one
     * where it never began.
     */
    public boolean mCalibrationStarted = false;
    public TextView mSlideCopy;
    public TextView mTitle;
    public Button mLaserButton;
    public BannerView mBanner;
    public Button mNextButton;
    public ImageView mLaserImage;

    public CalibrationCheckSignalSlideView(Context context) {
        super(context);
    }

    public CalibrationCheckSignalSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalibrationCheckSignalSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void configure(FlowSlide flowSlide) {
        mSlideCopy.setText(flowSlide.copy);
        // Reuses CalibrationLaserOnSlideView's warning dialog, whose callback runs only for the
        // positive "got it" button; cancel just dismisses it and leaves the laser button enabled.
        mLaserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                Before starting the laser signal check, a laser warning dialog
                is shown; the check starts once it is acknowledged.
                 */
                CalibrationLaserOnSlideView.showLaserOnDialog(getContext(), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getSlideListener().garageStartCalibration();
                        mLaserButton.setEnabled(false);
                        mBanner.setVisibility(View.INVISIBLE);
                    }
                });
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
        mTitle.setText(R.string.checking_signal);
        mSlideCopy = (TextView) findViewById(R.id.copy_text);
        mLaserButton = (Button) findViewById(R.id.laser_button);
        mLaserButton.setText(R.string.turn_laser_on);
        mLaserImage = (ImageView) findViewById(R.id.laser_image);
        mLaserImage.setImageResource(R.drawable.ascend_calibration_laser_on);
        mLaserButton.setEnabled(true);
        mNextButton = (Button) findViewById(R.id.next_button);
        mBanner = (BannerView) findViewById(R.id.banner);
        // The banner stays hidden until setGarageDoor reports a result.
        mBanner.setVisibility(View.INVISIBLE);
    }

    public void setGarageDoor(GarageDoor garageDoor) {
        boolean isCalibrated = garageDoor.getDisplayBooleanValue("calibrated");
        boolean isCalibrating = garageDoor.getDisplayBooleanValue("calibration_enabled");
        // Example: an update with calibration_enabled true sets the latch. If the next update has
        // calibration_enabled false and calibrated false, the condition below treats it as a
        // failure. If calibrated is true instead, the success branch runs.
        mCalibrationStarted = mCalibrationStarted || isCalibrating;
        if (mCalibrationStarted && !isCalibrating && !isCalibrated) {
            getSlideListener().garageCalibrationFailure();
            // Clearing the latch means the failure is handled once per attempt; a retry must again
            // be reported as calibrating before success or failure can be detected.
            mCalibrationStarted = false;
            mLaserButton.setEnabled(true);

            /*
            when the laser signal check fails the Next button will remain disabled
            until the user restarts the signal check
             */
            mBanner.setBackgroundResource(R.color.wink_red_40);
            mBanner.setIconRes(R.drawable.ic_danger);
            mBanner.setRightIconRes(0, 0);
            mBanner.setTitle(getContext().getString(R.string.garage_door_laser_signal_failed));
            mBanner.setDismissable(false);
            mBanner.setVisibility(View.VISIBLE);
        }

        /*
        mNextButton will become enabled when the laser signal check successfully completes
         */
        mNextButton.setEnabled(isCalibrated && mCalibrationStarted);

        // Also requires the latch: a door reported as calibrated without this view ever seeing
        // calibration enabled leaves Next disabled and shows no banner.
        if (isCalibrated && mCalibrationStarted) {
            mBanner.setBackgroundResource(R.color.wink_green_40);
            mBanner.setIconRes(R.drawable.ic_wink_loading_success);
            mBanner.setRightIconRes(0, 0);
            mBanner.setTitle(getContext().getString(R.string.garage_door_ready_for_use));
            mBanner.setDismissable(false);
            mBanner.setVisibility(View.VISIBLE);
        }
    }
}
