/*
 * Builds a row or column of option buttons over a movable pill image and keeps one option
 * selected. The setOptions overloads pick a text size and a style, then rebuild the child buttons.
 * Touches are taken from the buttons by onInterceptTouchEvent and handled by onTouchEvent. A touch
 * on the selected option drags the pill; a touch on another option is treated as a click. Both end
 * in selectOption, which recolours the buttons and moves the pill, and in optionClicked, which
 * notifies the listener. Pill positions come from translationForIndex, which needs a measured
 * view, so onSizeChanged re-places the pill once a size is known.
 */
package com.ralrevik.android.wink.core.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A row (or column) of options with a pill selector, handling both dragging and clicks.
 * <p>
 * Implementation notes:
 * set an OptionClickListener to receive notifications of clicks
 */
public class SliderView extends RelativeLayout {

    public static final Logger log = LoggerFactory.getLogger(SliderView.class);

    /**
     * Kept from the constructor and used for inflating, resources and scaling throughout.
     */
    public Context mContext;

    public View mBackgroundView;
    public LinearLayout mOptionsLayout;
    /**
     * Holds the pill translation animation last started, so the next one can cancel it first.
     */
    public Animator animator;

    public Style mStyle;

    public enum TouchState {SLIDING, CLICK} // state on down event: a click on another option, or a slide of the selected pill
    /**
     * Set on each down event and read by the move and up branches of onTouchEvent.
     */
    public TouchState mTouchState;
    /**
     * -1 means nothing is selected; onTouchEvent then reports option 0 instead of tracking the
     * touch.
     */
    public int mSelectedIndex=-1;
    /**
     * Index under the finger at the down event, compared with the index at the up event to tell a
     * real change or click from a drag that came back.
     */
    public int mInitialIndex =-1;
    public int[] mColorResources;
    public int[] mPillResources;
    public int[] mIconResources;
    /**
     * Distance from the pill's leading edge to the finger at the down event, so a dragged pill
     * keeps its grip point instead of jumping its edge to the finger.
     */
    public float mTouchOffset =0; // useful for sliding pill
    public ImageView mPillSelector;

    public OptionClickListener mOptionClickListener;

    /**
     * Mirrors !isEnabled(); it is set in setEnabled and switches off the custom touch handling.
     */
    public boolean mIsDisabled = false;
    /**
     * Read in setEnabled: when true a disabled slider is drawn at 0.2 alpha, and when false alpha
     * is kept at 1.
     */
    public boolean mShouldUseAlphaIfDisabled = false;

    public void setOptionClickListener(OptionClickListener mOptionClickListener) {
        this.mOptionClickListener = mOptionClickListener;
    }

    public enum Style {
        HORIZ_BUBBLE,
        HORIZ_BUBBLE_SMALL,
        HORIZ_ICON,
        HORIZ_PILL,
        VERT,
        HORIZ_BUBBLE_CONTRAST,
        HORIZ_PILL_SMALL,
        LOOKOUT_SLIDER
    }

    public interface OptionClickListener {
        void onOptionClick(int index);
    }

    public SliderView(Context context) {
        super(context);
        init(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Each constructor runs this, so the slider layout is inflated before any setOptions call.
     */
    public final void init(Context context) {
        mContext = context;
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated slider layout directly to this view; the three lookups below then
        // depend on ids in that layout.
        inflater.inflate(R.layout.slider, this, true);

        mBackgroundView = findViewById(R.id.background_view);
        mOptionsLayout = (LinearLayout) findViewById(R.id.options_layout);
        mPillSelector = (ImageView) findViewById(R.id.pill_selector);
    }

    public int getOptionButtonMarginY() {
        // Contrast bubbles get -3, small bubbles get 5, and every other style gets 0; setOptions
        // passes the value through Utils.scale before using it as a margin.
        return (mStyle == Style.HORIZ_BUBBLE_CONTRAST) ? -3 : (mStyle == Style.HORIZ_BUBBLE) ? 0 : (mStyle == Style.HORIZ_BUBBLE_SMALL) ? 5 : 0;
    }

    public void setBackgroundRes(int resId) {
        mBackgroundView.setBackgroundResource(resId);
    }

    // Used to show first selection only
    public void hideFirstSelector() {
        // Children are cast to Button, so this suits the text styles and not LOOKOUT_SLIDER, whose
        // children are ImageButtons.
        mPillSelector.setVisibility(View.INVISIBLE);
        if (mOptionsLayout != null && mOptionsLayout.getChildCount() > 0)
            for (int i = 0; i < mOptionsLayout.getChildCount(); i++) {
                Button button = (Button) mOptionsLayout.getChildAt(i);
                button.setTextColor(mContext.getResources().getColor(R.color.wink_light_slate));
            }
    }

    public void reset() {
        // Drops every child, including the inflated layout, then inflates it again, so the view
        // fields point at fresh views and options must be set again.
        removeAllViews();
        initViews();
    }

    public void setOptions(int[] optionTextResources) {
        // Text only, HORIZ_PILL style, with no pill or colour arrays; without pill drawables
        // pillSize is 0, so the pill always sits at translation 0.
        setOptions(optionTextResources, null, null, SliderView.Style.HORIZ_PILL);
    }

    public void setOptions(int[] optionTextResources, int[] pillResources, int[] iconResources) {
        // HORIZ_ICON needs iconResources with one entry per option, because setButtonColors reads
        // mIconResources[i] for every button.
        setOptions(optionTextResources, pillResources, null, iconResources, SliderView.Style.HORIZ_ICON);

    }

    public void setOptions(int[] optionTextResources, int[] pillResources, int[] colorResources, SliderView.Style style) {
        setOptions(optionTextResources, pillResources, colorResources, null, style);
    }

    public void setOptions(int[] optionTextResources, int[] pillResources, int[] colorResources, int[] iconResources, SliderView.Style style) {

        // Large text is the default; bubble and contrast bubble styles and HORIZ_PILL_SMALL use
        // regular text. HORIZ_BUBBLE_SMALL uses small text above four options and medium text
        // otherwise, so five options get small and four get medium.
        int textSize = R.dimen.large_text_size;
        if (style == Style.HORIZ_BUBBLE || style == Style.HORIZ_BUBBLE_CONTRAST) {
            textSize = R.dimen.regular_text_size;
        } else if (style == Style.HORIZ_BUBBLE_SMALL) {
            textSize = (optionTextResources.length > 4) ? R.dimen.small_text_size : R.dimen.medium_text_size;
        } else if (style == Style.HORIZ_PILL_SMALL) {
            textSize = R.dimen.regular_text_size;
        }

        setOptions(optionTextResources, pillResources, colorResources, iconResources, textSize, style);
    }

    public void setOptions(int[] optionTextResources, int[] pillResources, int[] colorResources, int[] iconResources, int textSizeResource, Style style) {
        mStyle = style;
        // These arrays are kept by reference and read later by setButtonColors,
        // animatePillDrawable and pillSize.
        mPillResources = pillResources;
        mColorResources = colorResources;
        mIconResources = iconResources;
        float textSize;

        int buttonWidth = 0;
        int buttonMarginTop = 0;
        int buttonMarginBottom = 0;
        int layoutOrientation = LinearLayout.HORIZONTAL;
        int layoutWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        int buttonWeight = 1;

        // Vertical layouts use a fixed scaled width and weight 0. Horizontal buttons keep width 0
        // and weight 1, so the row splits into equal shares, which is what buttonSize's even
        // division assumes.
        if (mStyle == Style.VERT) {
            buttonWidth = Utils.scale(mContext,84);

            layoutWidth = FrameLayout.LayoutParams.WRAP_CONTENT;

            buttonWeight = 0;
            buttonMarginTop = 0;
            buttonMarginBottom = 0;
            layoutOrientation = LinearLayout.VERTICAL;

        } else {
            buttonMarginTop = getOptionButtonMarginY();
            buttonMarginBottom = buttonMarginTop;
            if (mStyle == Style.HORIZ_BUBBLE)
                buttonMarginBottom += 2;
        }

        // Only the bubble styles and LOOKOUT_SLIDER show the background view; the other styles
        // remove it from layout.
        if (mStyle == Style.HORIZ_BUBBLE || mStyle == Style.HORIZ_BUBBLE_SMALL || mStyle==Style.HORIZ_BUBBLE_CONTRAST || mStyle == Style.LOOKOUT_SLIDER) {
            mBackgroundView.setVisibility(View.VISIBLE);
        } else {
            mBackgroundView.setVisibility(View.GONE);
        }


        mOptionsLayout.setOrientation(layoutOrientation);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mOptionsLayout.setLayoutParams(params);
        // Clears old buttons so repeated setOptions calls replace the options instead of appending
        // to them.
        mOptionsLayout.removeAllViews();


        for (int i = 0; i < optionTextResources.length; i++) {

            // LOOKOUT_SLIDER builds icon-only buttons, so mIconResources must hold an entry for
            // each option text index.
            if (mStyle == Style.LOOKOUT_SLIDER) {
                ImageButton optionButton = new ImageButton(mContext);
                optionButton.setImageResource(mIconResources[i]);

                optionButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                optionButton.setAdjustViewBounds(true);
                optionButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mPillSelector.getLayoutParams();
                // Zeroes the pill selector margins and, below, gives the background a 4 dp inset;
                // both are re-applied on every loop pass with the same values.
                marginParams.setMargins(0,0,0,0);

                LinearLayout.LayoutParams pillParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                pillParams.topMargin = Utils.pixelsFromDP(mContext, 9);
                pillParams.bottomMargin = Utils.pixelsFromDP(mContext,11);
                pillParams.weight = buttonWeight;
                pillParams.gravity = Gravity.CENTER;
                mOptionsLayout.addView(optionButton, pillParams);

                int margin = Utils.pixelsFromDP(getContext(), 4);

                marginParams = (ViewGroup.MarginLayoutParams) mBackgroundView.getLayoutParams();
                marginParams.setMargins(margin, margin, margin, margin);

            } else {


                Button optionButton = new Button(mContext);
                String text = mContext.getResources().getString(optionTextResources[i]);
                // Bubble and icon styles use the regular font at a whole-pixel size from
                // getDimensionPixelSize; the other styles use the bold font at the unrounded
                // getDimension size and upper-case the text with the default locale.
                if (mStyle == Style.HORIZ_BUBBLE || mStyle == Style.HORIZ_ICON || mStyle == Style.HORIZ_BUBBLE_CONTRAST || mStyle == Style.HORIZ_BUBBLE_SMALL) {
                    optionButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));
                    textSize = getResources().getDimensionPixelSize(textSizeResource);
                    optionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    optionButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.brandon_bold));
                    textSize = getResources().getDimension(textSizeResource);
                    optionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    text = text.toUpperCase(Locale.getDefault());
                }

                // Each button is tagged with its index, for example "OptionButton:2" for the third
                // option.
                optionButton.setTag(String.format("OptionButton:%d", i));
                optionButton.setText(text);
                // Turns off the platform's automatic caps, so text is shown exactly as set above,
                // upper-cased only for the bold styles.
                optionButton.setAllCaps(false);
                // Removes the default button background and padding, so the pill image behind the
                // buttons is what marks the selection.
                optionButton.setBackgroundResource(0);
                optionButton.setPadding(0, 0, 0, 0);


                LinearLayout.LayoutParams pillParams = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                pillParams.topMargin = Utils.scale(mContext, buttonMarginTop);
                pillParams.bottomMargin = Utils.scale(mContext, buttonMarginBottom);
                pillParams.weight = buttonWeight;
                pillParams.gravity = Gravity.CENTER;
                mOptionsLayout.addView(optionButton, pillParams);
            }
        }

        // In a row the pill is centred vertically; in a column its vertical place comes from
        // translationY instead.
        if (layoutOrientation == LinearLayout.HORIZONTAL) {
            LayoutParams layoutParams = (LayoutParams) mPillSelector.getLayoutParams();
            layoutParams.addRule(CENTER_VERTICAL);
            mPillSelector.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when the state is unchanged, so the alpha and child updates only run on a
        // real change.
        if (enabled == isEnabled()) return;

        super.setEnabled(enabled);
        mIsDisabled = !enabled;
        mPillSelector.setEnabled(enabled);
        mBackgroundView.setEnabled(enabled);
        mOptionsLayout.setEnabled(enabled);
        if (mShouldUseAlphaIfDisabled) {
            // A zero-length animator applies the alpha at once.
            ObjectAnimator.ofFloat(SliderView.this, "alpha", (enabled) ? 1.0f : .2f).setDuration(0).start();
        } else {
            ObjectAnimator.ofFloat(SliderView.this, "alpha", 1.0f).setDuration(0).start();
        }
    }

    /**
     * Selects the option at the provided index, animating the pill from the current selection.
     */
    public void selectOption(int newIndex) {
        // Uses the current selection as the start, so the pill animates from where it is now.
        selectOption(mSelectedIndex, newIndex);
    }

    public void selectOption(int previousIndex, int newIndex) {
        selectOption(previousIndex, newIndex, true);
    }


    public void selectOption(int previousIndex, int newIndex, boolean animate) {
        // Colours are updated first, for every button, whether or not the pill is shown or
        // animated.
        setButtonColors(newIndex);
        if (newIndex < 0) {
            // A negative index hides the pill but still records the index below, so later touches
            // treat the slider as having no selection.
            mPillSelector.setVisibility(View.INVISIBLE);
        } else {
            mPillSelector.setVisibility(VISIBLE);
            // Passing animate as false leaves the pill where it is; onTouchEvent does this after
            // it has already animated the pill itself.
            if (animate)
                animatePill(previousIndex, newIndex);
        }

        mSelectedIndex = newIndex;
    }

    /**
     * A newIndex that matches no child, such as -1, gives every button its unselected look; the
     * down event in onTouchEvent uses this while the pill is dragged.
     */
    private void setButtonColors(int newIndex) {
        for (int i = 0; i < mOptionsLayout.getChildCount(); i++) {

            // LOOKOUT_SLIDER animates each icon over 300 ms: the selected one goes to full scale
            // and alpha, the others to 0.9 scale and 0.3 alpha.
            if (mStyle == Style.LOOKOUT_SLIDER) {
                ImageButton button = (ImageButton) mOptionsLayout.getChildAt(i);

                float fromScaleY;
                float toScale;
                float toAlpha;

                if (i == newIndex) {
                    toScale = 1.0f;
                } else {
                    toScale = .9f;
                }

                if (newIndex == i) {
                    fromScaleY = 1.0f;
                } else {
                    fromScaleY = .9f;
                }

                if (newIndex == i) {
                    toAlpha = 1.0f;
                } else {
                    toAlpha = .3f;
                }

                ObjectAnimator inY = ObjectAnimator.ofFloat(button, "scaleX", toScale);
                ObjectAnimator outY = ObjectAnimator.ofFloat(button, "scaleY", fromScaleY);
                inY.setDuration(300);
                outY.setDuration(300);

                ValueAnimator alphaAnim = ObjectAnimator.ofFloat(button, "alpha", toAlpha).setDuration(300);
                AnimatorSet drawableTextAnim = new AnimatorSet();
                drawableTextAnim.play(inY).with(outY).with(alphaAnim);

                drawableTextAnim.start();


            } else {
                Button button = (Button) mOptionsLayout.getChildAt(i);
                // Unselected text is dark slate for HORIZ_BUBBLE, HORIZ_ICON and
                // HORIZ_BUBBLE_SMALL and light slate for the rest. The selected button takes
                // mColorResources[i] when colours are given, otherwise white for the bubble and
                // icon styles or blue for the others.
                int toTextColor = (mStyle == Style.HORIZ_BUBBLE || mStyle == Style.HORIZ_ICON || mStyle == Style.HORIZ_BUBBLE_SMALL) ? R.color.wink_dark_slate : R.color.wink_light_slate;
                if (i == newIndex) {
                    if (mColorResources != null) {
                        toTextColor = mColorResources[i];
                    } else {
                        toTextColor = (mStyle == Style.HORIZ_BUBBLE || mStyle == Style.HORIZ_BUBBLE_CONTRAST || mStyle == Style.HORIZ_ICON || mStyle == Style.HORIZ_BUBBLE_SMALL) ? R.color.white : R.color.wink_blue;
                    }
                }

                if (mStyle == Style.HORIZ_ICON) {
                    Drawable iconImage;
                    iconImage = getContext().getResources().getDrawable(mIconResources[i]);
                    // mutate gives this button its own drawable state, so the colour filter below
                    // does not tint other uses of the same icon resource.
                    iconImage = iconImage.mutate();
                    Utils.addColorFilter(iconImage, getResources().getColor(toTextColor));
                    button.setCompoundDrawablesWithIntrinsicBounds(null, iconImage, null, null);
                } else if (mStyle == Style.HORIZ_BUBBLE_CONTRAST) {
                    // HORIZ_BUBBLE_CONTRAST ignores the colours chosen above and needs at least
                    // two colours: entry 0 for the selected button and entry 1 for all others.
                    if (i == newIndex) {
                        toTextColor = mColorResources[0];
                    } else {
                        toTextColor = mColorResources[1];
                    }
                }

                button.setTextColor(mContext.getResources().getColor(toTextColor));

            }
        }
    }

    public final void animatePill(int startIndex, int destIndex) {
        // Nothing to move to when there is no selection.
        if (destIndex == -1) return;

        // if startIndex is invalid, then just set the destIndex,
        // else animate from startIndex->destIndex
        long animationDuration = (startIndex == -1) ? 0 : 300;
        // A start of -1 gives duration 0, so the pill jumps to the target; onSizeChanged relies on
        // this to place the pill without animating.
        Float startTranslation = translationForIndex(startIndex);
        Float destTranslation = translationForIndex(destIndex);
        animatePillTranslation(startTranslation, destTranslation, animationDuration);
        animatePillDrawable(startIndex, destIndex, animationDuration);
    }

    // animates drawable of the mPillSelector from startIndex to destIndex
    public final void animatePillDrawable(int startIndex, int destIndex, long animationDuration) {
        // With no pill drawables the pill keeps whatever background it has and only its position
        // changes.
        if (mPillResources == null) return;

        // A missing start crossfades from the target drawable to itself. A start out of range
        // falls back to 0 and a target past the end falls to the last entry; with three pills, a
        // start of 5 becomes 0 and a target of 4 becomes 2.
        if (startIndex == -1) startIndex = destIndex;

        if (startIndex < 0 || startIndex >= mPillResources.length) startIndex = 0;
        if (destIndex >= mPillResources.length) destIndex = mPillResources.length - 1;

        Drawable destDrawable = mContext.getResources().getDrawable(mPillResources[destIndex]);
        Drawable[] layers = {mContext.getResources().getDrawable(mPillResources[startIndex]), destDrawable};
        // The two layers crossfade from the start pill to the target pill over the given duration.
        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);

        mPillSelector.setBackgroundDrawable(transitionDrawable);

        // if the drawables are the same, just set duration to 0
        if (mPillResources[startIndex] == mPillResources[destIndex]) animationDuration = 0;

        transitionDrawable.startTransition((int) animationDuration);
    }

    // animates mPillSelector from startTranslation to destTranslation taking animationDuration ms
    public final void animatePillTranslation(float startTranslation, float destTranslation, long animationDuration) {
        // Cancels a running animation first, so two animators never drive the pill's translation
        // together.
        if (animator != null && animator.isRunning()) animator.cancel();

        // The translation property follows the layout orientation: X for a row, Y for a column.
        String translationString = (mOptionsLayout.getOrientation() == LinearLayout.HORIZONTAL) ? "translationX" : "translationY";

        animator = ObjectAnimator.ofFloat(mPillSelector, translationString, startTranslation, destTranslation).setDuration(animationDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public final int getIndexFromEvent(MotionEvent event) {

        int touchPoint = (mOptionsLayout.getOrientation() == LinearLayout.HORIZONTAL) ? (int) event.getX() : (int) event.getY();
        // Divides the touch coordinate by the equal option size; with 900 px and 3 options, x =
        // 650 gives 650 / 300 = 2. The result is then passed to BaseUtils.middle with 0 and the
        // last child index.
        int index = touchPoint / (int) buttonSize();
        index = BaseUtils.middle(0, index, mOptionsLayout.getChildCount() - 1);


        return index;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While enabled, every touch is taken from the child buttons, so the buttons' own click
        // handling never runs and this view handles the whole gesture.
        if (mIsDisabled) return false;

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsDisabled) return super.onTouchEvent(event);

        // While nothing is selected, each event reports option 0 to the listener and is consumed,
        // without any drag or click tracking.
        if (this.mSelectedIndex < 0) {
            optionClicked(0);
            return true;
        }

        float touch = (mOptionsLayout.getOrientation() == LinearLayout.HORIZONTAL) ? event.getX() : event.getY();
        int indexToSelect = getIndexFromEvent(event);
        int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mInitialIndex = indexToSelect;

                // A down event on the selected option starts a drag. The offset is measured from
                // the pill's current slot, and all buttons take their unselected colours while the
                // pill is dragged.
                if (indexToSelect == mSelectedIndex) {
                    mTouchState = TouchState.SLIDING;
                    Float translation = translationForIndex(indexToSelect);
                    if (translation != null) {
                        mTouchOffset = touch - translation;
                    }
                    setButtonColors(-1);
                } else {
                    mTouchState = TouchState.CLICK;
                }

                // Stops the parent, such as a scrolling container, from taking the rest of this
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {

                if (mTouchState == TouchState.SLIDING) {
                    float pillPosition = touch - mTouchOffset;

                    // The pill is taken to span one option width less 10 px. It follows the finger
                    // at zero duration only while its start is above 0 and its end is within the
                    // view width. For example, with width 900, three options and offset 40, a
                    // touch at 400 places the pill at 360, ending at 650, so it moves.
                    float pillEndPosition = pillPosition + buttonSize() - 10;

                    if (touch - mTouchOffset > 0 && pillEndPosition < getWidth()) {
                        animatePillTranslation(touch - mTouchOffset, touch - mTouchOffset, 0);
                    }
                }

                return true;
            }

            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a release, so an interrupted drag still snaps to the option
            // under the last position.
            case MotionEvent.ACTION_UP:
                if (mTouchState == TouchState.SLIDING) {

                    Float translation = 0f;
                    Float targetTranslation = translationForIndex(indexToSelect);
                    if (targetTranslation != null) {
                        translation = targetTranslation;
                    }

                    float pillPosition = touch - mTouchOffset;
                    float pillEndPosition = pillPosition + buttonSize() - 10;

                    if (touch - mTouchOffset > 0 && pillEndPosition < getWidth()) {
                        // Slides from the finger's pill position to the target slot over 300 ms.
                        // If the pill was outside the allowed span, the start equals the target,
                        // so the pill simply rests at the target.
                        animatePillTranslation(touch - mTouchOffset, translation, 300);
                    } else {
                        animatePillTranslation(translation, translation, 300);
                    }


                    // The pill was animated above, so selection here only updates colours,
                    // visibility and the stored index.
                    selectOption(mSelectedIndex, indexToSelect, false);
                    // The pill drawable changes and the listener is told only when the drag ended
                    // on a different option than it began on; dragging away and back reports
                    // nothing.
                    if (mInitialIndex != indexToSelect) {
                        animatePillDrawable(mInitialIndex, indexToSelect, 300);
                        optionClicked(indexToSelect);
                    }
                } else if (mTouchState == TouchState.CLICK && mInitialIndex == indexToSelect) {
                    selectOption(mSelectedIndex, indexToSelect);
                    optionClicked(indexToSelect);
                }

                getParent().requestDisallowInterceptTouchEvent(false);
                return true;

            default:
                return super.onTouchEvent(event);
        }


    }

    public void optionClicked(int clickedIndex) {
        // Negative indices and a missing listener are ignored.
        if (mOptionClickListener != null && clickedIndex >= 0) {
            mOptionClickListener.onOptionClick(clickedIndex);
        }
    }

    // returns translation of the mPillSelector in the layout for index
    public final float translationForIndex(int index) {
        float size = buttonSize();
        float pillSize = pillSize(index);

        // Centres the pill in its slot: with 300 px options and a 200 px pill, index 2 gives 300 ×
        // 2 + (300 − 200) / 2 = 650. When either size is 0 the result is 0, the leading edge.
        return (size != 0 && pillSize != 0) ? size * index + (size - pillSize) / 2 : 0;
    }

    // returns size of buttons in parent container, respecting orientation
    public final float buttonSize() {
        // Integer division of the measured width or height by the number of children; before
        // measurement it is 0.
        return (mOptionsLayout.getOrientation() == LinearLayout.HORIZONTAL) ? getMeasuredWidth() / mOptionsLayout.getChildCount() : getMeasuredHeight() / mOptionsLayout.getChildCount();
    }

    // returns size of pill drawable at index in parent container, respecting orientation
    public final float pillSize(int index) {
        // 0 when there are no pill drawables or the index has no drawable; translationForIndex
        // then returns 0.
        if (mPillResources == null || index < 0 || index >= mPillResources.length) return 0;

        Drawable pillDrawable = mContext.getResources().getDrawable(mPillResources[index]);

        return (mOptionsLayout.getOrientation() == LinearLayout.HORIZONTAL) ? pillDrawable.getIntrinsicWidth() : pillDrawable.getIntrinsicHeight();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pill positions depend on the measured size, so each resize re-places the pill at the
        // current selection without animation.
        this.animatePill(-1, mSelectedIndex);
    }

    /**
     * Returns true if there is options in the optionslayout
     *
     * @return boolean
     */
    public boolean hasOptions() {
        return (mOptionsLayout.getChildCount() > 0) ? true : false;

    }
}
