/*
 * Shows the press-the-switch step of the tapt flow with an image. Its button uses the base slide's
 * default advance, showNextSlide.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.tapt;

import android.content.Context;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.core.R;

public class TaptPressSlideView extends TaptStandardSlideView {

    public TaptPressSlideView(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.press_the_switch).toUpperCase();
    }

    @Override
    public String getButtonText() {
        // Unlike the title, the button text keeps its resource casing.
        return getResources().getString(R.string.next);
    }

    @Override
    public boolean hasImage() {
        return true;
    }

    @Override
    public void configure(FlowSlide slide) {
        super.configure(slide);
    }
}
