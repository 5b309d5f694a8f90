/*
 * Lets the user test a calibrated garage door by toggling it open and closed from the door image.
 * A toggle records the opposite of the current closed state as the expected result, shows a
 * spinner, disables the image and asks the slide listener to run the test. Incoming device states
 * pass through setGarageDoor: a state matching the expectation ends the operation, and a mismatch
 * starts a 75-second window re-checked through mHandler. Lost calibration or an expired window
 * opens the not-calibrated dialog. Next is enabled once both a closed and an open state have been
 * seen after testing started.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.garagedoor;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.garagedoor.GarageDoorImageView;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;

import java.util.Date;

public class CalibrationTestSlideView extends ProvisioningSlideView {
    /**
     * 75 seconds, in milliseconds.
     */
    private static final long CUTOFF_TIME = 75 * 1000;
    public ImageView mLoadingIndicator;
    public RelativeLayout mLoadingLayout;
    public TextView mCopyText;
    public Button mNextButton;
    public GarageDoorImageView mDoorImage;
    public GarageDoor mGarageDoor;
    public boolean mExpectedState;
    /**
     * Time the first mismatched state arrived during the current operation; cleared to null on
     * completion so that pending delayed checks are dropped.
     */
    public Date mLastChangeDate = null;
    /**
     * Created with the view, so it posts to the looper of the thread that constructed it.
     */
    public Handler mHandler = new Handler();
    public boolean mStarted = false;
    public boolean mOpenSeen = false;
    public boolean mClosedSeen = false;

    public CalibrationTestSlideView(Context context) {
        super(context);
    }

    public CalibrationTestSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalibrationTestSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void configGarageDoor() {
        mDoorImage.setOpen(mGarageDoor.getDisplayDoubleValue("position"));
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingIndicator.clearAnimation();
        if (mStarted) {
            // Both flags can only turn on, so closed then open and open then closed both enable
            // Next.
            mClosedSeen = mClosedSeen || mGarageDoor.isClosed();
            mOpenSeen = mOpenSeen || !mGarageDoor.isClosed();
            if (mClosedSeen && mOpenSeen) {
                mNextButton.setEnabled(true);
            }
        }
    }

    @Override
    public void configure(FlowSlide flowSlide) {
        mCopyText.setText(flowSlide.copy);
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlideListener().showNextSlide();
            }
        });
        mDoorImage.setOnToggleListener(new GarageDoorImageView.OnToggleListener() {
            @Override
            public void onToggle() {
                mStarted = true;
                // Expects the opposite state: a closed door should end up open (isClosed false),
                // and an open door closed.
                mExpectedState = !mGarageDoor.isClosed();
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoadingIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow));

                mDoorImage.setEnabled(false);
                // Passes the current closed state to the listener; the image stays disabled until
                // a matching state arrives.
                getSlideListener().garageTest(mGarageDoor.isClosed());
            }
        });
    }

    public final void delayedPutElement(final GarageDoor element, final Date changeDate, long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the date no longer matches, including when a completed operation
                // set mLastChangeDate to null, so a stale re-check cannot act on a finished test.
                if (changeDate.equals(mLastChangeDate)) {
                    setGarageDoor(element);
                }
            }
        }, delayMillis);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.calibration_test_slide;
    }

    @Override
    public void initView() {
        mCopyText = (TextView) findViewById(R.id.copy_text);
        mNextButton = (Button) findViewById(R.id.next_button);
        mDoorImage = (GarageDoorImageView) findViewById(R.id.garage_door);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_overlay);
        mLoadingIndicator = (ImageView) findViewById(R.id.loading_spinner);
        mNextButton.setEnabled(false);
    }

    public void setGarageDoor(GarageDoor door) {
        mGarageDoor = door;
        if (mGarageDoor != null) {
            // Checked before the state comparison, so losing calibration during a test shows the
            // dialog even if the door moved as expected.
            if(mStarted && !mGarageDoor.getDisplayBooleanValue("calibrated")) {
                getSlideListener().showNotCalibratedDialog();
            } else if (!mStarted) {
                // Before the first toggle every update is simply drawn.
                configGarageDoor();
            } else {
                // Example: a first mismatch at 10,000 ms opens a window ending at 85,000. Another
                // mismatch at 40,000 schedules a re-check after 85,000 − 40,000 = 45,000 ms, and
                // one arriving at 90,000 reaches the dialog.
                Date now = new Date();
                if (mExpectedState == mGarageDoor.isClosed()) {
                /* Operation has completed */
                    mLastChangeDate = null;
                    mDoorImage.setEnabled(true);
                    configGarageDoor();
                } else if (mLastChangeDate == null) {
                    /* First we've received a change, set it and schedule a delayed check */
                    mLastChangeDate = now;
                    // The delayed check feeds this same state back in no earlier than 75 s later.
                    // If the operation has not completed by then, the window test fails and the
                    // dialog is shown.
                    delayedPutElement(mGarageDoor, now, CUTOFF_TIME);
                } else if (mLastChangeDate.getTime() + CUTOFF_TIME > now.getTime()){
                    /* Still within the expected window, but it has been awhile */
                    delayedPutElement(mGarageDoor, now, mLastChangeDate.getTime() + CUTOFF_TIME - now.getTime());
                } else {
                    // Reached when a mismatched state arrives after the window has closed,
                    // including the delayed re-check scheduled by the first mismatch.
                    getSlideListener().showNotCalibratedDialog();
                }
            }
        }
    }
}
