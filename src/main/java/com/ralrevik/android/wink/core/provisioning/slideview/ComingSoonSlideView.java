/*
 * Shows the slide's image, copy and an optional tagline for a flow step that is not yet available.
 * It has no button or listener, so it does not move the flow on by itself.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.core.R;

/**
 * Slide with an image, a description and a tagline
 */
public class ComingSoonSlideView extends ProvisioningSlideView {
    // region members
    public ImageView mSlideImage;
    /**
     * All three views are bound in initView and filled in configure.
     */
    public TextView mSlideDescription;
    public TextView mTagline;
    // endregion

    // region inherited methods

    public ComingSoonSlideView(Context context) {
        super(context);
    }

    @Override
    public void configure(FlowSlide slide) {

        // Glide fetches the slide URL resolved for this context and sets the image view when
        // loading finishes, so the image can appear after the text.
        Glide.with(getContext())
                .load(slide.getUrl(getContext()))
                .into(mSlideImage);

        mSlideDescription.setText(slide.copy);
        // The slide's button text is shown as the tagline. When it is null, the tagline keeps
        // whatever text the layout defines.
        if (slide.button_text != null) {
            mTagline.setText(slide.button_text);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.coming_soon_slide_view;
    }

    @Override
    public void initView() {
        mSlideImage = (ImageView) findViewById(R.id.slide_image);
        mSlideDescription = (TextView) findViewById(R.id.slide_description);
        mTagline = (TextView) findViewById(R.id.tagline);
    }
    // endregion

}
