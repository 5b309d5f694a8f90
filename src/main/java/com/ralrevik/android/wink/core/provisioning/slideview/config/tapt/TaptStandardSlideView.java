/*
 * Base class for the tapt setup slides. It binds the shared tapt_button_slide_view layout, then
 * fills the title, description, image and Next button from a FlowSlide and from the subclass's
 * getTitle, getButtonText and hasImage answers. initView must run before configure, since
 * configure writes to the views that initView looks up. The button and switch lists are held here
 * so subclasses and the host can pass them between slides.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.tapt;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;

import java.util.ArrayList;
import java.util.List;

public abstract class TaptStandardSlideView extends ProvisioningSlideView {

    public TextView mTitleTextView;
    public TextView mDescriptionTextView;
    public ImageView mSetupImageView;
    public Button mNextButton;

    public List<com.ralrevik.android.wink.api.Button> mButtons = new ArrayList<>();
    public List<BinarySwitch> mSwitches = new ArrayList<>();

    public abstract String getTitle();
    public abstract String getButtonText();
    public abstract boolean hasImage();

    public TaptStandardSlideView(Context context) {
        super(context);
    }

    @Override
    public void configure(FlowSlide slide) {
        mDescriptionTextView.setText(slide.copy);
        mTitleTextView.setText(getTitle());
        if (hasImage()) {
            mSetupImageView.setVisibility(View.VISIBLE);
            // Glide loads the image from the slide's URL in the background.
            Glide.with(getContext()).load(slide.getUrl(getContext())).into(mSetupImageView);
        } else {
            mSetupImageView.setVisibility(View.INVISIBLE);
        }
        // A null text hides Next and attaches no click listener.
        if (getButtonText() != null) {
            mNextButton.setText(getButtonText());
            mNextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonPressed();
                }
            });
        } else {
            mNextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Default advance to the next slide. Subclasses override this to jump further or to save
     * first.
     */
    public void onButtonPressed() {
        ((SlideListener) getContext()).showNextSlide();
    }

    @Override
    public void initView() {
        mTitleTextView = findViewById(R.id.slide_title);
        mDescriptionTextView = findViewById(R.id.slide_description);
        mSetupImageView = findViewById(R.id.setup_image);
        mNextButton = findViewById(R.id.next_button);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tapt_button_slide_view;
    }

    /**
     * Both setters replace the list reference without copying entries, so the caller's list is
     * shared with this slide.
     */
    public void setButtons(List<com.ralrevik.android.wink.api.Button> buttons) {
        mButtons = buttons;
    }

    public void setSwitches(List<BinarySwitch> mSwitches) {
        this.mSwitches = mSwitches;
    }
}
