/*
 * First blinkup slide. It shows the slide copy, and its start button asks the hosting context to
 * begin blinkup. The view does no timing or blinking itself; that work belongs to whatever
 * implements SlideListener.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.core.R;

/**
 * Wrapper for a starting blinkup slide
 */
public class BlinkupSlideView extends ProvisioningSlideView {
    // region members
    public TextView mSlideDescription;
    // endregion

    // region inherited methods

    public BlinkupSlideView(Context context) {
        super(context);
    }

    public BlinkupSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlinkupSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void configure(FlowSlide slide) {
        mSlideDescription.setText(slide.copy);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.blinkup_start_slide;
    }

    @Override
    public void initView() {
        // The button is kept only in a local variable because nothing else in this class refers to
        // it after the listener is attached.
        Button mStartBlinkup = (Button) findViewById(R.id.start_countdown_button);
        mStartBlinkup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hosting context must implement SlideListener. If it does not, this cast
                // throws ClassCastException when the button is clicked.
                SlideListener listener = (SlideListener) getContext();
                listener.startBlinkup();
            }
        });
        
        mSlideDescription = (TextView) findViewById(R.id.slide_description);
    }

    // endregion

}
