/*
 * Scene-editor row that toggles a lock's desired "locked" value. configure shows the object's name
 * and, when a desired state is given, sets the toggle from its "locked" field. Flipping the toggle
 * writes the new value into mDesiredState and calls onDesiredStateChange. The remaining overrides
 * supply the strings and icons: lock with the closed icon when active, unlock with the open icon
 * when inactive.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;

public class LockSceneListItem extends BaseBinaryStateListViewItem {
    public LockSceneListItem(Context context) {
        super(context);
    }

    public LockSceneListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void configure(ObjectWithState object, ObjectState desiredState) {
        super.configure(object, desiredState);

        // With no desired state, the toggle's active flag isn't set here.
        if (desiredState != null) {
            setActive(desiredState.getBooleanValue("locked"));
        }

        setTitle(object.getName());
    }

    @Override
    public int getIconState() {
        return R.drawable.ic_lock_closed;
    }

    @Override
    public void onToggleChanged(boolean isChecked) {
        mDesiredState.setValue("locked", isChecked);
        onDesiredStateChange();
    }

    @Override
    public int getTextState() {
        return R.string.locked;
    }

    @Override
    public int inactiveState() {
        return R.string.unlock;
    }

    @Override
    public int activeState() {
        return R.string.lock;
    }


    @Override
    public int getObjectType() {
        return R.string.lock;
    }

    @Override
    public boolean isSingleState() {
        return true;
    }

    @Override
    public int inactiveIcon() {
        return R.drawable.ic_lock_open;
    }

    @Override
    public int activeIcon() {
        return R.drawable.ic_lock_closed;
    }
}
