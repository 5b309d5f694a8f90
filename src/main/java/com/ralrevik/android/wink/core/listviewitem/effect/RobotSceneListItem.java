/*
 * Scene-editor row that enables or disables a robot through its "enabled" value. configure titles
 * the row with the object's name and, when a desired state is given, sets the toggle from
 * "enabled". Toggling writes the value into mDesiredState and calls onDesiredStateChange. When
 * active the row shows enable with the on icon; when inactive, disable with the off icon.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;

public class RobotSceneListItem extends BaseBinaryStateListViewItem {
    public RobotSceneListItem(Context context) {
        super(context);
    }

    public RobotSceneListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void configure(ObjectWithState object, ObjectState desiredState) {
        super.configure(object, desiredState);

        // With no desired state, the toggle's active flag isn't set here.
        if (desiredState != null) {
            setActive(desiredState.getBooleanValue("enabled"));
        }
        setTitle(object.getName());
    }

    @Override
    public void onToggleChanged(boolean isChecked) {
        mDesiredState.setValue("enabled", isChecked);
        onDesiredStateChange();
    }

    @Override
    public int getObjectType() {
        return R.string.robot;
    }

    @Override
    public int inactiveState() {
        return R.string.disable;
    }

    @Override
    public int activeState() {
        return R.string.enable;
    }

    @Override
    public int inactiveIcon() {
        return R.drawable.ic_robot_off;
    }

    @Override
    public int activeIcon() {
        return R.drawable.ic_robot_on;
    }
}
