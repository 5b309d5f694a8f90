/*
 * Smoke alarm settings screen that adds nothing to SettingsFragment.
 */
package com.ralrevik.android.wink.core.devices.smokealarm.settings;

import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class SmokeAlarmSettingsFragment extends SettingsFragment {

}
