/*
 * Shows a fan inside a FanControlView and mirrors changes in that control into this row's desired
 * state. createView registers this item as the control's state listener and hides its light
 * section. configure passes the server state and fan to the control, and onStateChanged copies
 * "powered" and, only when powered, "mode" out of the fan's desired state, then calls
 * onDesiredStateChange.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.fan.Fan;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.ui.FanControlView;

public class FanListViewItem extends BaseStateListViewItem
        implements CacheableApiElement.UpdateStateListener {

    public FanControlView mFanControl;

    public FanListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FanListViewItem(Context context) {
        super(context);
    }

    @Override
    public void configure(ObjectWithState effectObject, ObjectState stateFromServer) {
        super.configure(effectObject, stateFromServer);
        // The server state is also set as the fan object's own desired state before the control is
        // configured with that fan.
        effectObject.setDesiredState(stateFromServer);
        // Reads stateFromServer without a null check, and a missing "powered" value becomes false
        // in the desired state.
        if (stateFromServer.getBooleanValueAllowNull("powered") == null) {
            mDesiredState.setValue("powered", Boolean.FALSE);
        }
        mFanControl.configure((Fan) effectObject);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fan_listview_item;
    }

    @Override
    public int getStateLayoutRes() {
        return R.id.state_layout;
    }

    @Override
    public void createView() {
        super.createView();
        mFanControl = (FanControlView) findViewById(R.id.fan_view);
        // Registering this item means control changes come back through onStateChanged.
        mFanControl.setStateListener(this);
        mFanControl.shouldShowLight(false);
    }

    @Override
    public void onStateChanged(CacheableApiElement effectObject) {
        ObjectWithState fan = (Fan) effectObject;
        // Values are read from the fan's desired state, which the control updates, not from this
        // item's mDesiredState.
        boolean powered = fan.getDesiredState().getBooleanValue("powered");
        mDesiredState.setValue("powered", powered);

        // Mode is copied only while powered; when off, whatever mode is already in the desired
        // state stays there.
        if (powered) {
            mDesiredState.setValue("mode",
                    fan.getDesiredState().getStringValue("mode"));
        }

        onDesiredStateChange();
    }
}
