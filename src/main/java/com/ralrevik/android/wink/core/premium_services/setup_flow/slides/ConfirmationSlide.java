/*
 * Shows a setup flow's final result screen, with an icon, title texts and two buttons, and the
 * user cannot swipe away from it or navigate back. The constructor looks up the views and wires
 * both buttons. The primary button checks `mDesiredButtonAction` when it is clicked: it opens
 * `mDestinationClass`, asks the listener to enable the service, or calls `submit()`. The secondary
 * button always submits. Each setter returns `this`, so callers can chain its setup after
 * construction.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkViewPager;

public class ConfirmationSlide extends SetupSlide {

    public final ViewGroup mSlideText;
    public final TextView mTitle, mSubtitle, mBodyText, mSecondaryButton;
    public Button mButton;
    public ImageView mIconImage;

    /**
     * Read only when the primary button is clicked with `DESTINATION_CLASS` set, so it can be
     * assigned at any time before that click.
     */
    public Class mDestinationClass;

    /**
     * With this default, the primary button submits the slide unless a caller picks another
     * action.
     */
    public ButtonAction mDesiredButtonAction = ButtonAction.DEFAULT_SUBMIT;

    public enum ButtonAction {
        DESTINATION_CLASS,
        ENABLE,
        DEFAULT_SUBMIT
    }

    public ConfirmationSlide(Context context, final SetupSlideListener setupSlideListener) {
        super(context, setupSlideListener);

        // Swiping is turned off in both directions, so the buttons are the only way to leave this
        // slide.
        setEnabledSwipeDirection(WinkViewPager.SwipeDirection.NONE);

        mIconImage = (ImageView) findViewById(R.id.icon_image);

        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time rather than captured at construction, so a later
                // `setDesiredButtonAction` call still takes effect.
                switch(mDesiredButtonAction){
                    case DESTINATION_CLASS:
                        Intent intent = new Intent(getContext(), mDestinationClass);
                        getContext().startActivity(intent);
                        break;
                    case ENABLE:
                        setupSlideListener.enableService();
                        break;
                    case DEFAULT_SUBMIT:
                        submit();
                        break;
                }
            }
        });


        mSecondaryButton = (TextView) findViewById(R.id.secondary_button);
        mSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mSlideText = (ViewGroup) findViewById(R.id.slide_text_container);
        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mBodyText = (TextView) findViewById(R.id.body_text);

        // The default body text is formatted with the premium service's title; `setCenterBodyText`
        // replaces it.
        mBodyText.setText(getResources().getString(R.string.you_can_turn_feature_on, getContext().getString(setupSlideListener.getPremiumService().getTitleRes())));

        setShouldDisplayCancelFlow(false);
    }

    @Override
    public String getDefaultSlideTag() {
        return "success";
    }

    @Override
    public boolean canNavigateBackwards() {
        // Returns false, so the user cannot go back to earlier slides from this one.
        return false;
    }

    @Override
    public String getDefaultTitleText() {
        return getResources().getString(R.string.success);
    }

    @Override
    public boolean shouldShowFlowProgress() {
        return false;
    }

    @Override
    public int getInnerContentLayoutRes() {
        return R.layout.setup_flow_confirmation_slide;
    }

    @Override
    public InnerContentType getInnerContentType() {
        return InnerContentType.CUSTOM_LAYOUT;
    }

    public Button getPrimaryButton() {
        return mButton;
    }

    public ConfirmationSlide setButtonText(String buttonText) {
        mButton.setText(buttonText);
        return this;
    }

    public ConfirmationSlide setCenterBodyText(int stringRes) {
        mBodyText.setText(stringRes);
        return this;
    }

    public ConfirmationSlide setCenterSubtitle(int subtitleRes) {
        mSubtitle.setText(subtitleRes);
        return this;
    }

    public ConfirmationSlide setCenterTitle(String title) {
        mTitle.setText(title);
        // This is the only setter that also changes visibility, so calling it always shows the
        // title, whatever its state was before.
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmationSlide setDesiredButtonAction(ButtonAction action) {
        mDesiredButtonAction = action;
        return this;
    }

    public ConfirmationSlide setIconRes(int iconRes) {
        mIconImage.setImageResource(iconRes);
        return this;
    }

    public ConfirmationSlide shouldShowSecondaryButton(boolean shouldShow) {
        // `GONE` hides the view and also frees its space in the layout, so the views below it move
        // up.
        mSecondaryButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConfirmationSlide shouldShowSlideText(boolean shouldShow) {
        // This hides or shows the whole text container, including title, subtitle and body,
        // regardless of each child's own visibility.
        mSlideText.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        return this;
    }
}
