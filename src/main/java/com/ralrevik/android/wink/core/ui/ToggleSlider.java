/*
 * A two-position toggle that the user flips by dragging a knob across a track or, when enabled, by
 * tapping. The constructor inflates separate on and off groups of knob, icons and text, and
 * updateUI derives their visibility, the working text and the track tint from mPosition, mEnabled,
 * mInProgress and the configured strings and colours. Most setters store their value and then call
 * updateUI, while the offline icon setters, setOffIcon and the listener setters only store.
 * onTouchEvent records the knob's margin on down, moves the knob by editing that margin on move,
 * and on up or cancel decides whether to flip before putting the margin back.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToggleSlider extends RelativeLayout {
    public static final Logger log = LoggerFactory.getLogger(ToggleSlider.class);

    /**
     * Either flag makes onTouchEvent ignore all touches; mInProgress also swaps the labels for
     * working text and shows spinners.
     */
    public boolean mEnabled;
    public boolean mInProgress;
    /**
     * 1 means on and 0 means off; updateUI treats any value other than 1 as off.
     */
    public int mPosition;
    public int mOfflineIconRes;
    public int mOfflineIconColor;

    public RelativeLayout mSliderWrapper;
    public TextView mWorkingText;
    public RelativeLayout mOffKnobLayout;
    public ImageView mOffKnobSpinner;
    public ImageView mOffIcon;
    public ColorableImageView mOffOfflineIcon;
    public LinearLayout mOffTextBlock;
    public TextView mOffTitle;
    public RelativeLayout mOnKnobLayout;
    public ImageView mOnKnobSpinner;
    public ImageView mOnIcon;
    public ColorableImageView mOnOfflineIcon;
    public LinearLayout mOnTextBlock;
    public TextView mOnTitle;
    /**
     * Index 0 is shown while on, index 1 while off.
     */
    public String[] mWorkingTextStrings;
    /**
     * Index 0 tints the track when on and idle, or off and in progress; index 1 covers the other
     * two cases.
     */
    public int[] mStateColorResIds;

    /**
     * These are set on ACTION_DOWN and read by move and up: the knob's margin before the drag, the
     * down x, the offset turning pointer x into a margin, and the largest allowed margin.
     */
    public int mInitialMargin;
    public int mInitialX;
    public int mOffsetX;
    public int mLimitX;
    public int mSliderWidth;
    /**
     * 1 drags the off knob by its leftMargin, and 0 drags the on knob by its rightMargin.
     */
    public int mDirection;
    public View mMovingView = null;

    /**
     * Both are fractions of mSliderWidth; for a 300 px track the release must travel more than 120
     * px to flip, and any move beyond 3 px marks a slide.
     */
    public float mSlideThreshold = 0.4f;
    public float mClickThreshold = 0.01f;

    public boolean mIsSlide;

    /**
     * When true, a tap that never slides toggles, and a down outside the knob still claims the
     * gesture.
     */
    public boolean mRespondToClick = false;
    /**
     * True only when the down landed in the enlarged knob area; it gates dragging and slide-based
     * flipping.
     */
    public boolean mClickedKnob = false;

    public ToggleStateListener mToggleStateListener;
    public SliderDragListener mSliderDragListener;


    public ToggleSlider(Context context) {
        this(context, null);
    }

    public ToggleSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEnabled = true;
        mInProgress = false;

        LayoutInflater.from(getContext()).inflate(R.layout.ui_toggle_slider, this, true);

        mSliderWrapper = (RelativeLayout) findViewById(R.id.slider_wrapper);
        mWorkingText = (TextView) findViewById(R.id.working_text);

        mOffKnobLayout = (RelativeLayout) findViewById(R.id.off_knob_layout);
        mOffKnobSpinner = (ImageView) findViewById(R.id.off_knob_spinner);
        mOffIcon = (ImageView) findViewById(R.id.off_knob_icon);
        mOffOfflineIcon = (ColorableImageView) findViewById(R.id.off_offline_icon);
        mOffTextBlock = (LinearLayout) findViewById(R.id.off_text_block);
        mOffTitle = (TextView) findViewById(R.id.off_state_title);

        mOnKnobLayout = (RelativeLayout) findViewById(R.id.on_knob_layout);
        mOnKnobSpinner = (ImageView) findViewById(R.id.on_knob_spinner);
        mOnIcon = (ImageView) findViewById(R.id.on_knob_icon);
        mOnOfflineIcon = (ColorableImageView) findViewById(R.id.on_offline_icon);
        mOnTextBlock = (LinearLayout) findViewById(R.id.on_text_block);
        mOnTitle = (TextView) findViewById(R.id.on_state_title);

        mPosition = 1;
        mOfflineIconRes = R.drawable.ic_danger;
        mOfflineIconColor = getResources().getColor(R.color.wink_yellow);
        mWorkingTextStrings = new String[]{"", ""};
        mStateColorResIds = new int[]{
                R.color.wink_blue,
                R.color.wink_dark_slate
        };

        setSubtitle(null);
        updateUI();

    }

    /**
     * Returning false on the down while disabled or busy means the rest of that gesture is not
     * delivered here.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled || mInProgress) {
            return false;
        }

        // Coordinates are shifted to be relative to the wrapper's left and top edges.
        int x = (int) event.getX() - mSliderWrapper.getLeft();
        int y = (int) event.getY() - mSliderWrapper.getTop();
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:   // There is an active pointer
                // Keeps parent views such as scrolling containers from taking the gesture
                // mid-drag.
                requestDisallowInterceptTouchEvent(true);
                mInitialX = x;

                if (mPosition == 1) {   // moving the on knob
                    mMovingView = mOnKnobLayout;
                    mDirection = 0;
                } else {              // moving the off knob
                    mMovingView = mOffKnobLayout;
                    mDirection = 1;
                }

                // Grows the hit area by the buffer on the left and top and by twice the buffer on
                // the right and bottom; at a 2.0 density a knob spanning 0..64 px becomes
                // -64..192.
                Rect hitRect = new Rect();
                mMovingView.getHitRect(hitRect);
                int buffer = Utils.pixelsFromDP(getContext(), 32f);
                hitRect.left -= buffer;
                hitRect.top -= buffer;
                hitRect.right += (buffer * 2);
                hitRect.bottom += (buffer * 2);

                if (!hitRect.contains(x, y)) {
                    // With click response on, the gesture continues without a drag so a tap can
                    // still toggle on release.
                    return mRespondToClick;
                }

                if (mSliderDragListener != null) {
                    mSliderDragListener.onDrag(true);
                }

                float mImageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, getContext().getResources().getDisplayMetrics());
                mSliderWidth = mSliderWrapper.getRight() - mSliderWrapper.getLeft();
                log.debug("mSliderWidth:" + mSliderWidth);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mMovingView.getLayoutParams();
                // For leftMargin, margin = x - offset keeps the knob under the finger; for
                // rightMargin, the margin grows as x shrinks, so offset = x + margin. With track
                // 300, knob 60 and margin 4, the limit is 244.
                if (mDirection == 1) {
                    mInitialMargin = p.leftMargin;
                    mOffsetX = x - mInitialMargin;
                    mLimitX = mSliderWidth - mMovingView.getWidth() + mInitialMargin;
                } else {
                    mInitialMargin = p.rightMargin;
                    mOffsetX = x + mInitialMargin;
                    mLimitX = mSliderWidth - mMovingView.getWidth() + mInitialMargin;

                }
                mClickedKnob = true;
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                requestDisallowInterceptTouchEvent(false);
                // Positive diff means travel toward the other side: the on knob flips by moving
                // left, the off knob by moving right.
                int diff = 0;
                if (mPosition == 1) {
                    diff = mInitialX - x;
                } else {
                    diff = x - mInitialX;
                }

                // Flips if the knob was dragged past the slide threshold, or if taps count and no
                // slide happened; e.g. 130 px of travel on a 300 px track exceeds 120 and flips.
                if ((mClickedKnob && diff > mSliderWidth * mSlideThreshold) || (mRespondToClick && !mIsSlide)) {
                    // The listener fires only for touch-driven flips, not for programmatic
                    // setPosition calls.
                    setPosition(mPosition == 1 ? 0 : 1);
                    if (mToggleStateListener != null) {
                        mToggleStateListener.onToggleStateChange();
                    }
                }

                // The dragged knob snaps back to its starting margin; after a flip it is hidden
                // and the other knob shows at its own margin.
                RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) mMovingView.getLayoutParams();
                if (mDirection == 1) {
                    p2.leftMargin = mInitialMargin;
                } else {
                    p2.rightMargin = mInitialMargin;
                }

                mMovingView.setLayoutParams(p2);
                this.invalidate();

                if (mSliderDragListener != null) {
                    mSliderDragListener.onDrag(false);
                }

                // Cleared so the next gesture starts as a fresh tap.
                mIsSlide = false;
                mClickedKnob = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                // Once set, mIsSlide stays true until release, so a wandering tap no longer
                // toggles.
                if (Math.abs(x - mInitialX) > mSliderWidth * mClickThreshold) {
                    mIsSlide = true;
                }
                if (mClickedKnob) {
                    // The margin is clamped between the starting margin and mLimitX so the knob
                    // stays on the track.
                    RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) mMovingView.getLayoutParams();
                    if (mDirection == 1) {
                        p3.leftMargin = x - mOffsetX;
                        if (p3.leftMargin < mInitialMargin) {
                            p3.leftMargin = mInitialMargin;
                        } else if (p3.leftMargin > mLimitX) {
                            p3.leftMargin = mLimitX;
                        }
                    } else {
                        p3.rightMargin = mOffsetX - x;
                        if (p3.rightMargin < mInitialMargin) {
                            p3.rightMargin = mInitialMargin;
                        } else if (p3.rightMargin > mLimitX) {
                            p3.rightMargin = mLimitX;
                        }
                    }

                    mMovingView.setLayoutParams(p3);
                    invalidate();
                }

                return true;
        }
        // Any other action, such as a second pointer, is consumed without effect.
        return true;
    }

    /**
     * The local copy drives touch blocking and the offline icon display in updateUI.
     */
    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEnabled = enabled;
        updateUI();
    }

    public void setInProgress(boolean inProgress) {
        mInProgress = inProgress;
        updateUI();
    }

    /**
     * Only CENTER changes the text blocks; any other gravity leaves them as they were.
     */
    public void setLabelAlignment(int gravity) {
        if (Gravity.CENTER == gravity) {
            mOnTextBlock.setGravity(Gravity.CENTER);
            mOffTextBlock.setGravity(Gravity.CENTER);
        }
        updateUI();
    }

    /**
     * The off icon is always tinted light slate, whatever the drawable.
     */
    public void setOffIcon(int drawableResId) {
        mOffIcon.setImageResource(drawableResId);
        mOffIcon.setColorFilter(getResources().getColor(R.color.wink_light_slate));
    }

    /**
     * Stored only; this takes effect at the next updateUI call.
     */
    public void setOfflineIconColor(int offlineIconColor) {
        mOfflineIconColor = offlineIconColor;
    }

    public void setOfflineIconRes(int offlineIconRes) {
        mOfflineIconRes = offlineIconRes;
    }

    /**
     * A colour id of 0 keeps whatever colour filter was already set.
     */
    public void setOnIcon(int drawableResId, int colorResId) {
        mOnIcon.setImageResource(drawableResId);
        if (colorResId != 0) {
            mOnIcon.setColorFilter(getResources().getColor(colorResId));
        }
        updateUI();
    }

    // 0 = off, 1 = on
    public void setPosition(int newPosition) {
        mPosition = newPosition;
        updateUI();
    }

    public void setRespondToClick(boolean respond) {
        mRespondToClick = respond;
    }

    public void setSliderDragListener(SliderDragListener dragListener) {
        mSliderDragListener = dragListener;
    }

    /**
     * updateUI reads indices 0 and 1, so the array needs at least two entries.
     */
    public void setStateColorResIds(int[] stateColorResIds) {
        mStateColorResIds = stateColorResIds;
        updateUI();
    }

    /**
     * Null hides both subtitle labels and uses 16 sp titles; a string shows it on both sides and
     * shrinks the titles to 15 sp.
     */
    public void setSubtitle(String aString) {
        TextView offLabel = (TextView) mOffTextBlock.findViewById(R.id.offLabel);
        TextView onLabel = (TextView) mOnTextBlock.findViewById(R.id.on_label);
        offLabel.setVisibility(aString == null ? View.GONE : View.VISIBLE);
        onLabel.setVisibility(aString != null ? View.VISIBLE : View.GONE);

        float titleTextSizeSP = 16f;

        if (aString != null) {
            offLabel.setText(aString);
            onLabel.setText(aString);
            titleTextSizeSP = 15f;
        }

        mOnTitle.setTextSize(titleTextSizeSP);
        mOffTitle.setTextSize(titleTextSizeSP);
        updateUI();
    }

    /**
     * Index 0 titles the on state and index 1 the off state; an id of 0 gives an empty title.
     */
    public void setTitleResIds(int[] titleRecIds) {
        mOnTitle.setText(titleRecIds[0] != 0 ? getResources().getString(titleRecIds[0]) : "");
        mOffTitle.setText(titleRecIds[1] != 0 ? getResources().getString(titleRecIds[1]) : "");
        updateUI();
    }

    public void setToggleStateListener(ToggleStateListener toggleStateListener) {
        mToggleStateListener = toggleStateListener;
    }

    /**
     * Both ids must be valid string resources; index 0 is used while on, index 1 while off.
     */
    public void setWorkingTextResIds(int[] workingTextResIds) {
        mWorkingTextStrings = new String[]{
                getResources().getString(workingTextResIds[0]),
                getResources().getString(workingTextResIds[1])
        };
        updateUI();
    }

    /**
     * Position first picks which side is visible, then the in-progress state overrides the text
     * blocks and icons, and the disabled state last overrides the tint.
     */
    public void updateUI() {

        // The on-side offline icon is refreshed on every call, while the off-side one is refreshed
        // only when disabled.
        mOnOfflineIcon.setImageResource(mOfflineIconRes);
        mOnOfflineIcon.setColor(mOfflineIconColor);

        if (mPosition == 1) {
            mOnKnobLayout.setVisibility(View.VISIBLE);
            mOffKnobLayout.setVisibility(View.GONE);
            mOnTextBlock.setVisibility(View.VISIBLE);
            mOffTextBlock.setVisibility(View.GONE);
            mWorkingText.setGravity(Gravity.LEFT);
            mWorkingText.setText(mWorkingTextStrings[0]);

        } else {
            mOnKnobLayout.setVisibility(View.GONE);
            mOffKnobLayout.setVisibility(View.VISIBLE);
            mOnTextBlock.setVisibility(View.GONE);
            mOffTextBlock.setVisibility(View.VISIBLE);
            mWorkingText.setGravity(Gravity.RIGHT);
            mWorkingText.setText(mWorkingTextStrings[1]);

        }
        if (mInProgress) {
            mOnTextBlock.setVisibility(View.GONE);
            mOffTextBlock.setVisibility(View.GONE);
            mWorkingText.setVisibility(View.VISIBLE);

        } else {
            mWorkingText.setVisibility(View.GONE);
        }

        int borderColorResId;

        // XOR example: on and idle gives index 0, on and in progress gives index 1, off and in
        // progress gives index 0, and off and idle gives index 1.
        if (((mPosition == 1) ^ mInProgress)) {
            borderColorResId = mStateColorResIds[0];
        } else {
            borderColorResId = mStateColorResIds[1];
        }

        if (mInProgress) {
            mOnKnobSpinner.setVisibility(View.VISIBLE);
            mOffKnobSpinner.setVisibility(View.VISIBLE);
            mOnKnobSpinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
            mOffKnobSpinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));

            mOnOfflineIcon.setVisibility(View.GONE);
            mOffOfflineIcon.setVisibility(View.GONE);
            mOnIcon.setVisibility(View.GONE);
            mOffIcon.setVisibility(View.GONE);

        } else {
            mOnKnobSpinner.setVisibility(View.GONE);
            mOffKnobSpinner.setVisibility(View.GONE);
            mOnKnobSpinner.clearAnimation();
            mOffKnobSpinner.clearAnimation();

            mOnIcon.setVisibility(mEnabled ? View.VISIBLE : View.GONE);
            mOffIcon.setVisibility(mEnabled ? View.VISIBLE : View.GONE);
            mOnOfflineIcon.setVisibility(mEnabled ? View.GONE : View.VISIBLE);
            mOffOfflineIcon.setVisibility(mEnabled ? View.GONE : View.VISIBLE);
        }

        // Disabled forces the light slate tint, and the offline icons become visible only when not
        // in progress.
        if (!mEnabled) {
            mOnOfflineIcon.setImageResource(mOfflineIconRes);
            mOffOfflineIcon.setImageResource(mOfflineIconRes);
            mOnOfflineIcon.setColor(mOfflineIconColor);
            mOffOfflineIcon.setColor(mOfflineIconColor);

            mSliderWrapper.setBackgroundResource(R.drawable.offline_lock_slider);
            borderColorResId = R.color.wink_light_slate;
        }

        // A freshly loaded track drawable is multiplied by the chosen colour on each call.
        Drawable newBackground = getResources().getDrawable(R.drawable.locked_slider);
        newBackground.setColorFilter(getResources().getColor(borderColorResId), PorterDuff.Mode.MULTIPLY);
        mSliderWrapper.setBackgroundDrawable(newBackground);
    }

    /**
     * Called after setPosition has already applied the new position.
     */
    public interface ToggleStateListener {
        void onToggleStateChange();
    }

    /**
     * Receives true after a down inside the knob area and false on every up or cancel this view
     * receives.
     */
    public interface SliderDragListener {
        void onDrag(boolean isDragging);
    }
}
