/*
 * Maps the boolean "sleep_mode" state to an on/off row: configure reads it from the server state
 * when present, and flipping the toggle writes the new value into the desired state and calls
 * onDesiredStateChange.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;

public class BridgeListViewItem extends BaseBinaryStateListViewItem {

    public BridgeListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeListViewItem(Context context) {
        super(context);
    }

    @Override
    public int getObjectType() {
        return R.string.sleep_mode;
    }

    @Override
    public int activeIcon() {
        // Active and inactive return the same drawable, so only the state text tells on from off.
        return R.drawable.ic_device_translator_stroke;
    }

    @Override
    public int inactiveIcon() {
        return R.drawable.ic_device_translator_stroke;
    }

    @Override
    public int activeState() {
        return R.string.on;
    }

    @Override
    public int inactiveState() {
        return R.string.off;
    }

    @Override
    public void configure(ObjectWithState effectObject, ObjectState stateFromServer) {
        super.configure(effectObject, stateFromServer);
        // With no server state the toggle keeps whatever state the base configure left.
        if (stateFromServer != null) {
            setActive(stateFromServer.getBooleanValue("sleep_mode"));
        }

        // The title is set after the toggle state and does not depend on it.
        setTitle(effectObject.getName());
    }

    @Override
    public void onToggleChanged(boolean checked) {
        // The same key read in configure is written here, so the row and the desired state stay in
        // step.
        mDesiredState.setValue("sleep_mode", checked);
        onDesiredStateChange();
    }
}
