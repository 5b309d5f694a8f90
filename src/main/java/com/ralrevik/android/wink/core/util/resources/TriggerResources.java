/*
 * Maps a zero-based button index to a drawable resource id for remote and relay buttons. Each
 * method returns 0 for an index outside its range, so callers get no icon rather than an error.
 */
package com.ralrevik.android.wink.core.util.resources;

import com.ralrevik.android.wink.core.R;

public class TriggerResources {
    /**
     * Indexes 0 to 3 map to the icons numbered 1 to 4.
     */
    public static int getLargeRemoteIconRes(int number) {
        switch (number) {
            case 0:
                return R.drawable.ic_device_lutron_remote_button_1;
            case 1:
                return R.drawable.ic_device_lutron_remote_button_2;
            case 2:
                return R.drawable.ic_device_lutron_remote_button_3;
            case 3:
                return R.drawable.ic_device_lutron_remote_button_4;
        }
        return 0;
    }

    /**
     * isEnabled picks the on or off set; indexes 0 to 3 map to the icons numbered 1 to 4.
     */
    public static int getMedRemoteIconRes(int number, boolean isEnabled) {
        if (isEnabled) {
            if (number == 0) {
                return R.drawable.ic_button_lutron_shortcut_1_on;
            } else if (number == 1) {
                return R.drawable.ic_button_lutron_shortcut_2_on;
            } else if (number == 2) {
                return R.drawable.ic_button_lutron_shortcut_3_on;
            } else if (number == 3) {
                return R.drawable.ic_button_lutron_shortcut_4_on;
            }
        } else {
            if (number == 0) {
                return R.drawable.ic_button_lutron_shortcut_1_off;
            } else if (number == 1) {
                return R.drawable.ic_button_lutron_shortcut_2_off;
            } else if (number == 2) {
                return R.drawable.ic_button_lutron_shortcut_3_off;
            } else if (number == 3) {
                return R.drawable.ic_button_lutron_shortcut_4_off;
            }
        }
        return 0;
    }

    /**
     * Only two buttons exist: index 0 is the top button and 1 the bottom, with isOn choosing the
     * on or off icon.
     */
    public static int getSmallRelayIconRes(int number, boolean isOn) {
        if (isOn) {
            switch (number) {
                case 0:
                    return R.drawable.ic_button_relay_top_smart_button;
                case 1:
                    return R.drawable.ic_button_relay_bottom_smart_button;
            }
        } else {
            switch (number) {
                case 0:
                    return R.drawable.ic_button_relay_top_smart_button_off;
                case 1:
                    return R.drawable.ic_button_relay_bottom_smart_button_off;
            }
        }
        return 0;
    }

    /**
     * Same index and enabled scheme as getMedRemoteIconRes, using the trigger icon set.
     */
    public static int getSmallRemoteIconRes(int number, boolean isEnabled) {
        if (isEnabled) {
            if (number == 0) {
                return R.drawable.ic_button_lutron_remote_shortcut_trigger_1_on;
            } else if (number == 1) {
                return R.drawable.ic_button_lutron_remote_shortcut_trigger_2_on;
            } else if (number == 2) {
                return R.drawable.ic_button_lutron_remote_shortcut_trigger_3_on;
            } else if (number == 3) {
                return R.drawable.ic_button_lutron_remote_shortcut_trigger_4_on;
            }
        } else {
            if (number == 0) {
                return R.drawable.ic_button_lutron_remote_shortcut_trigger_1_off;
            } else if (number == 1) {
                return R.drawable.ic_button_lutron_remote_shortcut_trigger_2_off;
            } else if (number == 2) {
                return R.drawable.ic_button_lutron_remote_shortcut_trigger_3_off;
            } else if (number == 3) {
                return R.drawable.ic_button_lutron_remote_shortcut_trigger_4_off;
            }
        }
        return 0;
    }

}
