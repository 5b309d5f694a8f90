/*
 * Adds nothing to SettingsFragment; water heater settings use its behavior unchanged.
 */
package com.ralrevik.android.wink.core.devices.waterheater.settings;

import com.ralrevik.android.wink.core.settings.SettingsFragment;

public class WaterHeaterSettingsFragment extends SettingsFragment {
}
