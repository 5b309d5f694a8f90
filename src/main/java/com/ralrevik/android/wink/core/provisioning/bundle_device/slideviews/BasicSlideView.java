/*
 * Inflates a standard slide with a title, body text, an image, a full-size image and up to two
 * buttons, and wires the buttons to click hooks. Setters return the slide so it can be configured
 * in one chained call. initView, setSlideFullImage and setSecondaryButtonVisible check for null
 * first, so they work with layouts that lack some of these views. The secondary button skips the
 * current item through the activity's queue.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;

public class BasicSlideView extends BundleDeviceSlideView {
    public TextView mSlideText;
    public TextView mTitle;
    public ImageView mSlideImage;
    public ImageView mFullImage;
    public Button mPrimaryButton;
    public Button mSecondaryButton;

    public BasicSlideView(BundleDeviceProvisioningActivity activity){
        this(activity, null);
    }

    public BasicSlideView(BundleDeviceProvisioningActivity activity, LookoutBundle.LookoutItem currentSlideType) {
        super(activity, currentSlideType);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bundle_device_basic_slide_view;
    }

    @Override
    public void initView() {
        // Buttons are optional in the layout, so listeners are attached only to the buttons
        // findViewById finds.
        mPrimaryButton = (Button) findViewById(R.id.primary_button);
        if (mPrimaryButton != null) {
            mPrimaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPrimaryButtonClick();
                }
            });
        }
        mSecondaryButton = (Button) findViewById(R.id.secondary_button);
        if (mSecondaryButton != null) {
            mSecondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSecondaryButtonClick();
                }
            });
        }

        mTitle = (TextView) findViewById(R.id.slide_title);
        mSlideText = (TextView) findViewById(R.id.slide_text);
        mSlideImage = (ImageView) findViewById(R.id.slide_image);
        mFullImage = (ImageView) findViewById(R.id.slide_full_image);

        // Every basic slide starts with the setup subtitle. A subclass can replace it after
        // calling super.initView.
        setActionBarSubtitle(getResources().getString(R.string.setup));
    }

    /* Button Listeners */
    public void onSecondaryButtonClick() {
        // Passing true means that, on the first door/window sensor, a following second sensor is
        // dropped from the queue along with the current item.
        mBundleActivity.showNextItemSlidesIfAvailable(true);
    }

    /* Updating UI */
    public BasicSlideView setPrimaryButtonText(String text) {
        mPrimaryButton.setText(text);
        return this;
    }

    public BasicSlideView setPrimaryButtonOutlineStyle(boolean makeOutlineStyle) {
        // The outline style swaps both the background and the text colour: blue text on the
        // outline button, white text on the filled one.
        mPrimaryButton.setBackgroundResource(makeOutlineStyle ? R.drawable.blue_outline_rect_button :
                R.drawable.blue_rounded_button_small);

        mPrimaryButton.setTextColor(getResources().getColor(makeOutlineStyle ? R.color.wink_blue : R.color.white));
        return this;
    }

    public BasicSlideView setTitleText(String text) {
        // A null title hides the view instead of clearing its text.
        if (text == null) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(text);
        }
        return this;
    }

    public BasicSlideView setTitleBold(boolean makeBold) {
        mTitle.setTypeface(ResourcesCompat.getFont(getContext(),
                makeBold ? R.font.brandon_medium : R.font.graphik_regular));
        return this;
    }

    public BasicSlideView setSlideText(String text) {
        mSlideText.setText(text);
        return this;
    }

    public BasicSlideView setSlideImage(int id) {
        mSlideImage.setImageResource(id);
        return this;
    }

    public BasicSlideView setSlideFullImage(int id) {
        if (mFullImage != null) {
            mFullImage.setVisibility(View.VISIBLE);
            mFullImage.setImageResource(id);
            // The small image becomes INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            mSlideImage.setVisibility(View.INVISIBLE);
        }
        return this;
    }

    public BasicSlideView setSecondaryButtonText(String text) {
        mSecondaryButton.setText(text);
        return this;
    }

    public BasicSlideView setSecondaryButtonVisible(boolean visible) {
        if (mSecondaryButton != null) {
            mSecondaryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            // With only one button, a padding view takes the second button's place to keep the
            // spacing. It is hidden when both buttons show.
            findViewById(R.id.single_button_padding).setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        return this;
    }
}
