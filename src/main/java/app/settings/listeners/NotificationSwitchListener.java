/*
 * Checked-change handler for a notification switch in settings. It writes the new value into the
 * robot's "enabled" state and disables the switch item while the change is saved. It then asks the
 * section to create the robot or to update it.
 */
package app.settings.listeners;

import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.settings.NotificationSection;

public final class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    public final NotificationSection section;
    public final Robot robot;
    public final SwitchListViewItem switchItem;

    public NotificationSwitchListener(
            NotificationSection section,
            Robot robot,
            SwitchListViewItem switchItem
    )
    {
        this.section = section;
        this.robot = robot;
        this.switchItem = switchItem;
    }

    @Override
    public final void onCheckedChanged(CompoundButton it, boolean value)
    {
        robot.setState("enabled", value);
        // The switch item goes on to the section call, so re-enabling it is left to that call.
        switchItem.setEnabled(false);
        // A null id marks a robot that has no id yet, so it is created. Otherwise it is updated
        // with the new value.
        if (robot.getId() == null) section.createRobot(robot, switchItem);
        else section.updateRobot(robot, value, switchItem);
    }
}
