/*
 * Slide for setting a Kidde radio code with eight toggles in two rows of four, one for each binary
 * digit of the code. configureRadioCode spreads the code's digits over the toggles. Each toggle
 * then rewrites its own digit and recomputes mRadioCode, and the next button hands the final code
 * to the slide listener. The first change to the code on a hub with an attached Kidde smoke alarm
 * shows a one-time warning dialog.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkObjectReference;
import com.ralrevik.android.wink.api.smokealarm.SmokeAlarm;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.LabelAndToggleButton;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class KiddeSwitchSlideView extends ProvisioningSlideView {

    /**
     * Assigned in initView and used by configure, so initView must run first.
     */
    public TextView mSlideDescription;

    public List<LabelAndToggleButton> mLabelAndToggleButtons;
    /**
     * The current code. A 1 digit means the matching toggle is off, and a 0 means it is on.
     */
    public int mRadioCode;
    public Hub mHub;
    /**
     * Set once the warning has been shown, so it appears at most once for this view.
     */
    public boolean mDialogDisplayed;

    public KiddeSwitchSlideView(Context context) {
        super(context);
    }

    @Override
    public void configure(FlowSlide slide) {
        mSlideDescription.setText(slide.copy);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.kidde_switch_slide_view;
    }

    public void setHub(Hub hub) {
        mHub = hub;
    }

    @Override
    public void initView() {
        mLabelAndToggleButtons = new ArrayList<>();

        LinearLayout[] rowLayouts = {
                (LinearLayout)findViewById(R.id.first_row),
                (LinearLayout)findViewById(R.id.second_row),
        };

        // Two rows of four buttons make eight toggles, matching the eight digits decimalToBinary
        // pads to.
        for (int j=0; j<2; j++){
            for (int i=0; i<4; i++){
                final LabelAndToggleButton b = new LabelAndToggleButton(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                b.setOnToggleListener(new LabelAndToggleButton.OnToggleListener() {
                    @Override
                    public void onToggle(int index, boolean isChecked) {
                        // Example: code 5 is 00000101. Switching toggle 0 off writes 1 at position
                        // 0, giving 10000101 = 133. The index is the one configureRadioCode
                        // assigned.
                        int oldRadioCode = mRadioCode;
                        String bin = decimalToBinary(mRadioCode);
                        StringBuilder sb = new StringBuilder(bin);
                        sb.setCharAt(index, isChecked ? '0' : '1');
                        bin = sb.toString();
                        mRadioCode = binaryToDecimal(bin);

                        // Warn only when the code actually changed and a hub is known; the break
                        // stops scanning attached devices once the dialog is shown.
                        if (!mDialogDisplayed && oldRadioCode != mRadioCode && mHub != null) {
                            for (WinkObjectReference ref : mHub.retrieveAllAttachedDevices()) {
                                if (ref.object_type.equals("smoke_detector")) {
                                    SmokeAlarm alarm = SmokeAlarm.retrieve(ref.object_id);
                                    if (alarm != null && alarm.isKidde()) {
                                        // Show the alert
                                        WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
                                        builder.setTitle(getResources().getString(R.string.smoke_match_all_title));
                                        builder.setMessage(getResources().getString(R.string.smoke_match_all_text));
                                        builder.setCancelable(false);

                                        // OK button
                                        builder.setPositiveButton(R.string.ok, null);

                                        builder.create().show();
                                        mDialogDisplayed = true;
                                        break;
                                    }
                                }
                            }
                        }

                    }
                });
                rowLayouts[j].addView(b, lp);
                mLabelAndToggleButtons.add(b);
            }
        }

        findViewById(R.id.next_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SlideListener)getContext()).updateKiddeRadioCode(mRadioCode);
            }
        });
        mSlideDescription = (TextView) findViewById(R.id.slide_description);
        mSlideDescription.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Position i of the eight-digit string drives toggle i: a 1 leaves it unchecked and any other
     * digit checks it. Each toggle also gets i as the index that onToggle reports.
     */
    public void configureRadioCode(int radioCode) {
        mRadioCode = radioCode;
        String rad = decimalToBinary(radioCode);
        for (int i=0; i<mLabelAndToggleButtons.size(); i++){
            LabelAndToggleButton labelAndToggleButton = mLabelAndToggleButtons.get(i);

            labelAndToggleButton.setChecked(!(Character.getNumericValue(rad.charAt(i)) == 1));
            labelAndToggleButton.setIndex(i);
        }
    }

    /**
     * Pads to at least eight digits, so 5 gives 101, padded to 00000101. Codes above 255 give more
     * than eight digits and get no padding.
     */
    public final String decimalToBinary(int i) {
        String bin = Integer.toString(i, 2);
        String zeros = "";
        // We only do "01010101" so let's pad with zeros if necessary
        for (int j=0; j<8 - bin.length(); j++){
            zeros = zeros + "0";
        }
        return zeros + bin;
    }

    public final int binaryToDecimal(String bin) {
        return Integer.parseInt(bin, 2);
    }
}
