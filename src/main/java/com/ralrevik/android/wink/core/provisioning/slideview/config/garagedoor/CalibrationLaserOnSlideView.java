/*
 * Slide asking the user to turn the calibration laser on, together with the laser warning dialog
 * that the signal check slide also uses. Tapping the laser button opens that dialog. Acknowledging
 * it disables the button and asks the slide listener to turn the laser on. setGarageDoor then
 * reflects the reported laser state in the image and the Next button, and re-enables the laser
 * button whenever the laser reads as off so the user can try again.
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
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

public class CalibrationLaserOnSlideView extends ProvisioningSlideView {
    public TextView mSlideCopy;
    public TextView mTitle;
    public Button mLaserButton;
    public Button mNextButton;
    public ImageView mLaserImage;

    public CalibrationLaserOnSlideView(Context context) {
        super(context);
    }

    public CalibrationLaserOnSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalibrationLaserOnSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds and shows a two-button dialog. gotItListener runs only for the positive button; the
     * negative button only dismisses, so cancelling runs none of the caller's code.
     */
    public static void showLaserOnDialog(Context context, MaterialDialog.SingleButtonCallback gotItListener) {
        WinkDialogBuilder builder = new WinkDialogBuilder(context);
        builder.setTitle(R.string.laser_warning_title);
        builder.setMessage(R.string.laser_warning_text);
        builder.setPositiveButton(R.string.got_it, gotItListener);
        builder.setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void configure(FlowSlide flowSlide) {
        mSlideCopy.setText(flowSlide.copy);
        mLaserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                The laser will be turned on only when acknowledged by this dialog
                 */
                showLaserOnDialog(getContext(), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The button stays disabled until setGarageDoor sees the laser reported
                        // off, which blocks repeat requests while the device responds.
                        mLaserButton.setEnabled(false);
                        getSlideListener().garageLaserOn(true);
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
        mTitle.setText(R.string.calibration);
        mSlideCopy = (TextView) findViewById(R.id.copy_text);
        mLaserButton = (Button) findViewById(R.id.laser_button);
        mLaserButton.setText(R.string.turn_laser_on);
        mLaserImage = (ImageView) findViewById(R.id.laser_image);
        // Starts with the laser-off image; setGarageDoor switches it once the device reports the
        // laser on.
        mLaserImage.setImageResource(R.drawable.ascend_calibration_laser_off);
        mNextButton = (Button) findViewById(R.id.next_button);
    }

    public void setGarageDoor(GarageDoor garageDoor) {
        // Laser on: show it lit and allow Next; the laser button stays disabled from when the
        // request was made.
        if (garageDoor.getDisplayBooleanValue("laser")) {
            mLaserImage.setImageResource(R.drawable.ascend_calibration_laser_on);
            mNextButton.setEnabled(true);
        } else {
            // Laser off, including after a request that did not take effect: re-enable the button
            // for another try and block Next.
            mLaserButton.setEnabled(true);
            mLaserImage.setImageResource(R.drawable.ascend_calibration_laser_off);
            mNextButton.setEnabled(false);
        }
    }
}
