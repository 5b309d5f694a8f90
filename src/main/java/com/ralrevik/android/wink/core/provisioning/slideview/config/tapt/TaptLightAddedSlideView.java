package com.ralrevik.android.wink.core.provisioning.slideview.config.tapt;

import android.content.Context;

import com.ralrevik.android.wink.core.R;

public class TaptLightAddedSlideView extends TaptStandardSlideView {


    public TaptLightAddedSlideView(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.light_has_been_added).toUpperCase();
    }

    @Override
    public String getButtonText() {
        return getContext().getString(R.string.next).toUpperCase();
    }

    @Override
    public boolean hasImage() {
        return true;
    }

    /**
     * Jumps three slides on (past the light list and thats-ok slides) rather than to the next
     * slide, so reordering the flow means changing this number.
     */
    @Override
    public void onButtonPressed() {
        ((SlideListener) getContext()).jumpToSlide(getIndex() + 3);
    }
}
