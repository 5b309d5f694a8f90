/*
 * Shows a slide with a spinning progress indicator while a device connects. initView hides the
 * button and banner and starts the spinner. setDeviceType later reveals the banner with a message
 * naming the device type and its icon.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.ObjectUtil;

/**
 * Standard slide with its button hidden and a spinning progress indicator
 */
public class ConnectingSlideView extends StandardSlideView {

    // region inherited methods

    public ConnectingSlideView(Context context) {
        super(context);
    }

    public ConnectingSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectingSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        super.initView();

        // FIT_CENTER scales the whole image to fit inside the view without cropping.
        mSlideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // INVISIBLE hides the views but keeps their layout space, so the slide does not reflow
        // when the banner is shown later.
        mButton.setVisibility(INVISIBLE);
        mBannerView.setVisibility(INVISIBLE);
        mSpinner.setVisibility(VISIBLE);
        // The rotation animation starts at view setup, so the spinner turns even before any device
        // type is known.
        mSpinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fast));
    }

    /**
     * The banner cannot be dismissed, so the connecting message stays up while this slide is
     * shown.
     */
    public void setDeviceType(final String deviceType) {
        mBannerView.setVisibility(VISIBLE);
        mBannerView.setDismissable(false);

        String message =  getContext().getString(R.string.connecting_to_device);
        mBannerView.setBackgroundColor(getContext().getResources().getColor(R.color.white_90));
        mBannerView.setTitleColorRes(R.color.wink_blue);

        // The device type is mapped to a string resource for its display name, which then fills
        // the placeholder in the connecting_to_device format string.
        String deviceName = getContext().getString(ObjectUtil.getStringRes(deviceType));
        message = String.format(message, deviceName);
        mBannerView.setTitle(message);

        // The icon uses the same wink_blue tint as the title so the banner looks consistent.
        mBannerView.setIconRes(ObjectUtil.getStrokeRes(deviceType), R.color.wink_blue);
    }
    // endregion

}
