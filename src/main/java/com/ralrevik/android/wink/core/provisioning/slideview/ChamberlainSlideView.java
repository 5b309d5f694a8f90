/*
 * Shows only a fixed layout. configure ignores the slide's data and initView binds no views, so
 * the slide needs no setup and has no interaction of its own.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.core.R;

/**
 * Static slide that only shows its layout
 */
public class ChamberlainSlideView extends ProvisioningSlideView {

    public ChamberlainSlideView(Context context) {
        super(context);
    }

    public ChamberlainSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChamberlainSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The slide argument is not read, so copy and button text from the flow are never shown.
     */
    @Override
    public void configure(FlowSlide slide) {
    }

    @Override
    public int getLayoutRes() {
        // This layout resource is shared with a differently named layout, and that name stays as
        // it is.
        return R.layout.kidde_switch_slide_view;
    }

    @Override
    public void initView() {
    }

}
