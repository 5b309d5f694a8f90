/*
 * Renders one generic provisioning slide: a title, description copy, an image loaded from the
 * slide's URL, a primary button and an optional secondary button. configure stores the slide and
 * then fills every view through overridable getters, so a subclass changes a slide's text or
 * button behaviour by overriding only those getters. initView must have bound the view fields
 * before configure runs. The hosting Context has to implement SlideListener for the default
 * primary button to work.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;

public class ConfigSlideView extends ProvisioningSlideView {
    public ImageView mImageView;
    public TextView mTitleTextView;
    public TextView mDescriptionTextView;
    public Button mPrimaryButton;
    public Button mSecondaryButton;
    /**
     * Set by configure before any getter reads it; getCopy, configureImage and
     * getPrimaryButtonTitle dereference it without a null check.
     */
    public FlowSlide mSlide;
    public String mTitle;

    public ConfigSlideView(Context context) {
        // Only the constructors taking a bare Context or a title set mTitle, here to the setup
        // string; the AttributeSet constructors leave it null, so getTitle returns null for
        // inflated instances unless a subclass overrides it.
        this(context, context.getString(R.string.setup));
    }

    public ConfigSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ConfigSlideView(Context context, String title) {
        super(context);
        mTitle = title;
    }

    @Override
    public void configure(FlowSlide slide) {
        // Must come first, because the getters called below all read mSlide.
        mSlide = slide;
        mDescriptionTextView.setText(getCopy());
        mTitleTextView.setText(getTitle());
        configureImage();
        mPrimaryButton.setText(getPrimaryButtonTitle());
        mPrimaryButton.setOnClickListener(
                getPrimaryButtonOnClickListener()
        );

        // A subclass turns on the second button by returning a non-null title; otherwise the
        // button is set to GONE, so it takes no space in the layout.
        if (getSecondaryButtonTitle() != null) {
            mSecondaryButton.setText(getSecondaryButtonTitle());
            mSecondaryButton.setOnClickListener(getSecondaryButtonOnClickListener());
            mSecondaryButton.setVisibility(VISIBLE);
        } else {
            mSecondaryButton.setVisibility(GONE);
        }
    }

    public void configureImage() {
        mImageView.setVisibility(VISIBLE);
        // Glide fetches the image asynchronously and sets it on mImageView when it arrives.
        Glide.with(getContext()).load(mSlide.getUrl(getContext()))
                .into(mImageView);
    }

    public String getCopy() {
        return mSlide.copy;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.config_slide_view;
    }

    public OnClickListener getPrimaryButtonOnClickListener() {
        // The cast throws ClassCastException if the hosting Context does not implement
        // SlideListener.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlideListener) getContext()).showNextSlide();
            }
        };
    }

    public String getPrimaryButtonTitle() {
        String buttonTitle = mSlide.button_text;
        // Falls back to the localized "next" string when the slide defines no button text.
        return buttonTitle == null ? getContext().getString(R.string.next) : buttonTitle;
    }

    public OnClickListener getSecondaryButtonOnClickListener() {
        return null;
    }

    public String getSecondaryButtonTitle() {
        return null;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void initView() {
        mTitleTextView = (TextView) findViewById(R.id.slide_title);
        mDescriptionTextView = (TextView) findViewById(R.id.slide_description);
        mImageView = (ImageView) findViewById(R.id.slide_image);
        mPrimaryButton = (Button) findViewById(R.id.primary_button);
        mSecondaryButton = (Button) findViewById(R.id.secondary_button);
    }
}
