/*
 * Power strip settings screen that adds nothing to SettingsFragment.
 */
package com.ralrevik.android.wink.core.devices.pivotpower.settings;

import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class PivotPowerSettingsFragment extends SettingsFragment {

}
