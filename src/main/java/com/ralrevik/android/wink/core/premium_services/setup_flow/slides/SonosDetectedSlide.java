/*
 * A setup-flow slide with its own layout, offering to add the detected sound devices now or later.
 * The base constructor inflates the layout from getInnerContentLayoutRes into the config section,
 * so this constructor can look up its views. Because the content type is CUSTOM_LAYOUT, no list or
 * slider is set up. The primary button runs finishSlide, which enables right swiping and asks the
 * listener to advance. The secondary button records a user preference and leaves the flow. The
 * flow progress is hidden, and this slide never navigates backwards.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.core.R;

public class SonosDetectedSlide extends SetupSlide {

    public ImageView mImageView;
    public TextView mHeaderText, mSubtitle, mBodyText, mSecondaryButton;
    public Button mPrimaryButton;

    public SonosDetectedSlide(Context context, final SetupSlideListener setupSlideListener) {
        // Must run first: it inflates the custom layout, so the views looked up below exist only
        // after it returns.
        super(context, setupSlideListener);

        mImageView = (ImageView) findViewById(R.id.icon_image);
        mHeaderText = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mBodyText = (TextView) findViewById(R.id.body_text);
        mPrimaryButton = (Button) findViewById(R.id.add_sounds_now);
        mPrimaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSlide();
            }
        });
        mSecondaryButton = (TextView)findViewById(R.id.add_sounds_later);
        mSecondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored in the user-specific preferences before the flow exits;
                // apply() writes it asynchronously.
                CacheableApiElement.getUserSpecificPrefs(getContext()).edit().putBoolean("add_sonos_later", true).apply();
                setupSlideListener.exitFromFlow();
            }
        });
    }

    @Override
    public boolean shouldShowFlowProgress() {
        return false;
    }

    @Override
    public boolean canNavigateBackwards() {
        // Returns false whatever mEnabledSwipeDirection holds, even after finishSlide adds RIGHT
        // to it.
        return false;
    }

    @Override
    public String getDefaultSlideTag() {
        return "sonos_detected";
    }

    @Override
    public int getInnerContentLayoutRes() {
        return R.layout.sonos_found_slide_layout;
    }

    @Override
    public InnerContentType getInnerContentType() {
        return InnerContentType.CUSTOM_LAYOUT;
    }

    public void setImage(int res) {
        mImageView.setImageResource(res);
    }

    public void setHeaderText(int res) {
        mHeaderText.setText(res);
    }

    public void setSubtitle(int res) {
        mSubtitle.setText(res);
    }

    /**
     * Overloads the base setBodyText(String); it sets the custom layout's body_text view, not the
     * header's mSlideBody.
     */
    public void setBodyText(int res) {
        mBodyText.setText(res);
    }

    public void setPrimaryButtonText(int res) {
        mPrimaryButton.setText(res);
    }

    public void setSecondaryButton(int res) {
        mSecondaryButton.setText(res);
    }
}
