/*
 * Scene-editor row for an outlet's "powered" value, with on/off labels and the plug icon for both
 * states. configure sets the toggle from the desired state and builds the title. Flipping the
 * toggle writes "powered" into mDesiredState and calls onDesiredStateChange.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.pivotpower.Outlet;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;

public class OutletListViewItem extends BaseBinaryStateListViewItem {
    public OutletListViewItem(Context context) {
        super(context);
    }

    public OutletListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void configure(ObjectWithState object, ObjectState desiredState) {
        super.configure(object, desiredState);

        if (desiredState != null) {
            setActive(desiredState.getBooleanValue("powered"));
        }

        final String name = object.getName();

        // An outlet on a power strip is titled with the strip name, a dash and the outlet name,
        // such as "Desk - Outlet 1"; an Outlet with no strip gets no title here, and any other
        // object uses its own name.
        if (object instanceof Outlet) {
            CacheableApiElement powerStrip = ((Outlet) mEffectObject).getPowerStrip();
            if (powerStrip != null) {
                setTitle(powerStrip.getName() + " - " + mEffectObject.getName());
            }
        } else {
            setTitle(name);
        }
    }

    @Override
    public int getObjectType() {
        return R.string.outlet;
    }

    @Override
    public void onToggleChanged(boolean isChecked) {
        mDesiredState.setValue("powered", isChecked);
        onDesiredStateChange();
    }

    @Override
    public int inactiveState() {
        return R.string.off;
    }

    @Override
    public int activeState() {
        return R.string.on;
    }

    @Override
    public int inactiveIcon() {
        return R.drawable.ic_plug;
    }

    @Override
    public int activeIcon() {
        return R.drawable.ic_plug;
    }
}
