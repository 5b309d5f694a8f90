/*
 * Returns the alarm's own isNest flag, answering false instead of throwing when the alarm is null.
 */
package com.ralrevik.android.wink.core.util;

import com.ralrevik.android.wink.api.smokealarm.SmokeAlarm;

public class SmokeAlarmUtil {
    public static boolean isNest(SmokeAlarm smokeAlarm) {
        boolean isNest = false;
        if (smokeAlarm != null) {
            isNest = smokeAlarm.isNest();
        }
        return isNest;
    }
}
