/*
 * Secondary-device slide that adds a centred "no thanks" text button beneath the main button.
 * Pressing it moves on by calling getStarted(true) on the hosting SlideListener.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkipLutronRemoteSlideView extends StandardSlideView {
    public static final Logger log = LoggerFactory.getLogger(SkipLutronRemoteSlideView.class);

    public SkipLutronRemoteSlideView(Context context) {
        super(context);
    }

    public SkipLutronRemoteSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkipLutronRemoteSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        super.initView();

        // The text-button container is centred horizontally and made visible, and its icon is
        // hidden, leaving only the label.
        RelativeLayout.LayoutParams textButtonLayoutParams = (RelativeLayout.LayoutParams) mTextButtonLayout.getLayoutParams();
        textButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTextButtonLayout.setLayoutParams(textButtonLayoutParams);

        mTextButtonLayout.setVisibility(VISIBLE);
        mTextButton.setText(R.string.no_thanks);
        mTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextButtonPressed();
            }
        });
        mTextButtonIcon.setVisibility(GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButton.getLayoutParams();
        // Passing 0 removes the bottom alignment; the main button is then anchored above the
        // text-button container, so the two stack instead of overlapping.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        layoutParams.addRule(RelativeLayout.ABOVE, mTextButtonLayout.getId());
        mButton.setLayoutParams(layoutParams);

        // Gives the description a minimum height of 50 run through Utils.scale for this context.
        mSlideDescription.setMinHeight(Utils.scale(getContext(), 50));
    }

    @Override
    public void onTextButtonPressed() {
        log.debug("onTextButtonPressed()");
        SlideListener slideListener = (SlideListener) getContext();
        // The decline action uses the same getStarted callback with true as its argument, after a
        // debug log entry.
        slideListener.getStarted(true);
    }
}
