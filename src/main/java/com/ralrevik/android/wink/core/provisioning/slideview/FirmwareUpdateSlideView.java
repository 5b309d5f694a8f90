/*
 * Shows a slide with a spinning progress indicator while firmware updates. There is no button or
 * banner, so this view offers no way to leave the slide.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.ralrevik.android.wink.core.R;

/**
 * Standard slide with its button hidden and a spinning progress indicator
 */
public class FirmwareUpdateSlideView extends StandardSlideView {

    // region inherited methods

    public FirmwareUpdateSlideView(Context context) {
        super(context);
    }

    public FirmwareUpdateSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirmwareUpdateSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        super.initView();

        // The button and banner are made invisible rather than gone, which keeps the standard
        // layout's spacing around the spinner.
        mButton.setVisibility(INVISIBLE);
        mBannerView.setVisibility(INVISIBLE);
        mSpinner.setVisibility(VISIBLE);
        mSpinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fast));
    }
    // endregion

}
