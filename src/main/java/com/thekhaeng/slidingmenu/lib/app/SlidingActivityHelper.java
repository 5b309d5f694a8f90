package com.thekhaeng.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.thekhaeng.slidingmenu.lib.SlidingMenu;

/**
 * Gives a sliding activity its menu: the activity's content goes above the menu, the behind
 * content view into it, and the whole is attached to the window once the activity is created.
 * Back closes an open menu, and the open state survives recreation.
 */
public class SlidingActivityHelper {
    public static final String STATE_MENU_SHOWING = "SlidingActivityHelper.open";

    public final Activity mActivity;
    public SlidingMenu mSlidingMenu;
    public View mViewAbove;
    public View mViewBehind;
    public boolean mMenuShowingOnCreate;

    public SlidingActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mSlidingMenu = new SlidingMenu(mActivity);
        mMenuShowingOnCreate = savedInstanceState != null && savedInstanceState.getBoolean(STATE_MENU_SHOWING);
    }

    /**
     * Both the content and the behind view must have been set by now.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (mViewBehind == null || mViewAbove == null) {
            throw new IllegalStateException("Both setBehindContentView and setContentView must be called in onCreate");
        }
        mSlidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);
        if (mMenuShowingOnCreate) {
            mSlidingMenu.showMenu(false);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mSlidingMenu != null ? (T) mSlidingMenu.findViewById(id) : null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_MENU_SHOWING, mSlidingMenu.isMenuShowing());
    }

    public void registerAboveContentView(View v, ViewGroup.LayoutParams params) {
        mViewAbove = v;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mViewBehind = view;
        mSlidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
            return true;
        }
        return false;
    }
}
