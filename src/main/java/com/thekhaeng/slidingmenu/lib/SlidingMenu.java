/*
 * The three full-size frames are stacked in one FrameLayout, and a menu is shown by moving the
 * content frame sideways with translationX; the menus themselves never move. Every open or close
 * goes through slideTo. It records the new state in mShowing, sets which menu frame is visible,
 * animates or jumps the content to its resting offset, and then calls the opened or closed
 * listener. Touches are watched from ACTION_DOWN, and once a move passes the touch slop the view
 * takes the gesture. The content is then dragged within limits set by the mode and snaps to a
 * state on release. updateBehind and dispatchDraw both read the content's translation to fade the
 * menu and to place the edge shadow.
 */
package com.thekhaeng.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * A side menu behind the screen's content. Showing a menu slides the content aside, leaving the
 * behind offset of it in view; a left menu and, in LEFT_RIGHT mode, a right (secondary) menu are
 * supported. The content can be dragged open from its edge margin (or anywhere in fullscreen touch
 * mode) and a tap on it closes the menu.
 */
public class SlidingMenu extends FrameLayout {
    /**
     * Mode values: in RIGHT mode slideTo ignores a request for the left menu, and
     * showSecondaryMenu works only in RIGHT or LEFT_RIGHT.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    /**
     * Touch modes are consulted by canStartDrag only while no menu shows; TOUCHMODE_NONE falls to
     * its default branch, so no drag can open a menu.
     */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    /**
     * attachToActivity: slide the whole window, action bar included.
     */
    public static final int SLIDING_WINDOW = 0;
    /**
     * attachToActivity: slide only the content below the action bar.
     */
    public static final int SLIDING_CONTENT = 1;

    public interface OnClosedListener {
        void onClosed();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public final FrameLayout mMenuFrame;
    public final FrameLayout mSecondaryMenuFrame;
    public final FrameLayout mAboveFrame;
    public int mMode = LEFT;
    public int mTouchModeAbove = TOUCHMODE_MARGIN;
    /**
     * Pixels of content left in view while a menu is open; openWidth is the view width minus this.
     */
    public int mBehindOffset;
    public int mShadowWidth;
    public Drawable mShadowDrawable;
    public Drawable mSecondaryShadowDrawable;
    /**
     * Starts at 0, so the menu is not dimmed until a degree is set, even with fading enabled.
     */
    public float mFadeDegree;
    public boolean mFadeEnabled = true;
    public OnClosedListener mOnClosedListener;
    public OnOpenedListener mOnOpenedListener;
    /**
     * -1 while the left menu shows, 1 while the secondary menu shows, 0 while the content shows.
     */
    public int mShowing = 0;
    /**
     * The down position and the content offset at that moment; a drag moves the content by the
     * finger's distance from mDownX, starting from mDownTranslation.
     */
    public float mDownX;
    public float mDownTranslation;
    public boolean mDragging;
    public final int mTouchSlop;
    /**
     * A 48 dp edge strip where an opening drag may start, e.g. 96 px at density 2.
     */
    public final int mMarginWidth;

    public SlidingMenu(Context context) {
        super(context);
        mMenuFrame = new FrameLayout(context);
        mSecondaryMenuFrame = new FrameLayout(context);
        mAboveFrame = new FrameLayout(context);
        addView(mMenuFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSecondaryMenuFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so the content frame draws and receives touches above both menus.
        addView(mAboveFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both menus start hidden; slideTo or a drag reveals the one being opened.
        mMenuFrame.setVisibility(INVISIBLE);
        mSecondaryMenuFrame.setVisibility(INVISIBLE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public SlidingMenu(Activity activity, int slideStyle) {
        this(activity);
        attachToActivity(activity, slideStyle);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        ((LayoutParams) mMenuFrame.getLayoutParams()).rightMargin = offset;
        ((LayoutParams) mSecondaryMenuFrame.getLayoutParams()).leftMargin = offset;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
    }

    /**
     * How much the menu dims while it is partly covered, from 0 (never) to 1 (fully black).
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void setContent(View view) {
        mAboveFrame.removeAllViews();
        mAboveFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return mAboveFrame.getChildCount() > 0 ? mAboveFrame.getChildAt(0) : null;
    }

    public void setMenu(int layoutRes) {
        // Inflated against the frame without attaching, so the frame's layout params are applied
        // and setMenu does the single add.
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, mMenuFrame, false));
    }

    public void setMenu(View view) {
        mMenuFrame.removeAllViews();
        mMenuFrame.addView(view);
    }

    public View getMenu() {
        return mMenuFrame.getChildCount() > 0 ? mMenuFrame.getChildAt(0) : null;
    }

    public void setSecondaryMenu(int layoutRes) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutRes, mSecondaryMenuFrame, false));
    }

    public void setSecondaryMenu(View view) {
        mSecondaryMenuFrame.removeAllViews();
        mSecondaryMenuFrame.addView(view);
    }

    /**
     * Puts the menu under the activity: SLIDING_WINDOW moves the window's whole decor content into
     * the sliding frame, SLIDING_CONTENT only the views of android.R.id.content.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The view can have only one parent, so a second attach is refused.
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached");
        }
        if (slideStyle == SLIDING_WINDOW) {
            // The decor's first child, which holds the action bar too, moves into the content
            // frame, and this view takes its place in the decor.
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View decorChild = decor.getChildAt(0);
            decor.removeView(decorChild);
            decor.addView(this);
            setContent(decorChild);
        } else {
            ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
            // An empty content container still receives this view; the content frame is then left
            // empty.
            View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
            if (content != null) {
                contentParent.removeView(content);
            }
            contentParent.addView(this);
            if (content != null) {
                setContent(content);
            }
        }
    }

    public boolean isMenuShowing() {
        // True for either menu.
        return mShowing != 0;
    }

    public boolean isSecondaryMenuShowing() {
        return mShowing == 1;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        slideTo(-1, animate);
    }

    public void showSecondaryMenu() {
        if (mMode == LEFT_RIGHT || mMode == RIGHT) {
            slideTo(1, true);
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        slideTo(0, animate);
    }

    /**
     * Only the left menu is opened, so in RIGHT mode toggling a closed menu does nothing.
     */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public final float openWidth() {
        // Clamped at 0 when the offset exceeds the width, or before layout while the width is
        // still 0.
        return Math.max(getWidth() - mBehindOffset, 0);
    }

    /**
     * The content's resting offset for a state: to the right for the left menu, to the left for
     * the secondary one.
     */
    public final float translationFor(int state) {
        // State -1 gives +openWidth (content to the right), state 1 gives -openWidth, state 0
        // gives 0.
        return -state * openWidth();
    }

    public final void slideTo(final int state, boolean animate) {
        if (state == -1 && mMode == RIGHT) {
            return;
        }
        // Taken before mShowing changes, so the end action knows whether this move opened or
        // closed a menu; going straight from one menu to the other fires neither listener.
        final boolean wasShowing = mShowing != 0;
        mShowing = state;
        float target = translationFor(state);
        // A menu being opened is made visible before the slide so it shows during it; on closing,
        // both are hidden only in the end action.
        if (state != 0) {
            mMenuFrame.setVisibility(state == -1 ? VISIBLE : INVISIBLE);
            mSecondaryMenuFrame.setVisibility(state == 1 ? VISIBLE : INVISIBLE);
        }
        Runnable end = new Runnable() {
            @Override
            public void run() {
                // mShowing is read when the slide ends, so a later slideTo that ran before this
                // end action decides which frames get hidden.
                if (mShowing == 0) {
                    mMenuFrame.setVisibility(INVISIBLE);
                    mSecondaryMenuFrame.setVisibility(INVISIBLE);
                    if (wasShowing && mOnClosedListener != null) {
                        mOnClosedListener.onClosed();
                    }
                } else if (!wasShowing && mOnOpenedListener != null) {
                    mOnOpenedListener.onOpened();
                }
            }
        };
        // With no width yet there is nothing to animate across, so the content jumps and the end
        // action runs at once.
        if (animate && getWidth() > 0) {
            mAboveFrame.animate().translationX(target).setDuration(250).withEndAction(end)
                    .setUpdateListener(animation -> updateBehind()).start();
        } else {
            mAboveFrame.setTranslationX(target);
            updateBehind();
            end.run();
        }
    }

    /**
     * Dims the visible menu by how much of it the content still covers.
     */
    public final void updateBehind() {
        // Fraction of the menu uncovered, e.g. translation 440 of openWidth 880 gives 0.5; with
        // fade degree 0.4 the alpha is 1 - 0.4 × 0.5 = 0.8.
        float open = openWidth() > 0 ? Math.abs(mAboveFrame.getTranslationX()) / openWidth() : 0f;
        float alpha = mFadeEnabled ? 1f - mFadeDegree * (1f - Math.min(open, 1f)) : 1f;
        mMenuFrame.setAlpha(alpha);
        mSecondaryMenuFrame.setAlpha(alpha);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownTranslation = mAboveFrame.getTranslationX();
                mDragging = false;
                // A tap or drag on the content while a menu shows belongs to the menu.
                return isMenuShowing() && isOnContent(event.getX());
            case MotionEvent.ACTION_MOVE:
                // The left frame is shown here whichever way the drag goes; onTouchEvent then sets
                // both frames by the sign of the translation.
                if (canStartDrag() && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mMenuFrame.setVisibility(VISIBLE);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture so the moves and the release that follow reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag may also start here when the down was not intercepted but no child
                // consumed the gesture.
                if (!mDragging && canStartDrag() && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Limits by mode: LEFT allows 0 to openWidth, RIGHT allows -openWidth to 0,
                    // LEFT_RIGHT allows both sides.
                    float min = (mMode == LEFT_RIGHT || mMode == RIGHT) ? -openWidth() : 0;
                    float max = mMode == RIGHT ? 0 : openWidth();
                    float translation = Math.max(min, Math.min(max, mDownTranslation + event.getX() - mDownX));
                    mMenuFrame.setVisibility(translation > 0 ? VISIBLE : INVISIBLE);
                    mSecondaryMenuFrame.setVisibility(translation < 0 ? VISIBLE : INVISIBLE);
                    mAboveFrame.setTranslationX(translation);
                    updateBehind();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    // A release without a drag is a tap on the content, so any open menu closes.
                    showContent();
                } else {
                    float translation = mAboveFrame.getTranslationX();
                    // Snaps to a menu past one third of the open width, e.g. beyond 293 px of 880,
                    // and back to the content otherwise.
                    if (translation > openWidth() / 3) {
                        slideTo(-1, true);
                    } else if (translation < -openWidth() / 3) {
                        slideTo(1, true);
                    } else {
                        slideTo(0, true);
                    }
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    public final boolean isOnContent(float x) {
        float left = mAboveFrame.getTranslationX();
        // The content's horizontal extent in this view's coordinates after its translation.
        return x >= left && x <= left + getWidth();
    }

    public final boolean canStartDrag() {
        if (isMenuShowing()) {
            // While a menu is open, only a drag that starts on the visible content can move it,
            // which lets it close.
            return isOnContent(mDownX);
        }
        switch (mTouchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                // The left edge always counts; the right edge counts only when a secondary menu
                // can exist.
                return mDownX <= mMarginWidth || (mMode != LEFT && mDownX >= getWidth() - mMarginWidth);
            default:
                return false;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the shadow lies over both the menu and the content.
        super.dispatchDraw(canvas);
        float translation = mAboveFrame.getTranslationX();
        int shadowLeft;
        Drawable shadow;
        if (translation > 0 && mShadowDrawable != null) {
            shadow = mShadowDrawable;
            // The left shadow sits just left of the content's left edge; the secondary one starts
            // just past the content's right edge.
            shadowLeft = (int) translation - mShadowWidth;
        } else if (translation < 0 && mSecondaryShadowDrawable != null) {
            shadow = mSecondaryShadowDrawable;
            shadowLeft = (int) translation + getWidth();
        } else {
            return;
        }
        shadow.setBounds(shadowLeft, 0, shadowLeft + mShadowWidth, getHeight());
        shadow.draw(canvas);
    }
}
