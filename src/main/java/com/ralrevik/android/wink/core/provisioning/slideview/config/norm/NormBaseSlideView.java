/*
 * Provides the shared two-choice selection slide for the thermostat setup flow. initView looks up
 * the views in the selection layout and shows the cooling icon, the heating icon or both, as the
 * subclass's getSystem chooses. It wires both radio buttons to enable Next once either is checked,
 * and routes Next clicks to onNextButtonClick. configure fills the body text from the slide, and
 * subclasses extend it to set the radio labels and preselect the saved device value. SYSTEM is a
 * process-wide static written by the systems slide and read by later slides to decide where the
 * flow ends.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.norm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public abstract class NormBaseSlideView extends ProvisioningSlideView {

    /**
     * Set by NormSetupSystemsSlideView before any cooling or heating slide is shown. Every
     * instance shares it, so it holds the latest choice made anywhere in the flow.
     */
    public static System SYSTEM;

    public TextView mTitle;
    public TextView mBody;
    public RadioButton mRadio1, mRadio2;
    public Button mNext;

    public ColorableImageView mIcCool, mIcHeat;

    public enum System {
        COOL_ONLY, HEAT_ONLY, HEAT_COOL
    }

    public NormBaseSlideView(Context context) {
        super(context);
    }

    public NormBaseSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormBaseSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract System getSystem();

    public abstract int getTitleRes();

    @Override
    public int getLayoutRes() {
        return R.layout.norm_setup_selection;
    }

    @Override
    public void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mBody = (TextView) findViewById(R.id.body_copy);

        mIcCool = (ColorableImageView) findViewById(R.id.ic_cool);
        mIcHeat = (ColorableImageView) findViewById(R.id.ic_heat);

        // Picks which icons show. For example, HEAT_COOL keeps both visible, while COOL_ONLY hides
        // the heat icon with GONE so it takes no layout space.
        switch (getSystem()) {
            case COOL_ONLY:
                mIcCool.setVisibility(View.VISIBLE);
                mIcHeat.setVisibility(View.GONE);
                break;

            case HEAT_COOL:
                mIcCool.setVisibility(View.VISIBLE);
                mIcHeat.setVisibility(View.VISIBLE);
                break;

            case HEAT_ONLY:
                mIcCool.setVisibility(View.GONE);
                mIcHeat.setVisibility(View.VISIBLE);
                break;
        }

        mRadio1 = (RadioButton) findViewById(R.id.radio_button_1);
        // Only a check turns Next on; unchecking never turns it off. mNext is read when the
        // listener fires, so it must be assigned below before any radio state changes.
        mRadio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mNext.setEnabled(true);
                }
            }
        });

        mRadio2 = (RadioButton) findViewById(R.id.radio_button_2);
        mRadio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mNext.setEnabled(true);
                }
            }
        });

        mNext = (Button) findViewById(R.id.next_button);
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextButtonClick();
            }
        });

        mTitle.setText(getTitleRes());
    }

    /**
     * The default just advances; subclasses override it to store the choice on the device first.
     */
    public void onNextButtonClick() {
        getSlideListener().showNextSlide();
    }

    @Override
    public void configure(final FlowSlide slide) {
        mBody.setText(slide.copy);
    }
}
