/*
 * Maps the boolean "capturing_video" state to an on/off row with awake and sleeping camera icons;
 * configure shows the server value when one is given, and the toggle writes its new value back
 * into the desired state before calling onDesiredStateChange.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;

public class CameraListViewItem extends BaseBinaryStateListViewItem {

    public CameraListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraListViewItem(Context context) {
        super(context);
    }

    @Override
    public int getObjectType() {
        return R.string.camera;
    }

    @Override
    public int activeIcon() {
        // The active icon pairs with the "on" text and the sleep icon with "off".
        return R.drawable.ic_device_camera_fill;
    }

    @Override
    public int inactiveIcon() {
        return R.drawable.ic_device_camera_sleep_fill;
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
        // A null server state leaves the toggle as the base configure set it.
        if (stateFromServer != null) {
            setActive(stateFromServer.getBooleanValue("capturing_video"));
        }

        setTitle(effectObject.getName());
    }

    @Override
    public void onToggleChanged(boolean checked) {
        // The key matches the one read in configure, so a server refresh shows the value sent
        // here.
        mDesiredState.setValue("capturing_video", checked);
        onDesiredStateChange();
    }
}
