/*
 * Builds a robot's summary line: either its enabled device types joined into a readable list, or
 * the disabled label.
 */
package com.ralrevik.android.wink.core.util.resources;

import android.content.Context;

import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.List;

public class RobotUtil {

    public static String getAutomationDescription(Context context, Robot robot) {
        String detailText = "";
        if (robot.getDisplayBooleanValue("enabled")) {
            List<String> deviceTypes = robot.getDeviceTypes();
            // Each type with a plural resource is appended. The second-to-last index gets " & "
            // and earlier ones ", ", so three types read "Lights, Locks & Shades". An empty list
            // formats with empty text.
            for (int i = 0; i < deviceTypes.size(); i++ ) {
                int deviceRes = ObjectUtil.getPluralRes(deviceTypes.get(i));
                if (deviceRes != 0) {
                    detailText += context.getString(deviceRes);
                    if (i == deviceTypes.size() - 2) {
                        detailText += " & ";
                    } else if (i < deviceTypes.size() - 2) {
                        detailText += ", ";
                    }
                }
            }
            detailText = String.format(context.getString(R.string.automating_devices_format), detailText);
        } else {
            detailText = context.getString(R.string.disabled);
        }
        return detailText;
    }
}
