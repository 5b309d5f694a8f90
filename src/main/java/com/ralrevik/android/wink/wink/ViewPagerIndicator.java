/*
 * Draws a row of page dots, one ImageView per pager page, showing the current page with an active
 * drawable and every other page with the inactive one. When the indicator was opened by a robot,
 * the current page uses a light active variant. setNumberOfPages rebuilds all the dots and then
 * reapplies the stored position, clamped to the new page count. setCurrentPosition only restyles
 * dots that already exist. setOpenedByRobot redraws nothing, so it takes effect on the next
 * setCurrentPosition or setNumberOfPages call.
 */
package com.ralrevik.android.wink.wink;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Context context;
    private int currentPosition;
    private boolean openedByRobot;

    public ViewPagerIndicator(Context c) {
        super(c);
        init(c);
    }

    public ViewPagerIndicator(Context c, AttributeSet a) {
        super(c, a);
        init(c);
    }

    private void init(Context c) {
        context = c;
        this.setOrientation(HORIZONTAL);
    }

    public void setOpenedByRobot(boolean b) {
        openedByRobot = b;
    }

    public void setNumberOfPages(int n) {
        this.removeAllViews();
        for(int i = 0; i < n; i++) {
            ImageView d = new ImageView(getContext());
            LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            l.setMargins(5, 5, 5, 5);
            d.setLayoutParams(l);
            this.addView(d);
        }
        // This keeps the stored position within the new page range. With n = 0, clamp(0, 0, -1)
        // gives -1, which matches no dot. With n = 3 and an old position of 5, the position
        // becomes 2.
        setCurrentPosition(clamp(currentPosition, 0, n - 1));
        // A single page or no pages hides the row. INVISIBLE still keeps the space the row takes
        // in the layout.
        this.setVisibility(n < 2 ? INVISIBLE : VISIBLE);
    }

    public void setCurrentPosition(int pos) {
        currentPosition = pos;
        for(int i = 0; i < getChildCount(); i++) {
            ImageView iv = (ImageView)getChildAt(i);
            if(i == currentPosition) {
                iv.setImageResource(openedByRobot ? R.drawable.wink_wear_pagination_active_light : R.drawable.wink_wear_pagination_active);
            } else {
                iv.setImageResource(R.drawable.wink_wear_pagination_inactive);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        setCurrentPosition(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * If min is above max, max wins. For example, clamp(7, 0, 3) gives 3, clamp(-2, 0, 3) gives 0,
     * and clamp(0, 0, -1) gives -1.
     */
    public static int clamp(int i, int min, int max) {
        return i < min ? (min < max ? min : max) : (i < max ? i : max);
    }
}
