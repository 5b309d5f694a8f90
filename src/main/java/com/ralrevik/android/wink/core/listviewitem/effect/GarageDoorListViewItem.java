/*
 * Shows a garage door as a single-state toggle row whose icon and label stay fixed on the active
 * pair, while the toggle writes the door position into the desired state. Active maps to position
 * 0 and the close label, and inactive maps to position 1.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarageDoorListViewItem extends BaseBinaryStateListViewItem {
    public static final Logger log = LoggerFactory.getLogger(GarageDoorListViewItem.class);

    public GarageDoorListViewItem(Context context) {
        super(context);
    }

    public GarageDoorListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onToggleChanged(boolean b) {
        // Toggling on sets position 0 and toggling off sets position 1, the reverse of what
        // configure reads below, where the row is active only when position is exactly 0.
        mDesiredState.setValue("position", b ? 0d : 1d);
        log.debug("active = " + b);
        onDesiredStateChange();
    }

    @Override
    public boolean isSingleState() {
        return true;
    }

    @Override
    public int activeIcon() {
        return R.drawable.ic_garage_1;
    }

    @Override
    public int inactiveIcon() {
        return R.drawable.ic_garage_5;
    }

    @Override
    public int activeState() {
        return R.string.close;
    }

    @Override
    public int inactiveState() {
        return R.string.open;
    }

    /**
     * Always the active icon, whatever the toggle shows.
     */
    @Override
    public int getIconState() {
        return activeIcon();
    }

    @Override
    public int getTextState() {
        return activeState();
    }

    @Override
    public int getObjectType() {
        return R.string.garage_door;
    }

    @Override
    public void configure(ObjectWithState entity, ObjectState state) {
        super.configure(entity, state);
        // Reads the position from the desired state after the base configure has run.
        setActive(0d == mDesiredState.getDoubleValue("position"));
        setTitle(entity.getName());
    }

}
