package com.ralrevik.android.wink.core.ui.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

/**
 * Help panel with an optional title, optional explanation text and two action buttons. All child
 * views come from the banner_help layout, which is inflated into this view.
 */
public class BannerHelp extends LinearLayout {

    // The view where user action buttons are displayed:
    public RelativeLayout mActionButtonContainer;

    // Positive user action:
    public Button mActionButtonPositive;

    // Negative user action:
    public Button mActionButtonNegative;

    // Explanation text:
    public TextView mExplanationText;

    // Explanation title:
    public TextView mTitleText;

    public BannerHelp(Context context) {
        super(context);
        createView();
    }

    public BannerHelp(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public BannerHelp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    /**
     * Every constructor calls this, so the fields are set before any setter can run. Inflating
     * with attachToRoot true makes the layout's views children of this view, which is why
     * findViewById on this view finds them.
     */
    public final void createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.banner_help, this, true);
        // Stacks the inflated children from top to bottom.
        setOrientation(VERTICAL);

        mActionButtonContainer = (RelativeLayout) findViewById(R.id.action_button_container);
        mTitleText = (TextView) findViewById(R.id.title);
        mExplanationText = (TextView) findViewById(R.id.explanation_text);
        mActionButtonPositive = (Button) findViewById(R.id.action_button_positive);
        mActionButtonNegative = (Button) findViewById(R.id.action_button_negative);
    }

    /**
     * Center the text.
     */
    public void setCenter() {
        // Centers the text on both axes within the explanation view's own bounds.
        mExplanationText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    /**
     * Set the explanation text. If null, hide the explanation text view.
     *
     * @param text explanation text
     */
    public void setExplanationText(String text) {
        // Only null hides the view. An empty string still shows it, as an empty line.
        if (text != null) {
            mExplanationText.setText(text);
            mExplanationText.setVisibility(View.VISIBLE);
        } else {
            mExplanationText.setVisibility(View.GONE);
        }
    }

    /**
     * Set the negative action button listener.
     *
     * @param listener click listener
     */
    public void setNegativeActionButtonOnClickListener(OnClickListener listener) {
        mActionButtonNegative.setOnClickListener(listener);
    }

    /**
     * Set the negative action button text.
     *
     * @param text button text
     */
    public void setNegativeActionButtonText(CharSequence text) {
        mActionButtonNegative.setText(text);
    }

    /**
     * Set the negative action button text.
     *
     * @param textResId button text resource
     */
    public void setNegativeActionButtonText(int textResId) {
        mActionButtonNegative.setText(textResId);
    }

    /**
     * Set the negative action button visibility.
     *
     * @param visibility button visibility
     */
    public void setNegativeActionButtonVisibility(int visibility) {
        mActionButtonNegative.setVisibility(visibility);
    }

    /**
     * Turns the negative button into the text button.
     */
    public void setNegativeButtonAsText() {
        // Replaces the button background with the text_button drawable and recolours the label, so
        // the button reads as plain text.
        mActionButtonNegative.setBackgroundResource(R.drawable.text_button);
        mActionButtonNegative.setTextColor(getResources().getColor(R.color.wink_blue));
    }

    /**
     * Set the positive action button listener.
     *
     * @param listener click listener
     */
    public void setPositiveActionButtonOnClickListener(OnClickListener listener) {
        mActionButtonPositive.setOnClickListener(listener);
    }

    /**
     * Set the positive action button text.
     *
     * @param text button text
     */
    public void setPositiveActionButtonText(CharSequence text) {
        mActionButtonPositive.setText(text);
    }

    /**
     * Set the positive action button text.
     *
     * @param textResId button text resource
     */
    public void setPositiveActionButtonText(int textResId) {
        mActionButtonPositive.setText(textResId);
    }

    /**
     * Set the positive action button visibility.
     *
     * @param visibility button visibility
     */
    public void setPositiveActionButtonVisibility(int visibility) {
        // The container follows the positive button's visibility. Hiding the positive button
        // therefore also hides anything else placed inside the container.
        mActionButtonPositive.setVisibility(visibility);
        mActionButtonContainer.setVisibility(visibility);
    }

    /**
     * Set the explanation title. If null, hide the explanation title view.
     *
     * @param text explanation title
     */
    public void setTitleText(String text) {
        // Same null rule as the explanation text: null hides the title, any other string shows it.
        if (text != null) {
            mTitleText.setText(text);
            mTitleText.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
    }
}
