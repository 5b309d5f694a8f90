/*
 * Lock row for a sectioned list. It inflates lock_main_listview through the superclass and
 * forwards each setter to the LockView with id lock_control. Both constructors call createView, so
 * mLockView is bound before any setter runs. The row always hides its separator.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.ui.ToggleSlider;

public class LockListItem extends SectionedListViewItem {

    public LockView mLockView;

    public LockListItem(Context context) {
        super(context);
        createView();
    }

    public LockListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    /**
     * Runs from both constructors, binding the LockView that every setter below uses.
     */
    public final void createView() {
        super.createView(R.layout.lock_main_listview);
        mLockView = (LockView) findViewById(R.id.lock_control);
    }

    public void setDisplayLockBackground(boolean displayLockBackground) {
        mLockView.setDisplayLockBackground(displayLockBackground);
    }

    public void setLock(Lock lock, boolean hideLockArrowBtn) {
        mLockView.setLock(lock, hideLockArrowBtn);
    }

    public void setLockStateListener(LockView.LockStateListener lockStateListener) {
        mLockView.setLockStateListener(lockStateListener);
    }

    public void setSliderDragListener(ToggleSlider.SliderDragListener dragListener) {
        mLockView.setSliderDragListener(dragListener);
    }

    @Override
    public boolean shouldHideSeparator() {
        return true;
    }

}
