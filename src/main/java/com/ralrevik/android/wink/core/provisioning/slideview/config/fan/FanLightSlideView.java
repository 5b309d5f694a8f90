/*
 * Asks whether a fan has a light, with yes and no buttons that change mDevice's hidden timestamp
 * on the server. Yes clears the timestamp and advances to the next slide. No sets it to the
 * current time and jumps to the slide of type provisioning_slide_type_success. In both cases the
 * device is persisted locally and navigation happens only in the update's onSuccess callback, so
 * nothing changes on screen unless the update succeeds; setDevice must be called before either
 * button is tapped.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.fan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.config.ConfigSlideView;

import java.util.Date;

public class FanLightSlideView extends ConfigSlideView {
    public WinkDevice mDevice;

    public FanLightSlideView(Context context) {
        super(context);
    }

    public FanLightSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FanLightSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public OnClickListener getPrimaryButtonOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // have a light
                mDevice.setHiddenAt(null);
                // Persisting and advancing wait for the server response; the getContext check
                // skips both if no context is available by then.
                mDevice.update(getContext(), new WinkDevice.ResponseHandler() {
                    @Override
                    public void onSuccess(WinkDevice device) {
                        if (getContext() != null) {
                            // Persists the mDevice field that was edited, not the device argument
                            // passed to onSuccess.
                            mDevice.persist(getContext());
                            ((SlideListener) getContext()).showNextSlide();
                        }
                    }
                });
            }
        };
    }

    @Override
    public String getPrimaryButtonTitle() {
        return getContext().getString(R.string.yes);
    }

    @Override
    public OnClickListener getSecondaryButtonOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Don't have a light
                mDevice.setHiddenAt(new Date().getTime() / 1000);
                mDevice.update(getContext(), new WinkDevice.ResponseHandler() {
                    @Override
                    public void onSuccess(WinkDevice device) {
                        if (getContext() != null) {
                            mDevice.persist(getContext());
                            ((SlideListener) getContext()).showNextSlideByType("provisioning_slide_type_success");
                        }
                    }
                });
            }
        };
    }

    @Override
    public String getSecondaryButtonTitle() {
        return getContext().getString(R.string.no);
    }

    @Override
    public String getTitle() {
        // Replaces the title from the single-argument constructor, so every instance shows the
        // have-a-light question.
        return getContext().getString(R.string.fan_have_a_light);
    }

    public void setDevice(WinkDevice device) {
        mDevice = device;
    }
}
