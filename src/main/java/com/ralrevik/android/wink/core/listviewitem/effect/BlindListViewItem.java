/*
 * Shows blinds as an on/off row: "down" with the closed icon when the server position is exactly
 * 0.0, otherwise "up" with the open icon, and a toggle writes 0.0 or 1.0 to "position" before
 * calling onDesiredStateChange.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;

public class BlindListViewItem extends BaseBinaryStateListViewItem {

    public BlindListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlindListViewItem(Context context) {
        super(context);
    }

    /**
     * Fully qualified class name, usable as a key for this item type.
     */
    public static final String TYPE = BlindListViewItem.class.getName();

    @Override
    public int getObjectType() {
        return R.string.blinds;
    }

    @Override
    public int activeIcon() {
        return R.drawable.ic_blinds_closed;
    }

    @Override
    public int inactiveIcon() {
        return R.drawable.ic_blinds_open;
    }

    @Override
    public int activeState() {
        return R.string.down;
    }

    @Override
    public int inactiveState() {
        return R.string.up;
    }

    @Override
    public void configure(final ObjectWithState blinds, ObjectState stateFromServer) {
        super.configure(blinds, stateFromServer);
        setTitle(blinds.getName());
        if (stateFromServer != null) {
            // Only an exact 0.0 counts as active, so a part-way value such as 0.4 shows as up.
            setActive(stateFromServer.getDoubleValue("position") == 0.0);
        }
    }

    @Override
    public void onToggleChanged(boolean toggled) {
        // Toggled on maps to 0.0 and off to 1.0, the reverse of a plain true-to-1 mapping,
        // matching the check in configure.
        mDesiredState.setValue("position", toggled ? 0.0 : 1.0);
        onDesiredStateChange();
    }
}
