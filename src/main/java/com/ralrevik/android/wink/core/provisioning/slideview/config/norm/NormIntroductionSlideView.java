/*
 * Standard slide for the start of this setup flow; its only change is fitting the slide image
 * inside its bounds.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.norm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralrevik.android.wink.core.provisioning.slideview.StandardSlideView;

public class NormIntroductionSlideView extends StandardSlideView {

    public NormIntroductionSlideView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // Runs after super.initView, so the scale type set here is the one that stays.
        // CENTER_INSIDE shrinks large images uniformly and leaves smaller ones at their own size.
        super.initView();
        mSlideImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public NormIntroductionSlideView(Context context, AttributeSet attrs) { super(context, attrs); }

    public NormIntroductionSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
