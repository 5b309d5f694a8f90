/*
 * Shows the slide's copy and routes the next button to the inherited onButtonPressed. initView
 * binds the description and button that configure then fills, so initView must run before
 * configure.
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
 * Slide with a description and a button
 */
public class AirplaneModeSlideView extends StandardSlideView {

    // region inherited methods

    public AirplaneModeSlideView(Context context) {
        super(context);
    }

    public AirplaneModeSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirplaneModeSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void configure(FlowSlide slide) {
        // The slide is stored in the inherited mSlide field as well as used here, so other
        // StandardSlideView code can read it later.
        mSlide = slide;
        mSlideDescription.setText(slide.copy);
        // The listener is attached on every configure call, and each call replaces the previous
        // listener.
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed();
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.airplane_mode_slide;
    }

    @Override
    public void initView() {
        // The layout of this slide has no image or spinner, so only these two views are bound.
        mButton = (Button)findViewById(R.id.next_button);
        mSlideDescription = (TextView) findViewById(R.id.slide_description);
    }

    // endregion

}
