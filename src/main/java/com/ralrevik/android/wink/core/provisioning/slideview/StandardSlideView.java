/*
 * Renders a flow slide as an image or looping video, a copy text and a main button, and passes the
 * button press to the hosting context. configure stores the slide and picks the media path. A
 * slide with a video URL whose type is not the video type gets the video view and a stored URL;
 * any other slide has its image loaded. That stored URL then gates onShow, onHide, onPause and the
 * button handler, which start or stop looping playback. Subclasses swap the layout and reuse
 * initView and configure, so views absent from their layout are null-checked.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.HubUtil;

/**
 * Base class for the standard slides using a title, copy, and button. This class is usually used as a base class for specialized slides.
 */
public class StandardSlideView extends ProvisioningSlideView {

    /**
     * These fields are bound in initView, which runs from the superclass constructor before this
     * class's field initializers would. They must stay without initializers, since one would reset
     * what initView set.
     */
    public RelativeLayout mSlideImageWrapper;
    public ImageView mSlideImage;
    public TextView mSlideDescription;
    public ColorableImageView mSpinner;
    public Button mButton;
    public RelativeLayout mTextButtonLayout;
    public TextView mTextButton;
    public ColorableImageView mTextButtonIcon;
    public FlowSlide mSlide;
    public BannerView mBannerView;
    public VideoView mVideoView;
    /**
     * Set only by configureAsAnimation. While it is null, onShow, onHide, onPause and the button
     * press leave the video view alone.
     */
    public String mVideoUrl;

    public StandardSlideView(Context context) {
        super(context);
    }

    public StandardSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onHide() {
        if (mVideoUrl != null) {
            resetVideoView();
        }
    }

    @Override
    public void onShow() {
        if (mVideoUrl != null) {
            playVideo();
        }
    }

    /**
     * Setting the URI starts preparation. Once prepared, the static image is hidden and the clip
     * loops until stopPlayback. Each call replaces the previous listeners.
     */
    public void playVideo() {
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mSlideImage != null) {
                    mSlideImage.setVisibility(View.GONE);
                }
                mp.setLooping(true);
                mp.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // video completed
            }
        });
    }

    /**
     * Stops any looping video first, then asks the hosting context to advance; that context must
     * implement SlideListener or the cast throws.
     */
    public void onButtonPressed() {
        resetVideoView();
        ((SlideListener) getContext()).showNextSlide();
    }

    public void onTextButtonPressed() {

    }

    /**
     * Being final, it cannot be overridden. It stops playback only when configureAsAnimation
     * stored a URL.
     */
    public final void resetVideoView() {
        if (mVideoUrl != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        resetVideoView();
    }

    @Override
    public void configure(FlowSlide slide) {

        // Kept for setHub, which rebuilds the copy from it, so configure must run before setHub.
        mSlide = slide;
        // A slide with a video URL and any other type takes the animation path, and its image is
        // never loaded. A video-type slide, or one without video, loads its image instead.
        if (slide.video != null && !slide.slide_type.equals("provisioning_slide_type_video")) {
            configureAsAnimation(slide);
        } else if (mSlideImage != null) {
            loadImage(slide);
        }
        // The description and main button are used without null checks, so every layout used here
        // must contain both. A null button text keeps the layout's text.
        mSlideDescription.setText(slide.copy);
        String buttonText = slide.button_text;
        if (buttonText != null) {
            mButton.setText(buttonText);
        }
        // button
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed();
            }
        });
        if (mTextButtonLayout != null) {
            mTextButtonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTextButtonPressed();
                }
            });
        }

    }

    public void setHub(Hub hub) {
        // Starts again from the slide's original copy, so earlier replacements are undone. A null
        // hub, or one with display resource 0, restores that copy unchanged.
        String copy = mSlide.copy;
        if (hub != null && HubUtil.getDisplayRes(hub) != 0) {
            String description = getContext().getString(HubUtil.getDisplayRes(hub));
            // Copy that already contains the checked string resource is left as is. Otherwise
            // every case-insensitive match of the hub phrase becomes the hub's display name.
            if (!copy.contains(getContext().getString(R.string.wink_hub2))) {
                copy = copy.replaceAll("(?i)Wink HUB", description);
            }
        }
        mSlideDescription.setText(copy);
    }

    public void loadImage(FlowSlide slide) {
        Glide.with(getContext()).load(slide.getUrl(getContext())).into(mSlideImage);
    }

    /**
     * The image keeps a gray background until playVideo's prepared callback hides it. The URL is
     * stored only if the layout has a video view, so without one the slide shows neither video nor
     * a loaded image.
     */
    public void configureAsAnimation(FlowSlide slide) {

        if (mSlideImage != null) {
            mSlideImage.setBackgroundResource(R.color.light_gray);
        }
        if (mVideoView != null) {
            mVideoView.setVisibility(VISIBLE);
            mVideoUrl = slide.video;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.standard_button_slide_view;
    }

    @Override
    public void initView() {

        mSlideImageWrapper = (RelativeLayout) findViewById(R.id.slide_image_video_wrapper);
        mSlideImage = (ImageView) findViewById(R.id.slide_image);
        mSlideDescription = (TextView) findViewById(R.id.slide_description);
        mTextButtonLayout = (RelativeLayout) findViewById(R.id.text_button_layout);
        mTextButton = (TextView) findViewById(R.id.text_button);
        mTextButtonIcon = (ColorableImageView) findViewById(R.id.text_button_icon);
        mButton = (Button) findViewById(R.id.next_button);
        mVideoView = (VideoView) findViewById(R.id.slide_video);
        mSpinner = (ColorableImageView) findViewById(R.id.spinner);
        mBannerView = (BannerView) findViewById(R.id.banner_view);
        if (mBannerView != null) {
            mBannerView.setDismissable(false);
        }
        // can't access measured image dimensions at this point, so register a view tree observer
        if (mSlideImage != null) {
            // The listener removes itself on its first call, so the scale type is chosen once from
            // the first measured size. For example, a 300 by 200 image is center-cropped and a 200
            // by 300 one is fit-centered.
            mSlideImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mSlideImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // if the image's width is >= its height, center crop (hub image, etc.)
                    // otherwise don't center crop (low res slide images, etc.)
                    if (mSlideImage.getMeasuredWidth() >= mSlideImage.getMeasuredHeight()) {
                        mSlideImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        mSlideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            });
        }
    }

    /**
     * Requires a layout holding the text button layout. With the flag true, the text button sits
     * centered above the main button instead of pinned to the bottom; addRule with 0 clears the
     * bottom rule.
     */
    public void showTextButton(boolean setAlignParentBottomFalse) {
        mTextButtonLayout.setVisibility(View.VISIBLE);
        if (setAlignParentBottomFalse) {
            //Change Text View alignment
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    mTextButtonLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ABOVE, mButton.getId());
            mTextButtonLayout.setLayoutParams(params);
        }
    }

}
