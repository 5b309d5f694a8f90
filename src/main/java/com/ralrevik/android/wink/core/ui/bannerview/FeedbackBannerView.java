package com.ralrevik.android.wink.core.ui.bannerview;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.feedback.banner.listeners.CloseFeedbackBannerClickListener;
import app.feedback.banner.listeners.FeedbackBannerAnimator;
import app.feedback.banner.listeners.NegativeSentimentClickListener;
import app.feedback.banner.listeners.NeutralSentimentClickListener;
import app.feedback.banner.listeners.PositiveSentimentClickListener;

import com.ralrevik.android.wink.core.R;

/**
 * In-app feedback banner view.
 */
public class FeedbackBannerView extends RelativeLayout {

    /**
     * displayFeedbackForm calls the listener without a null check, so a null listener throws
     * NullPointerException.
     */
    public interface OnFeedbackFormListener {
        void onDisplayForm(FeedbackType type);
    }

    /**
     * The constants are lowercase and are passed unchanged to onDisplayForm.
     */
    public enum FeedbackType {
        positive, //Positive
        neutral, //Neutral
        negative //Negative
    }

    // Device type
    public String mDeviceType;

    // Banner view:
    public View mFeedbackBanner;

    // Close icon
    public ImageView mRightImage;

    // Feedback title text
    public TextView mTitleTextView;

    // The positive button
    public ImageView mHappyFaceImage;

    // The neutral button
    public ImageView mMehFaceImage;

    // The negative button
    public ImageView mSadFaceImage;

    // Action button
    public Button mActionButton;

    // Feedback Form Listener
    public OnFeedbackFormListener mOnFeedbackFormListener;

    // Faces layout
    public View mFeedbackFacesLayout;

    // Title layout
    public View mFeedbackTitleLayout;

    // Type of feedback
    public FeedbackType mFeedbackType;

    public FeedbackBannerView(Context context) {
        super(context);
        initView();
    }

    public FeedbackBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedbackBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Closes banner
     */
    public void closeFeedbackBanner() {
        // Slide the banner down by the height of the title layout:
        int start = mFeedbackBanner.getBottom() - mFeedbackTitleLayout.getHeight();
        // Example: with bottom 1000 and a title height of 120, translationY goes from 880 to 1120.
        // That is a 240 px move over 400 ms.
        int end = mFeedbackBanner.getBottom() + mFeedbackTitleLayout.getHeight();

        // translationY is an offset from the laid-out position. Nothing here hides or removes the
        // banner when the animation ends; remove() does that.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mFeedbackBanner, "translationY", start, end);
        anim.setDuration(400);
        anim.start();
    }

    /**
     * Passes the current mFeedbackType, which may still be null if no sentiment has been chosen.
     */
    public final void displayFeedbackForm() {
        mOnFeedbackFormListener.onDisplayForm(mFeedbackType);
    }

    /**
     * Initializes the view
     */
    public final void initView() {
        // Inflate the layout
        RelativeLayout.inflate(getContext(), R.layout.feedback_layout, this);

        // Feedback rating banner box
        mFeedbackBanner = findViewById(R.id.feedback_layout);

        // Feedback title text
        mTitleTextView = (TextView) findViewById(R.id.feedback_title_textview);

        // Faces layout
        mFeedbackFacesLayout = findViewById(R.id.feedback_faces_layout);

        // Title layout
        mFeedbackTitleLayout = findViewById(R.id.feedback_title_layout);

        // Close action:
        mRightImage = (ImageView) findViewById(R.id.feedback_right_image);
        mRightImage.setOnClickListener(new CloseFeedbackBannerClickListener(this));

        // Action button
        mActionButton = (Button) findViewById(R.id.feedback_action_button);

        // Positive User:
        mHappyFaceImage = (ImageView) findViewById(R.id.face_happy_small);
        mHappyFaceImage.setOnClickListener(new PositiveSentimentClickListener(this));

        // Neutral User:
        mMehFaceImage = (ImageView) findViewById(R.id.face_meh_small);
        mMehFaceImage.setOnClickListener(new NeutralSentimentClickListener(this));

        // Negative User:
        mSadFaceImage = (ImageView) findViewById(R.id.face_sad_small);
        mSadFaceImage.setOnClickListener(new NegativeSentimentClickListener(this));
    }

    public void remove() {
        // Requires the context to be an Activity; any other context throws ClassCastException
        // here.
        final ViewGroup content = (ViewGroup) ((Activity)getContext()).findViewById(android.R.id.content);
        if (content != null) {
            content.removeView(this);
        }
    }

    /**
     * Hide the faces and show the action button for the selected sentiment.
     */
    public final void sentimentSelected(int titleResId, int buttonResId) {
        // This is one-way: nothing in this class shows the faces again.
        mFeedbackFacesLayout.setVisibility(View.GONE);
        mActionButton.setVisibility(View.VISIBLE);
        mTitleTextView.setText(getResources().getString(titleResId));
        String text = getResources().getString(buttonResId);

        // toUpperCase() uses the default locale.
        mActionButton.setText(text.toUpperCase());
    }

    /**
     * Sets the device type
     * @param deviceType Device type
     */
    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public void setOnFeedbackFormListener(OnFeedbackFormListener listener) {
        mOnFeedbackFormListener = listener;
    }

    /**
     * Adds the feedback banner to the activity content view, if not already there, and starts
     * the show animation after a delay.
     */
    public void showFeedbackBanner() {
        final ViewGroup content = (ViewGroup) ((Activity)getContext()).findViewById(android.R.id.content);
        // Duplicate guard. Once this view is added, its own feedback_layout child is found under
        // content, so repeated calls do nothing.
        if (content != null && content.findViewById(R.id.feedback_layout) == null) {
            content.addView(this, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Starts the show animation 400 ms after the view is added to content.
            mFeedbackBanner.postDelayed(new FeedbackBannerAnimator(this), 400);
        }
    }

}
