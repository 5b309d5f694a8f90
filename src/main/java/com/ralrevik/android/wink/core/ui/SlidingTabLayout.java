/*
 * Keeps a horizontal row of tab views in step with a ViewPager. setViewPager registers one shared
 * page listener on the pager and fills the inner TabStrip with one view per adapter page; clicking
 * a tab view sets the pager's current item. As the pager scrolls or settles, that listener stores
 * the page position and fractional offset in the strip. The strip then redraws its indicator,
 * blended between two tabs. The listener also scrolls this view to keep the tab in sight, marks
 * only the current tab selected and forwards the event to any outside listener. setCustomTabView
 * must come before setViewPager, since tabs are built there.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * An indicator under the selected tab follows the pager as it scrolls, over a thin bottom border.
 * Tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of this scroll view. Tabs are added to it, and it holds the indicator state
     * and the paints.
     */
    public final TabStrip mTabStrip;
    /**
     * Set by setViewPager, which also moves mPageListener from the previous pager to this one.
     */
    public ViewPager mViewPager;
    /**
     * May be null; every callback in mPageListener checks this before forwarding.
     */
    public ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * 0 means no custom layout, so populateTabStrip builds a plain centred TextView for each tab.
     */
    public int mTabViewLayoutId;
    public int mTabViewTextViewId;
    /**
     * Last state reported by the pager. onPageSelected moves the indicator itself only when this
     * is idle, leaving moves during a drag or settle to onPageScrolled.
     */
    public int mScrollState;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fill viewport stretches the strip to this view's width when the tabs are narrower, so the
     * border spans the whole width; the scrollbar is hidden.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours of the indicator, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is stored as given, not copied. It needs at least one colour, because onDraw
        // picks one by tab position modulo its length.
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setBottomBorderColor(int color) {
        mTabStrip.mBorderPaint.setColor(color);
        mTabStrip.invalidate();
    }

    /**
     * Tabs are inflated from layoutResId, and the page title goes into its textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Receives the pager's page changes after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page. Call again after the adapter's pages change.
     */
    public void setViewPager(ViewPager viewPager) {
        // Tabs are cleared on every call, even for the same pager, so calling again rebuilds them
        // from the adapter's current page count.
        mTabStrip.removeAllViews();
        // The listener is moved only when the pager changes, so repeated calls with the same pager
        // don't register it twice.
        if (mViewPager != viewPager) {
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(mPageListener);
            }
            mViewPager = viewPager;
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(mPageListener);
            }
        }
        // Without a pager or an adapter, the strip stays empty.
        if (viewPager != null && viewPager.getAdapter() != null) {
            populateTabStrip();
        }
    }

    /**
     * Builds one tab for each adapter page, then puts the indicator and the selection on the
     * pager's current item with no offset. It needs mViewPager with an adapter, which setViewPager
     * checks before calling.
     */
    public final void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView titleView = null;
            // The layout is inflated without attaching (false) so that addView below adds it
            // exactly once. A text view id not found in it leaves titleView null and the tab
            // untitled.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                titleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }
            // This also runs when no custom layout is set: a bare TextView with 16dp padding on
            // each side, converted to pixels for the screen density.
            if (tabView == null) {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                titleView.setPadding(padding, padding, padding, padding);
                tabView = titleView;
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // An offset of 0 places the indicator fully under the current tab.
        int current = mViewPager.getCurrentItem();
        mTabStrip.onViewPagerPageChanged(current, 0f);
        updateSelection(current);
    }

    /**
     * Exactly one tab is selected when position is in range; a position past the last tab
     * unselects all of them.
     */
    public final void updateSelection(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * positionOffset is in pixels past the tab's left edge. For example, a 100px tab at left 300
     * in a 400px-wide view with an offset of 50 gives 300 + 50 - (400 - 100) / 2 = 200.
     */
    public final void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Keeps the selected tab roughly centred.
            int targetScrollX = selectedChild.getLeft() + positionOffset - (getWidth() - selectedChild.getWidth()) / 2;
            // Negative targets, which occur near the first tabs, become 0.
            scrollTo(Math.max(targetScrollX, 0), 0);
        }
    }

    /**
     * One listener, moved between pagers by setViewPager. Each callback updates the tabs first and
     * then forwards the same arguments to mViewPagerPageChangeListener.
     */
    public final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips pages that have no tab, for example when the adapter has grown and
            // setViewPager has not been called again.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                View child = mTabStrip.getChildAt(position);
                // The fraction of the drag becomes pixels of the current tab's width, so the
                // scroll slides along with the indicator; for a 120px tab at offset 0.5, that is
                // 60px.
                scrollToTab(position, child != null ? (int) (positionOffset * child.getWidth()) : 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored for onPageSelected, which reads it to decide whether to move the indicator
            // itself.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // When the pager is idle, no scroll callbacks will follow, so the indicator and the
            // scroll position are set here directly.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected state is updated on every selection, whatever the scroll state.
            updateSelection(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    };

    /**
     * The row of tabs; it draws the bottom border and the indicator under the selected tab.
     */
    public static class TabStrip extends LinearLayout {
        /**
         * Its colour is set in the constructor and replaced by setBottomBorderColor.
         */
        public final Paint mBorderPaint = new Paint();
        public final Paint mIndicatorPaint = new Paint();
        /**
         * Picked by tab position modulo the length, so a single colour serves all tabs.
         */
        public int[] mIndicatorColors = {0xFF33B5E5};
        public final int mBorderThickness;
        public final int mIndicatorThickness;
        /**
         * Tab index the indicator starts from. mSelectionOffset, as the pager gives it from 0 up
         * to 1, moves the indicator toward the next tab.
         */
        public int mSelectedPosition;
        public float mSelectionOffset;

        public TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; clearing this flag lets the indicator and the
            // border paint.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            // The border is 1dp but at least 1px, and the indicator is 3dp, both truncated to
            // whole pixels: at density 2.75 these are 2px and 8px.
            mBorderThickness = Math.max(1, (int) (density));
            mIndicatorThickness = (int) (3 * density);
            mBorderPaint.setColor(0x1A000000);
        }

        /**
         * Only stores the values and redraws; the scrolling is done by the caller.
         */
        public void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            int height = getHeight();
            // There is no indicator when there are no tabs or the stored position has no tab, but
            // the border still draws.
            if (getChildCount() > 0 && mSelectedPosition < getChildCount()) {
                View selected = getChildAt(mSelectedPosition);
                int left = selected.getLeft();
                int right = selected.getRight();
                mIndicatorPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
                // Between two tabs the edges blend linearly. With the current tab at 0..100, the
                // next at 100..250 and an offset of 0.4, left = 0.4*100 + 0.6*0 = 40 and right =
                // 0.4*250 + 0.6*100 = 160. On the last tab there is no next one, so the indicator
                // stays put.
                if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                    View next = getChildAt(mSelectedPosition + 1);
                    left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
                }
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }
            // Drawn after the indicator, so where they overlap, the border paints over it.
            canvas.drawRect(0, height - mBorderThickness, getWidth(), height, mBorderPaint);
        }
    }
}
