/*
 * Final slide of a flow. Pressing its button resets to the start and then opens product selection.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Standard slide: image, description, button
 */
public class CompleteSlideView extends StandardSlideView {

    // region inherited methods

    public CompleteSlideView(Context context) {
        super(context);
    }

    public CompleteSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompleteSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters: getStarted(false) runs on the listener before showProductSelection, so
     * product selection opens after the reset call. The hosting context must implement
     * SlideListener.
     */
    @Override
    public void onButtonPressed() {
        SlideListener listener = (SlideListener)getContext();
        listener.getStarted(false);
        listener.showProductSelection();
    }

    // endregion


}
