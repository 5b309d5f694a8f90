/*
 * Shows a shutoff valve as an on/off list row. The toggle writes the boolean "opened" into the
 * desired state and reports the change, and configure mirrors the state's "opened" value onto the
 * toggle. Active means open and inactive means closed, each with its own icon and label.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;

public class ValveSwitchListViewItem extends BaseBinaryStateListViewItem {
    @Override
    public int activeIcon() {
        return R.drawable.ic_device_waterplumbng_fill;
    }

    @Override
    public int activeState() {
        return R.string.open;
    }

    @Override
    public int inactiveIcon() {
        return R.drawable.ic_device_waterplumbng_closed_fill;
    }

    @Override
    public int inactiveState() {
        return R.string.close;
    }

    @Override
    public int getObjectType() {
        return R.string.shutoff_valves;
    }

    @Override
    public void onToggleChanged(boolean isChecked) {
        // A checked toggle means open; onDesiredStateChange passes the edit on.
        mDesiredState.setValue("opened", isChecked);
        onDesiredStateChange();
    }

    @Override
    public void configure(ObjectWithState objectWithState, ObjectState state) {
        super.configure(objectWithState, state);
        // With no state, the active flag is left as it was.
        if (state != null) {
            setActive(state.getBooleanValue("opened"));
        }
        setTitle(objectWithState.getDisplayName(getContext()));
    }

    public ValveSwitchListViewItem(Context context) {
        super(context);
    }

    public ValveSwitchListViewItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
