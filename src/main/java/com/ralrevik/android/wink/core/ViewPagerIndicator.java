/*
 * Draws one dot per page of a ViewPager in a horizontal row and highlights the dot of the selected
 * page. setNumberOfPages rebuilds the dots and repaints them through setCurrentPosition, which
 * each later page selection, theme change or explicit position call repeats. Dot colors come from
 * setDotColor when set, otherwise from the theme. Visibility is recomputed only in
 * notifyDataSetChanged, which hides the row when display is switched off or there is at most one
 * page.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

public class ViewPagerIndicator extends LinearLayout
        implements ViewPager.OnPageChangeListener {
    public Context mContext;
    public int mCurrentPosition;
    public int mNumberOfPages = 0;
    public boolean mShouldDisplay = true;
    public Theme mTheme = Theme.NORMAL;
    /**
     * Index 0 holds the color resource for the selected dot and index 1 for the others; 0 means
     * unset.
     */
    public int[] mCustomColors = new int[2];

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewPagerIndicator(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void notifyDataSetChanged() {
        // Example: with three pages and mShouldDisplay true the row is visible; with one page, or
        // after setShouldDisplay(false), it is gone.
        this.setVisibility(mShouldDisplay && mNumberOfPages > 1 ? View.VISIBLE : View.GONE);
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        setCurrentPosition(position);
    }

    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
        for (int i = 0; i < this.getChildCount(); i++) {
            // Every child is cast to ColorableImageView, so only views added by setNumberOfPages
            // may live in this layout.
            ColorableImageView iv = (ColorableImageView) this.getChildAt(i);
            int dotResource;
            int color;
            if (i == mCurrentPosition) {
                dotResource = R.drawable.onboard_page_on;
                // The custom value is used only when positive, and it is passed to
                // getResources().getColor, so it must be a color resource id; without one, DARK
                // gives white dots and NORMAL gives clear_color ones.
                color = this.mCustomColors[0] > 0 ? mCustomColors[0] : ((mTheme.equals(Theme.DARK) ? R.color.white : R.color.clear_color));
            } else {
                dotResource = R.drawable.onboard_page_off;
                color = this.mCustomColors[1] > 0 ? mCustomColors[1] : (mTheme.equals(Theme.DARK) ? R.color.white : R.color.clear_color);
            }
            iv.setImageResource(dotResource);
            iv.setColor(getResources().getColor(color));
        }
    }

    public void setDotColor (int colorIndex, int colorID) {
        // Indexes other than 0 and 1 throw ArrayIndexOutOfBoundsException; the new color is
        // applied only at the next repaint, for example setCurrentPosition or setTheme.
        mCustomColors[colorIndex] = colorID;
    }

    public void setNumberOfPages(int count) {

        this.removeAllViews();

        // Each dot gets the same margin on all four sides, the value Utils.scale returns for 5.
        int offset = Utils.scale(mContext, 5);
        for (int i = 0; i < count; i++) {
            ImageView iv = new ColorableImageView(this.getContext());
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(offset, offset, offset, offset);
            iv.setLayoutParams(params);
            this.addView(iv);
        }
        // The stored position is passed to BaseUtils.middle with 0 and count - 1, so a position
        // left from a longer page list is brought back within the new dots; mNumberOfPages is
        // updated only after this repaint.
        this.setCurrentPosition(BaseUtils.middle(mCurrentPosition, 0, count - 1));
        this.mNumberOfPages = count;

        notifyDataSetChanged();
    }

    public void setShouldDisplay(boolean shouldDisplay) {
        // Takes effect at the next notifyDataSetChanged or setNumberOfPages call.
        mShouldDisplay = shouldDisplay;
    }

    public void setTheme(Theme theme) {
        mTheme = theme;
        // Repaints all dots with the new theme while keeping the same position.
        setCurrentPosition(getCurrentPosition());
    }

    public static enum Theme {
        NORMAL, DARK
    }

}
