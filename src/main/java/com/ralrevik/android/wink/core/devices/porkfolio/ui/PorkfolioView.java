/*
 * Custom layout that shows a piggy bank's balance, lets the user pick a nose color from a sliding
 * gallery, and slides a stash panel in and out. The constructors inflate the layout, look up the
 * child views and load the animations. The animation listeners carry the state from step to step:
 * mIsAnimating blocks taps while a transition runs, mIsNoseSelectorActive decides whether the nose
 * snuffles, and mStashShowing records whether the stash panel is open. A chosen color is written
 * to the bank and reported through the listener. setParentFragment has to be called before the
 * nose selector or the graph is opened, because those paths call the fragment directly.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.porkfolio.util.CurrencyUtil;
import com.ralrevik.android.wink.core.devices.porkfolio.util.NoseSelectAdapter;

import java.util.Arrays;
import java.util.Locale;

import us.feras.ecogallery.EcoGallery;
import us.feras.ecogallery.EcoGalleryAdapterView;

public class PorkfolioView extends RelativeLayout {
    public Context mContext;
    public TextView mBalanceTextView;

    public NoseSelectAdapter mNoseSelectAdapter;
    public ImageButton mNoseSelectButton;
    public ImageButton mNoseSelectNextButton;
    public ImageButton mNoseSelectPreviousButton;
    public EcoGallery mNoseSelectGallery;

    public MyStashView mStashView;

    public Button mGraphButton;

    public Animation mNoseSnuffle;
    public Animation mBlink;
    public Animation mStashSlideInAnimation;
    public Animation mStashSlideOutAnimation;
    public Animation mNoseButtonFadeInAnimation;
    public Animation mNoseButtonFadeOutAnimation;
    public Animation mNoseButtonNextPreviousFadeInAnimation;
    public Animation mNoseButtonNextPreviousFadeOutAnimation;
    public Animation mNoseSelectorFadeInAnimation;
    public Animation mNoseSelectorFadeOutAnimation;

    public ImageView mBlinkImage;

    /**
     * Set while a nose or stash transition runs, and the nose button and gallery item clicks
     * return early while it is true. It is cleared by the end listeners of the nose-button
     * fade-out, the selector fade-out and both stash slides.
     */
    public boolean mIsAnimating;
    /**
     * True from showNoseSelector until hideNoseSelector. While it is false, hideNoseSelector does
     * nothing and snuffle loops the nose animation.
     */
    public boolean mIsNoseSelectorActive;

    /**
     * Whether the stash panel is open or sliding open. initializeGraph sets the panel's visibility
     * from it, and setSelectedNoseColor passes it to the listener as the second argument.
     */
    public boolean mStashShowing;

    public BaseDevicePagerFragment mParentFragment;

    public PiggyUpdatesListener mPiggyUpdatesListener;

    public PiggyBank mPiggyBank;

    /**
     * Receives the bank after a local change: a new nose color here, or a balance change in
     * WithdrawPickerFragment, which always passes true as the flag.
     */
    public interface PiggyUpdatesListener {
        void onPorkfolioUpdate(PiggyBank pig, boolean isMoving);
    }

    /**
     * When false, bindModel leaves the nose button disabled. The field is public and starts true.
     */
    public boolean mIsNoseEnabled = true;

    /**
     * Each constructor ends in init, so the child views and animations exist however the view is
     * created.
     */
    public PorkfolioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PorkfolioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PorkfolioView(Context context) {
        super(context);
        init(context);
    }

    public void setPiggyUpdatesListener(PiggyUpdatesListener piggyUpdatesListener) {
        mPiggyUpdatesListener = piggyUpdatesListener;
    }

    /**
     * Hides the selector before writing the color, so the update is reported with the selector
     * already closing. The listener must be set, or the call throws.
     */
    private void setSelectedNoseColor(String noseColor) {
        hideNoseSelector();
        mPiggyBank.nose_color = noseColor;
        mPiggyUpdatesListener.onPorkfolioUpdate(mPiggyBank, mStashShowing);
    }

    /**
     * Copies the bank into the views. With no bank, it shows a zero balance and disables the nose
     * button. Otherwise it shows the balance, moves the gallery to the bank's nose color and
     * rebuilds the stash panel. The color is matched by index in api_nose_colors, the same order
     * the gallery click handler uses to map back, and an unknown or null color falls back to
     * position 0.
     */
    public final void bindModel() {
        if (mPiggyBank == null) {
            mNoseSelectButton.setEnabled(false);
            mBalanceTextView.setText(CurrencyUtil.formatSmallCurrencySymbol(0.0,
                    Locale.US));
            return;
        }

        String[] noseColors = getResources().getStringArray(R.array.api_nose_colors);

        int position = 0;
        if (mPiggyBank != null && mPiggyBank.nose_color != null) {
            for (int i = 0; i < noseColors.length; i++) {
                String nose = noseColors[i];
                if (mPiggyBank.nose_color.equals(nose)) {
                    position = i;
                    break;
                }
            }
        }
        // The balance is held in hundredths, so a balance of 1234 is formatted as 12.34 in the
        // bank's own locale.
        mBalanceTextView.setText(CurrencyUtil.formatSmallCurrencySymbol(
                mPiggyBank.balance / 100.0, mPiggyBank.pigLocale()));

        mNoseSelectGallery.setSelection(position);

        // Enable nose select button
        if (mIsNoseEnabled)
            mNoseSelectButton.setEnabled(true);

        // This runs on every bind, so the stash panel always gets the current bank, fragment and
        // listener.
        initializeGraph();
    }

    /**
     * The flag and the pager indicator change at once. The slide-out listeners disable the panel
     * as it starts, then hide it and re-enable the nose button when it ends.
     */
    public final void hideGraph() {
        mStashView.startAnimation(mStashSlideOutAnimation);
        mStashShowing = false;
        mParentFragment.setPagerIndicatorVisible(true);
    }

    /**
     * Reverses showNoseSelector. The arrows fade out, and their end listener hides them and shows
     * the graph button. The nose button fades back in, and its end listener restarts the snuffle.
     * The gallery fades out, and its end listener hides and disables it and clears mIsAnimating.
     */
    public final void hideNoseSelector() {
        if (!mIsNoseSelectorActive)
            return;

        mParentFragment.setPagingEnabled(true);

        // Set before the animations start so that clicks during the fade are ignored. Clearing the
        // active flag first lets the snuffle started at the end of the nose fade-in loop rather
        // than stop.
        mIsAnimating = true;
        mIsNoseSelectorActive = false;

        mNoseSelectNextButton.startAnimation(mNoseButtonNextPreviousFadeOutAnimation);
        mNoseSelectPreviousButton.startAnimation(mNoseButtonNextPreviousFadeOutAnimation);
        mNoseSelectButton.startAnimation(mNoseButtonFadeInAnimation);
        mNoseSelectGallery.startAnimation(mNoseSelectorFadeOutAnimation);
    }

    /**
     * Inflates with this view as the root and attached, so findViewById in initializeViews finds
     * the children on this view. Views come before animations because initializeAnimations
     * attaches the blink to mBlinkImage and snuffle animates the nose button.
     */
    public final void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fragment_porkfolio, this, true);
        initializeViews();
        initializeAnimations();
    }

    /**
     * Loads every transition and attaches the listeners that pass state between them. It ends by
     * starting the snuffle, which loops because the selector starts inactive.
     */
    public final void initializeAnimations() {

        mNoseSnuffle = AnimationUtils.loadAnimation(mContext, R.anim.pf_snuffle);

        mBlink = AnimationUtils.loadAnimation(mContext, R.anim.pf_blink);

        mBlinkImage.setAnimation(mBlink);

        mNoseButtonNextPreviousFadeInAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        // The arrows wait 600 ms and then fade in over 600 ms, so they are fully shown 1200 ms
        // after showNoseSelector.
        mNoseButtonNextPreviousFadeInAnimation.setStartOffset(600);
        mNoseButtonNextPreviousFadeInAnimation.setDuration(600);

        mNoseButtonNextPreviousFadeOutAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
        mNoseButtonNextPreviousFadeOutAnimation.setDuration(200);

        // Both arrows share this one animation. Its end hides both arrows and brings back the
        // graph button that showNoseSelector hid.
        mNoseButtonNextPreviousFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNoseSelectPreviousButton.setVisibility(GONE);
                mNoseSelectNextButton.setVisibility(GONE);
                mGraphButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Played on the nose button when the selector closes. The button becomes visible as the
        // fade starts, so it can be seen fading in.
        mNoseButtonFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pf_nose_button_fade_in);
        mNoseButtonFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mNoseSelectButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                snuffle();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Played on the nose button when the selector opens. Only at its end does the gallery
        // accept taps and mIsAnimating clear.
        mNoseButtonFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pf_nose_button_fade_out);
        mNoseButtonFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNoseSelectButton.setVisibility(INVISIBLE);
                mNoseSelectGallery.setEnabled(true);
                mIsAnimating = false;
                // snuffle finds the selector active here, so it clears the button's animation
                // instead of looping it.
                snuffle();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Has no listener, because the gallery is enabled by the end of the nose-button fade-out
        // instead.
        mNoseSelectorFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pf_nose_selector_fade_in);

        mNoseSelectorFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pf_nose_selector_fade_out);
        mNoseSelectorFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNoseSelectGallery.setVisibility(GONE);
                mNoseSelectGallery.setEnabled(false);
                mIsAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // While the panel slides in, the nose button is disabled and mIsAnimating is set. The
        // panel takes input only once the slide ends.
        mStashSlideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pf_graph_slide_in);
        mStashSlideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mStashView.setVisibility(VISIBLE);
                mNoseSelectButton.setEnabled(false);
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
                mStashView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The reverse of the slide-in: the panel stops taking input at once, and the nose button
        // is enabled again only after the panel is gone.
        mStashSlideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pf_graph_slide_out);
        mStashSlideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mStashView.setEnabled(false);
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mStashView.setVisibility(GONE);
                mIsAnimating = false;
                mNoseSelectButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        snuffle();
    }

    /**
     * Passes the current fragment, listener and bank to the stash panel and makes its close action
     * hideGraph. Visibility and enabled state are set directly from mStashShowing, without
     * animation.
     */
    public final void initializeGraph() {
        mStashView.setParentFragment(mParentFragment);
        mStashView.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGraph();
            }
        });
        mStashView.setPiggyUpdateListener(mPiggyUpdatesListener);
        mStashView.setPiggyBank(mPiggyBank);

        mStashView.setVisibility(mStashShowing ? VISIBLE : GONE);
        mStashView.setEnabled(mStashShowing);
    }

    /**
     * Finds the child views and wires their clicks. The nose button starts disabled until
     * bindModel runs with a bank.
     */
    public final void initializeViews() {
        mStashView = (MyStashView) findViewById(R.id.stash_view);
        mBlinkImage = (ImageView) findViewById(R.id.blinking);
        mBalanceTextView = (TextView) findViewById(R.id.balance);

        mGraphButton = (Button) findViewById(R.id.graph_button);
        mGraphButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGraph();
            }
        });

        mNoseSelectButton = (ImageButton) findViewById(R.id.nose_select_button);
        mNoseSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored during any transition, so a second tap cannot restart the selector
                // partway through.
                if (mIsAnimating)
                    return;

                showNoseSelector();
            }
        });
        mNoseSelectPreviousButton = (ImageButton) findViewById(R.id.nose_select_previous_button);
        mNoseSelectPreviousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows move the gallery by sending it a synthetic D-pad key press, which
                // reuses the gallery's own key-driven scrolling.
                mNoseSelectGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
            }
        });
        mNoseSelectNextButton = (ImageButton) findViewById(R.id.nose_select_next_button);
        mNoseSelectButton.setEnabled(false);
        mNoseSelectNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoseSelectGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
            }
        });

        // Two parallel arrays: nose_colors feeds the gallery items, and api_nose_colors gives the
        // value written to the bank for the same position. The second must be at least as long and
        // in the same order, or apiNoseColors[position] throws or picks the wrong color.
        String[] noseColors = mContext.getResources().getStringArray(R.array.nose_colors);
        final String[] apiNoseColors = mContext.getResources().getStringArray(R.array.api_nose_colors);
        mNoseSelectAdapter = new NoseSelectAdapter(mContext, Arrays.asList(noseColors));
        mNoseSelectGallery = (EcoGallery) findViewById(R.id.nose_selector_gallery);

        // The density is truncated to an int before it is multiplied, so a density of 1.5 gives 50
        // and 3.0 gives 150.
        int spacing = 50 * (int) mContext.getResources().getDisplayMetrics().density;
        mNoseSelectGallery.setSpacing(spacing);
        // An alpha of 1.0 keeps the items on either side of the selection fully opaque.
        mNoseSelectGallery.setUnselectedAlpha(1.0f);
        mNoseSelectGallery.setAdapter(mNoseSelectAdapter);
        mNoseSelectGallery.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(EcoGalleryAdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps during a transition are dropped, so a color cannot be chosen while the
                // selector is still opening or closing.
                if (mIsAnimating)
                    return;
                String noseColor = apiNoseColors[position];
                setSelectedNoseColor(noseColor);
            }
        });
    }

    public void setParentFragment(BaseDevicePagerFragment parentFragment) {
        mParentFragment = parentFragment;
    }

    /**
     * Replaces the bank and the stash flag and rebinds at once, so the views reflect this bank
     * straight away.
     */
    public void setPiggyBank(PiggyBank piggyBank, boolean stashOpen) {
        mPiggyBank = piggyBank;
        mStashShowing = stashOpen;
        bindModel();
    }

    /**
     * Hides the pager indicator and marks the stash open before the slide starts. The slide-in
     * listeners handle visibility and input.
     */
    public final void showGraph() {
        mParentFragment.setPagerIndicatorVisible(false);
        mStashShowing = true;
        mStashView.startAnimation(mStashSlideInAnimation);
    }

    /**
     * Locks paging, fades the arrows and gallery in, fades the nose button out and hides the graph
     * button at once. mIsAnimating stays set until the nose button's fade-out ends.
     */
    public final void showNoseSelector() {
        mParentFragment.setPagingEnabled(false);

        mIsAnimating = true;
        mIsNoseSelectorActive = true;

        // Made visible before startAnimation, because a view that is gone does not draw its
        // fade-in.
        mNoseSelectGallery.setVisibility(VISIBLE);

        mNoseSelectNextButton.setVisibility(VISIBLE);
        mNoseSelectPreviousButton.setVisibility(VISIBLE);

        mNoseSelectNextButton.startAnimation(mNoseButtonNextPreviousFadeInAnimation);
        mNoseSelectPreviousButton.startAnimation(mNoseButtonNextPreviousFadeInAnimation);
        mNoseSelectButton.startAnimation(mNoseButtonFadeOutAnimation);
        mNoseSelectGallery.startAnimation(mNoseSelectorFadeInAnimation);
        mGraphButton.setVisibility(INVISIBLE);
    }

    /**
     * While the selector is closed, the nose animation loops without end, and reset lets it start
     * again from the beginning each time. While the selector is open, it stops any animation on
     * the nose button.
     */
    public final void snuffle() {
        if (!mIsNoseSelectorActive) {
            mNoseSnuffle.reset();
            mNoseSnuffle.setRepeatMode(Animation.RESTART);
            mNoseSnuffle.setRepeatCount(Animation.INFINITE);
            mNoseSelectButton.startAnimation(mNoseSnuffle);
        } else {
            mNoseSelectButton.clearAnimation();
        }
    }
}
