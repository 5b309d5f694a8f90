/*
 * A red banner row, inflated from a layout, with a colorable icon on each side, a title, a
 * subtitle and a text button. Most setters take resource ids and hide the matching child when the
 * id is 0. Clicking the banner itself makes it INVISIBLE, and setDismissable turns that click
 * handling and the right icon on or off together. The left icon also serves as a spinner:
 * setSpinnerRes and setSpinnerColorRes only store values, and setSpinnerHidden(false) applies them
 * before it starts the rotate animation. Every constructor runs init, so the child fields are set
 * before any setter can use them.
 */
package com.ralrevik.android.wink.core.ui.bannerview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

public class BannerView extends RelativeLayout {

    public ColorableImageView mLeftIcon;

    public ColorableImageView mRightIcon;

    public TextView mSubtitle;

    public TextView mTitle;

    public TextView mButton;

    /**
     * Drawable that setSpinnerHidden(false) puts into the left icon; it replaces whatever icon was
     * shown there before.
     */
    public int mSpinnerRes = R.drawable.ic_wink_loading_throbber;

    /**
     * Tint used with the spinner drawable; a value of 0 keeps the icon's current tint, because
     * setIconRes(int, int) skips tinting on 0.
     */
    @ColorRes
    public int mSpinnerColorRes = R.color.wink_blue;

    public BannerView(Context context) {
        super(context);
        init();
    }

    /**
     * Each call adds one more divider view, so calling it twice draws two lines. The line is
     * Utils.scale(context, 1) pixels high, spans the full width and has spacing_medium_reverse
     * margins on both sides. setClipToPadding(false) keeps children from being clipped to the
     * padding area that init sets.
     */
    public void addLineOnTop() {
        View top = new View(getContext());
        top.setBackgroundColor(getContext().getResources().getColor(R.color.black_10));
        int width = Utils.scale(getContext(), 1);
        LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, width);
        int hMargin = getResources().getDimensionPixelSize(R.dimen.spacing_medium_reverse);
        topParams.setMargins(hMargin, 0, hMargin, 0);
        topParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
        topParams.addRule(RelativeLayout.ALIGN_TOP);
        addView(top, topParams);
        setClipToPadding(false);
    }

    /**
     * The setters dereference the fields cached here, so this must run before any setter, which
     * the constructors ensure.
     */
    public final void init() {
        RelativeLayout.inflate(getContext(), R.layout.banner_view, this);
        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mLeftIcon = (ColorableImageView) findViewById(R.id.left_icon);
        mRightIcon = (ColorableImageView) findViewById(R.id.right_icon);
        mButton = (TextView) findViewById(R.id.button);
        setBackgroundColor(getContext().getResources().getColor(R.color.wink_red));
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.default_cell_height));
        setClickable(true);

        // The default click hides the banner with INVISIBLE, so it still takes up layout space.
        // After setDismissable(false) the view is no longer clickable, so this listener stops
        // firing.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Make view invisible:
                BannerView.this.setVisibility(View.INVISIBLE);
            }
        });

        // Sets horizontal padding only; the vertical padding is 0, and the banner's height is at
        // least default_cell_height from the line above.
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * The listener is attached even when textResId is 0, so a button hidden this way still holds
     * the listener.
     */
    public void setButton(@StringRes int textResId, View.OnClickListener clickListener) {
        if (textResId != 0) {
            mButton.setText(textResId);
            mButton.setVisibility(VISIBLE);
        } else {
            mButton.setVisibility(GONE);
        }
        mButton.setOnClickListener(clickListener);
    }

    /**
     * Marks the notification as being dismissable. Sets the clickable state of the view and the visibility
     * of the dismiss icon.
     *
     * @param isDismissable Flag indicating if the notification is dismissable
     */
    public void setDismissable(boolean isDismissable) {
        setClickable(isDismissable);
        // Null check on the right icon before its visibility is changed.
        if (mRightIcon != null) {
            mRightIcon.setVisibility(isDismissable ? VISIBLE : GONE);
        }
    }

    /**
     * Set the icon color.
     */
    public void setIconColorRes(int colorResId) {
        // A value of 0 leaves the current tint of the left icon in place.
        if (colorResId != 0) {
            mLeftIcon.setColor(getResources().getColor(colorResId));
        }
    }

    /**
     * Set the icon resource.
     */
    public void setIconRes(int iconResId) {
        if (iconResId != 0) {
            mLeftIcon.setImageResource(iconResId);
            mLeftIcon.setVisibility(VISIBLE);
        } else {
            mLeftIcon.setVisibility(GONE);
        }
    }

    public void setOnRightIconClickListener(View.OnClickListener listener) {
        mRightIcon.setOnClickListener(listener);
    }

    /**
     * Set the right icon resource and color.
     *
     * @param iconResId Resource id of the right icon
     * @param colorResId Color resource id
     */
    public void setRightIconRes(int iconResId, int colorResId) {
        // When colorResId is 0, the icon keeps whatever tint it had before, which may come from an
        // earlier call.
        if (iconResId == 0) {
            mRightIcon.setVisibility(GONE);
        } else {
            mRightIcon.setVisibility(VISIBLE);
            mRightIcon.setImageResource(iconResId);
            if (colorResId != 0) {
                mRightIcon.setColor(getResources().getColor(colorResId));
            }
        }
    }

    public void setSpinnerColorRes(@ColorRes int spinnerColorRes) {
        mSpinnerColorRes = spinnerColorRes;
    }

    /**
     * Show or hide spinner icon.
     *
     * @param hide Flag to show or hide
     */
    public void setSpinnerHidden(boolean hide) {
        // Hiding does not restore the previous icon, so the left icon still holds the spinner
        // drawable until setIconRes is called again. With the defaults, showing applies
        // ic_wink_loading_throbber tinted wink_blue.
        if (hide) {
            mLeftIcon.setVisibility(GONE);
            mLeftIcon.clearAnimation();
        } else {
            setIconRes(mSpinnerRes, mSpinnerColorRes);
            mLeftIcon.setVisibility(VISIBLE);
            mLeftIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
        }
    }

    public void setSpinnerRes(int spinnerRes) {
        mSpinnerRes = spinnerRes;
    }

    /**
     * Set the subtitle text.
     *
     * @param subtitleResId Subtitle string resource
     */
    public void setSubtitle(int subtitleResId) {
        if (subtitleResId != 0) {
            mSubtitle.setVisibility(VISIBLE);
            mSubtitle.setText(subtitleResId);
        } else {
            mSubtitle.setVisibility(GONE);

        }
    }

    public void setSubtitleColorRes(int subtitleColorRes) {
        mSubtitle.setTextColor(getResources().getColor(subtitleColorRes));
    }

    /**
     * Set the title text.
     *
     * @param titleResId Title string resource
     */
    public void setTitle(@StringRes int titleResId) {
        // Unlike setSubtitle, this does not change visibility, and an id of 0 is passed straight
        // to setText.
        mTitle.setText(titleResId);
    }

    /**
     * Set the title text.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleColorRes(int titleColorRes) {
        mTitle.setTextColor(getResources().getColor(titleColorRes));
    }

    public void setTitleFont(int fontRes) {
        Typeface font = ResourcesCompat.getFont(getContext(), fontRes);
        mTitle.setTypeface(font);
    }

    /**
     * Set the icon color and resource.
     */
    public void setIconRes(int iconResId, int colorResId) {
        // The tint is applied before the image, and a colorResId of 0 keeps the old tint. An
        // iconResId of 0 still hides the icon.
        if (colorResId != 0) {
            mLeftIcon.setColor(getResources().getColor(colorResId));
        }
        setIconRes(iconResId);
    }

    /**
     * Set the subtitle.
     */
    public void setSubtitle(String subtitle) {
        // Always makes the subtitle visible, even for a null or empty string, unlike the
        // resource-id overload, which hides it on 0.
        mSubtitle.setVisibility(VISIBLE);
        mSubtitle.setText(subtitle);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
