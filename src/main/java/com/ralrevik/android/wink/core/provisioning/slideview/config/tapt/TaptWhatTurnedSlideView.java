/*
 * Asks what the tapt switched on and records the answer as the powering mode of the tapt's binary
 * switch. initView shows the regular and smart buttons beside the base Next button, which here
 * reads Nothing. setTapt picks the switch from mSwitches. Every answer goes through
 * updatePoweringMode, which locks all three buttons and sends the update. On success it stores the
 * returned switch, hands it to the host and jumps ahead.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.tapt;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each answer writes a powering_mode to the tapt's binary switch and then jumps ahead. "dumb"
 * goes 1 slide on, "smart" 2, and "none" (the Nothing button) 3.
 */
public class TaptWhatTurnedSlideView extends TaptStandardSlideView {
    public static final Logger log = LoggerFactory.getLogger(TaptWhatTurnedSlideView.class);

    public Button mRegularButton;
    public Button mSmartButton;
    public Gang mTapt;
    public BinarySwitch mBinarySwitch;

    public TaptWhatTurnedSlideView(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.what_turned_on).toUpperCase();
    }

    @Override
    public String getButtonText() {
        return getContext().getString(R.string.nothing).toUpperCase();
    }

    @Override
    public boolean hasImage() {
        return false;
    }

    @Override
    public void initView() {
        super.initView();
        mRegularButton = findViewById(R.id.regular_button);
        mRegularButton.setVisibility(View.VISIBLE);
        mRegularButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePoweringMode("dumb", 1);
            }
        });
        mSmartButton = findViewById(R.id.smart_button);
        mSmartButton.setVisibility(View.VISIBLE);
        mSmartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode update is sent first, and the caution dialog opens straight away
                // without waiting for the response. The dialog's OK only dismisses it.
                updatePoweringMode("smart", 2);
                String taptName = getResources().getString(R.string.tapt);
                WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
                builder.setTitle(getResources().getString(R.string.caution));
                builder.setMessage(String.format(getResources()
                                .getString(R.string.warning_smart_config_120v),
                        taptName));
                builder.setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void onButtonPressed() {
        updatePoweringMode("none", 3);
    }

    /**
     * All three answers are locked together, so a second tap cannot send another mode while one is
     * in flight.
     */
    public final void disableButtons() {
        mRegularButton.setEnabled(false);
        mNextButton.setEnabled(false);
        mSmartButton.setEnabled(false);

    }

    public final void enableButtons() {
        mRegularButton.setEnabled(true);
        mNextButton.setEnabled(true);
        mSmartButton.setEnabled(true);

    }

    public void setTapt(Gang tapt) {
        mTapt = tapt;
        log.debug("setTapt " + tapt.getId());
        // The switch is taken only when both lists are filled. Otherwise mBinarySwitch stays null
        // and updatePoweringMode sends nothing.
        if (mButtons.size() > 0 && mSwitches.size() > 0) {
            log.debug("have everythign I need");
            mBinarySwitch = (BinarySwitch) mSwitches.get(0);
        }
    }

    public final void updatePoweringMode(String mode, final int jumptToSlide) {
        log.debug("updatePoweringMode=" + mode);
        // Buttons are disabled before the null check, and only the two response callbacks enable
        // them again.
        disableButtons();
        if (mBinarySwitch != null && mTapt != null) {
            // The tapt's location is copied onto the switch before the update is sent.
            mBinarySwitch.lat_lng = mTapt.lat_lng;
            mBinarySwitch.setState("powering_mode", mode);
            mBinarySwitch.update(getContext(), new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice data) {
                    // Callbacks that arrive after the activity is gone do nothing, so the buttons
                    // stay disabled.
                    if (getContext() != null && ((BaseActivity) getContext()).isPresent()) {
                        data.persist(getContext());
                        SlideListener mListener = ((SlideListener) getContext());
                        // The host receives the switch from the response, not the local one,
                        // wrapped as a single-item list.
                        mListener.setTaptValues(mButtons, Arrays.asList(((BinarySwitch)data)));
                        // The offset counts from this slide's index. For example, at index 4,
                        // choosing smart (offset 2) jumps to slide 6.
                        mListener.jumpToSlide(getIndex() + jumptToSlide);
                        enableButtons();
                    }
                }

                @Override
                public void onFailure(Throwable error, String json) {
                    if (getContext() != null && ((BaseActivity) getContext()).isPresent()) {
                        // On failure the slide stays where it is and the buttons are enabled, so
                        // the user can answer again.
                        Utils.showToast(getContext(), "Failure updating light load");
                        enableButtons();
                    }
                }
            });
        }
    }

}
