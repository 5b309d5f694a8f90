/*
 * Shows a switch as an on/off row. configure sets the active look from the display state's powered
 * value and the title from the device's display name, and toggling writes powered into the desired
 * state.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;

public class BinarySwitchListViewItem extends BaseBinaryStateListViewItem {

    public BinarySwitchListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BinarySwitchListViewItem(Context context) {
        super(context);
    }

    public void configure(ObjectWithState winkDevice, ObjectState displayState) {
        super.configure(winkDevice, displayState);

        // A null display state leaves the active look untouched here, but the title is still set.
        if (displayState != null) {
            setActive(displayState.getBooleanValue("powered"));
        }

        // Header
        setTitle(winkDevice.getDisplayName(getContext()));
    }

    @Override
    public int getObjectType() {
        return R.string.switches;
    }

    @Override
    public int activeIcon() {
        return R.drawable.ic_sun_on;
    }

    @Override
    public int inactiveIcon() {
        return R.drawable.ic_circle_off;
    }

    @Override
    public int activeState() {
        return R.string.on;
    }

    @Override
    public int inactiveState() {
        return R.string.off;
    }

    /**
     * The new value goes into mDesiredState before onDesiredStateChange, so the notification sees
     * it.
     */
    @Override
    public void onToggleChanged(boolean isOn) {
        mDesiredState.setValue("powered", isOn);
        onDesiredStateChange();
    }
}
