/*
 * A four-tab navigation bar whose buttons map to indices 0 (devices), 1 (shortcuts), 2 (robots)
 * and 3 (activity). Button clicks and the public setters all go through setSelectedIndex, which
 * marks only the matching button selected, stores the index and moves an attached ViewPager to
 * that page. setViewPager only stores the pager and does not sync it, so a selection made earlier
 * reaches the pager only on the next change.
 */
package com.ralrevik.android.wink.core.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableButton;

public class GridNavigationActionBarView extends RelativeLayout {
    public ColorableButton mDeviceIcon;
    public ColorableButton mShortcutIcon;
    public ColorableButton mActivityIcon;
    public ColorableButton mRobotIcon;
    public RelativeLayout mBackground;

    public ViewPager mViewPager;

    /**
     * Starts at 0 before any selection, even though no button is marked selected until a setter
     * runs.
     */
    public int mSelectedIndex;

    public GridNavigationActionBarView(Context context) {
        super(context);
        createView();
    }

    public GridNavigationActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public GridNavigationActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    /**
     * Each constructor inflates the layout into this view. The buttons must be looked up before
     * setTabInteractions, which attaches click listeners to all four of them.
     */
    public final void createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.grid_navigation_action_bar, this, true);

        mDeviceIcon = (ColorableButton) findViewById(R.id.device_icon);
        mShortcutIcon = (ColorableButton) findViewById(R.id.shortcut_icon);
        mRobotIcon = (ColorableButton) findViewById(R.id.robot_icon);
        mActivityIcon = (ColorableButton) findViewById(R.id.activity_icon);

        setTabInteractions();


        mBackground = (RelativeLayout) findViewById(R.id.background);

        // Content descriptions give each icon-only button a spoken label.
        mDeviceIcon.setContentDescription(getContext().getString(R.string.device));
        mShortcutIcon.setContentDescription(getContext().getString(R.string.shortcut));
        mRobotIcon.setContentDescription(getContext().getString(R.string.robot));
        mActivityIcon.setContentDescription(getContext().getString(R.string.activity));
    }

    public int getSelectedIndex(){
        return mSelectedIndex;
    }

    public void setActivityFeedActive(){
        setSelectedIndex(3);
    }

    /**
     * Takes a color int rather than a Drawable and colors the inner background view, not this
     * layout itself.
     */
    public void setBackground(int color) {
        mBackground.setBackgroundColor(color);
    }

    public void setDeviceActive(){
        setSelectedIndex(0);
    }

    /**
     * An index outside 0–3 deselects every button but is still stored and passed to the pager.
     */
    private void setSelectedIndex(int index){
        mDeviceIcon.setSelected(index == 0);
        mShortcutIcon.setSelected(index == 1);
        mRobotIcon.setSelected(index == 2);
        mActivityIcon.setSelected(index == 3);
        mSelectedIndex = index;

        if(mViewPager != null){
            mViewPager.setCurrentItem(index);
        }
    }

    public void setRobotActive(){
        setSelectedIndex(2);
    }

    public final void setTabInteractions(){
        mDeviceIcon.setOnClickListener(
                new OnClickListener() {
                    public void onClick(
                            View v) {
                        setDeviceActive();
                    }
                }
        );
        mShortcutIcon.setOnClickListener(
                new OnClickListener() {
                    public void onClick(
                            View v) {
                        setShortcutActive();
                    }
                }
        );
        mRobotIcon.setOnClickListener(
                new OnClickListener() {
                    public void onClick(
                            View v) {
                        setRobotActive();
                    }
                }
        );


        mActivityIcon.setOnClickListener(
                new OnClickListener() {
                    public void onClick(
                            View v) {
                        setActivityFeedActive();
                    }
                }
        );
    }

    /**
     * Only stores the pager; it is not moved to mSelectedIndex here.
     */
    public void setViewPager(ViewPager pager){
        mViewPager = pager;
    }

    public void setShortcutActive(){
        setSelectedIndex(1);
    }
}
