/*
 * Sets up the core application for this app. At startup it registers API credentials, and it
 * answers the core's lookups that turn a device type string into the fragment class for that
 * type's activity feed, settings, onboarding dialog or schedule. Each lookup builds its own
 * HashMap on its first call, stores it in a public field and reuses it after that, so later calls
 * only do a get. Keys match exactly and case-sensitively, and a type can appear in some maps and
 * not in others. Only the settings lookup has a default class; the other three return null for an
 * unmapped type.
 */
package com.norrefen;

import androidx.fragment.app.DialogFragment;

import com.ralrevik.android.wink.api.AppCredentials;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.core.ActivityElementFragment;
import com.ralrevik.android.wink.core.BaseScheduleFragment;
import com.ralrevik.android.wink.core.NavTypeActivityElementFragment;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.ac.AcScheduleFragment;
import com.ralrevik.android.wink.core.devices.ac.settings.AcSettingsFragment;
import com.ralrevik.android.wink.core.devices.blind.BlindScheduleFragment;
import com.ralrevik.android.wink.core.devices.blind.settings.BlindSettingsFragment;
import com.ralrevik.android.wink.core.devices.bridge.settings.BridgeSettingsFragment;
import com.ralrevik.android.wink.core.devices.camera.CameraActivityElementFragment;
import com.ralrevik.android.wink.core.devices.camera.CameraScheduleFragment;
import com.ralrevik.android.wink.core.devices.canary.CanaryScheduleFragment;
import com.ralrevik.android.wink.core.devices.canary.settings.CanarySettingsFragment;
import com.ralrevik.android.wink.core.devices.doorbell.settings.DoorbellSettingsFragment;
import com.ralrevik.android.wink.core.devices.eggminder.settings.EggMinderSettingsFragment;
import com.ralrevik.android.wink.core.devices.energymonitor.EnergyMonitorActivityFragment;
import com.ralrevik.android.wink.core.devices.energymonitor.EnergyMonitorSettingsFragment;
import com.ralrevik.android.wink.core.devices.fan.FanScheduleFragment;
import com.ralrevik.android.wink.core.devices.fan.settings.FanSettingsFragment;
import com.ralrevik.android.wink.core.devices.fridge.FridgeScheduleFragment;
import com.ralrevik.android.wink.core.devices.fridge.activity.FridgeActivityElementFragment;
import com.ralrevik.android.wink.core.devices.fridge.settings.FridgeSettingsFragment;
import com.ralrevik.android.wink.core.devices.garagedoor.settings.GarageDoorSettingsFragment;
import com.ralrevik.android.wink.core.devices.hub.settings.HubSettingsFragment;
import com.ralrevik.android.wink.core.devices.light.LightScheduleFragment;
import com.ralrevik.android.wink.core.devices.light.settings.LightSettingsFragment;
import com.ralrevik.android.wink.core.devices.lock.settings.LockSettingsFragment;
import com.ralrevik.android.wink.core.devices.nimbus.settings.NimbusSettingsFragment;
import com.ralrevik.android.wink.core.devices.pivotpower.PivotPowerScheduleFragment;
import com.ralrevik.android.wink.core.devices.pivotpower.settings.PivotPowerSettingsFragment;
import com.ralrevik.android.wink.core.devices.porkfolio.settings.PorkfolioSettingsFragment;
import com.ralrevik.android.wink.core.devices.propane.settings.PropaneSettingsFragment;
import com.ralrevik.android.wink.core.devices.relay.settings.RelaySettingsFragment;
import com.ralrevik.android.wink.core.devices.remote.settings.RemoteSettingsFragment;
import com.ralrevik.android.wink.core.devices.sensor.settings.SensorSettingsFragment;
import com.ralrevik.android.wink.core.devices.siren.SirenScheduleFragment;
import com.ralrevik.android.wink.core.devices.siren.settings.SirenSettingsFragment;
import com.ralrevik.android.wink.core.devices.smokealarm.settings.SmokeAlarmSettingsFragment;
import com.ralrevik.android.wink.core.devices.sprinkler.settings.SprinklerSettingsFragment;
import com.ralrevik.android.wink.core.devices.tapt.settings.TaptSettingsFragment;
import com.ralrevik.android.wink.core.devices.thermostat.ThermostatScheduleFragment;
import com.ralrevik.android.wink.core.devices.thermostat.settings.ThermostatSettingsFragment;
import com.ralrevik.android.wink.core.devices.valve.ValveScheduleFragment;
import com.ralrevik.android.wink.core.devices.valve.ValveSettingsFragment;
import com.ralrevik.android.wink.core.devices.waterheater.WaterHeaterScheduleFragment;
import com.ralrevik.android.wink.core.devices.waterheater.settings.WaterHeaterSettingsFragment;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.norrefen.common.DeviceType;
import com.norrefen.onboarding.AcOnboardingFragment;
import com.norrefen.onboarding.BlindOnboardingFragment;
import com.norrefen.onboarding.CameraOnboardingFragment;
import com.norrefen.onboarding.DoorbellOnboardingFragment;
import com.norrefen.onboarding.EggMinderOnboardingFragment;
import com.norrefen.onboarding.FridgeOnboardingFragment;
import com.norrefen.onboarding.GarageDoorOnboardingFragment;
import com.norrefen.onboarding.HubOnboardingFragment;
import com.norrefen.onboarding.LightsOnboardingFragment;
import com.norrefen.onboarding.LockOnboardingFragment;
import com.norrefen.onboarding.LookoutOnboardingFragment;
import com.norrefen.onboarding.NimbusOnboardingFragment;
import com.norrefen.onboarding.PivotPowerOnboardingFragment;
import com.norrefen.onboarding.PorkfolioOnboardingFragment;
import com.norrefen.onboarding.PropaneOnboardingFragment;
import com.norrefen.onboarding.RelayOnboardingFragment;
import com.norrefen.onboarding.RemoteOnboardingFragment;
import com.norrefen.onboarding.SensorOnboardingFragment;
import com.norrefen.onboarding.SirenOnboardingFragment;
import com.norrefen.onboarding.SmokeAlarmOnboardingFragment;
import com.norrefen.onboarding.TaptOnboardingFragment;
import com.norrefen.onboarding.ThermostatOnboardingFragment;
import com.norrefen.onboarding.ValveOnboardingFragment;
import com.norrefen.onboarding.WaterHeaterOnboardingFragment;
import com.norrefen.onboarding.WhatsNewOnboardingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WinkApplication extends WinkCoreApplication {



    /**
     * Two credential pairs, one for staging and one for production. getClientId and
     * getClientSecret each choose between them on every call from WinkAPI.isStaging(), so the id
     * and the secret come from the same pair only while that flag stays the same between the two
     * calls.
     */
    public final String STAGING_CLIENT_ID = "YOUR_CLIENT_ID";
    public final String STAGING_CLIENT_SECRET = "YOUR_STAGING_CLIENT_SECRET";
    public final String PRODUCTION_CLIENT_ID = "YOUR_CLIENT_ID";
    public final String PRODUCTION_CLIENT_SECRET = "YOUR_PRODUCTION_CLIENT_SECRET";


    /**
     * Cache for getActivityElementFragmentClass, keyed by device type string. It stays null until
     * that method first runs. Because the field is public, a map assigned from outside before that
     * first call is used as it is, and the built-in entries are never added to it.
     */
    public HashMap<String, Class<? extends ActivityElementFragment>> mActivityElementFragmentMap;
    /**
     * Cache for getSettingsFragment. It is null until the first call and is filled once; missing
     * keys are handled by a fallback there, not by entries here.
     */
    public HashMap<String, Class<? extends SettingsFragment>> mSettingsFragmentMap;
    /**
     * Cache for getOnboardingDialogClass. Its values only need to be DialogFragment subclasses, so
     * onboarding classes share no base type with the other maps.
     */
    public HashMap<String, Class<? extends DialogFragment>> mOnboardingDialogClassMap;
    /**
     * Cache for getScheduleFragmentClass. It holds the fewest types of the four maps, so a null
     * result is common for device types that appear elsewhere.
     */
    public HashMap<String, Class<? extends BaseScheduleFragment>> mScheduleFragmentMap;



    /**
     * Runs the base application's onCreate first, then builds credentials from the pair that
     * WinkAPI.isStaging() selects at that moment.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The AppCredentials instance is not kept, so any effect of this line comes from its
        // constructor.
        new AppCredentials(getClientId(), getClientSecret());
    }

    /**
     * Returns the activity-feed fragment class for a device type, or null when the type has no
     * entry, so callers must handle null. Most types share the plain ActivityElementFragment.
     * refrigerator, camera and energy_monitor get their own subclasses, and canary, light_bulb and
     * shutoff_value use NavTypeActivityElementFragment. For example, "binary_switch" has settings
     * and schedule entries but none here, so this returns null for it.
     */
    @Override
    public Class<? extends ActivityElementFragment> getActivityElementFragmentClass(String instanceClass) {
        // The map is built only on the first call; every later call goes straight to the lookup.
        if (mActivityElementFragmentMap == null) {
            mActivityElementFragmentMap = new HashMap<String, Class<? extends ActivityElementFragment>>();
            mActivityElementFragmentMap.put("refrigerator", FridgeActivityElementFragment.class);
            mActivityElementFragmentMap.put("camera", CameraActivityElementFragment.class);
            mActivityElementFragmentMap.put("canary", NavTypeActivityElementFragment.class);
            mActivityElementFragmentMap.put("air_conditioner", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("shade", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("garage_door", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("light_bulb", NavTypeActivityElementFragment.class);
            mActivityElementFragmentMap.put("lock", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("powerstrip", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("smoke_detector", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("sensor_pod", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("sprinkler", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("thermostat", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("water_heater", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("siren", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("door_bell", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("shutoff_value", NavTypeActivityElementFragment.class);
            mActivityElementFragmentMap.put("fan", ActivityElementFragment.class);
            mActivityElementFragmentMap.put("energy_monitor", EnergyMonitorActivityFragment.class);
            mActivityElementFragmentMap.put("premium_service", ActivityElementFragment.class);
        }
        // HashMap.get returns null for a missing key; this method does not replace that null with
        // a default.
        return mActivityElementFragmentMap.get(instanceClass);
    }

    /**
     * Returns the settings fragment class for a device type and never returns null: a type without
     * an entry gets the base SettingsFragment. Several types share one class. binary_switch and
     * light_bulb both map to LightSettingsFragment, and sensor_pod, quirky_ge_spotter and
     * quirky_ge_spotter_v2 all map to SensorSettingsFragment.
     */
    @Override
    public Class<? extends SettingsFragment> getSettingsFragment(String type) {
        if (mSettingsFragmentMap == null) {
            mSettingsFragmentMap = new HashMap<String, Class<? extends SettingsFragment>>();
            mSettingsFragmentMap.put("air_conditioner", AcSettingsFragment.class);
            mSettingsFragmentMap.put("bridge", BridgeSettingsFragment.class);
            mSettingsFragmentMap.put("binary_switch", LightSettingsFragment.class);
            mSettingsFragmentMap.put("cloud_clock", NimbusSettingsFragment.class);
            mSettingsFragmentMap.put("door_bell", DoorbellSettingsFragment.class);
            mSettingsFragmentMap.put("eggtray", EggMinderSettingsFragment.class);
            mSettingsFragmentMap.put("garage_door", GarageDoorSettingsFragment.class);
            mSettingsFragmentMap.put("light_bulb", LightSettingsFragment.class);
            mSettingsFragmentMap.put("piggy_bank", PorkfolioSettingsFragment.class);
            mSettingsFragmentMap.put("propane_tank", PropaneSettingsFragment.class);
            mSettingsFragmentMap.put("sensor_pod", SensorSettingsFragment.class);
            mSettingsFragmentMap.put("quirky_ge_spotter", SensorSettingsFragment.class);
            mSettingsFragmentMap.put("quirky_ge_spotter_v2", SensorSettingsFragment.class);
            mSettingsFragmentMap.put("sprinkler", SprinklerSettingsFragment.class);
            mSettingsFragmentMap.put("hub", HubSettingsFragment.class);
            mSettingsFragmentMap.put("water_heater", WaterHeaterSettingsFragment.class);
            mSettingsFragmentMap.put("refrigerator", FridgeSettingsFragment.class);
            mSettingsFragmentMap.put("thermostat", ThermostatSettingsFragment.class);
            // The key is capitalised and lookups are case-sensitive, so only the exact string
            // "Relay" matches. "relay" finds no entry and falls back to SettingsFragment.
            mSettingsFragmentMap.put("Relay", RelaySettingsFragment.class);
            mSettingsFragmentMap.put("powerstrip", PivotPowerSettingsFragment.class);
            mSettingsFragmentMap.put("shade", BlindSettingsFragment.class);
            mSettingsFragmentMap.put("lock", LockSettingsFragment.class);
            mSettingsFragmentMap.put("smoke_detector", SmokeAlarmSettingsFragment.class);
            mSettingsFragmentMap.put("gang", TaptSettingsFragment.class);
            mSettingsFragmentMap.put("siren", SirenSettingsFragment.class);
            mSettingsFragmentMap.put("fan", FanSettingsFragment.class);
            mSettingsFragmentMap.put("remote", RemoteSettingsFragment.class);
            mSettingsFragmentMap.put("canary", CanarySettingsFragment.class);
            mSettingsFragmentMap.put("shutoff_value", ValveSettingsFragment.class);
            mSettingsFragmentMap.put("flex_living_gateway", EnergyMonitorSettingsFragment.class);
        }
        // A type that is not mapped, such as "camera", which has no entry here, falls back to the
        // base class. The caller therefore always gets a class it can instantiate.
        Class<? extends SettingsFragment> clazz = mSettingsFragmentMap.get(type);
        if (clazz == null) {
            clazz = SettingsFragment.class;
        }
        return clazz;
    }

    /**
     * Returns the onboarding dialog class for a device type, or null when the type has none. "fan"
     * and "canary" are examples: they appear in other maps but not in this one. "Relay" keeps its
     * capital letter here, as in the settings map.
     */
    @Override
    public Class<? extends DialogFragment> getOnboardingDialogClass(String type) {
        if (mOnboardingDialogClassMap == null) {
            mOnboardingDialogClassMap = new HashMap<String, Class<? extends DialogFragment>>();
            mOnboardingDialogClassMap.put("air_conditioner", AcOnboardingFragment.class);
            mOnboardingDialogClassMap.put("door_bell", DoorbellOnboardingFragment.class);
            mOnboardingDialogClassMap.put("eggtray", EggMinderOnboardingFragment.class);
            mOnboardingDialogClassMap.put("light_bulb", LightsOnboardingFragment.class);
            mOnboardingDialogClassMap.put("lock", LockOnboardingFragment.class);
            mOnboardingDialogClassMap.put("cloud_clock", NimbusOnboardingFragment.class);
            mOnboardingDialogClassMap.put("powerstrip", PivotPowerOnboardingFragment.class);
            mOnboardingDialogClassMap.put("propane_tank", PropaneOnboardingFragment.class);
            mOnboardingDialogClassMap.put("sensor_pod", SensorOnboardingFragment.class);
            mOnboardingDialogClassMap.put("gang", TaptOnboardingFragment.class);
            mOnboardingDialogClassMap.put("camera", CameraOnboardingFragment.class);
            mOnboardingDialogClassMap.put("garage_door", GarageDoorOnboardingFragment.class);
            mOnboardingDialogClassMap.put("shade", BlindOnboardingFragment.class);
            mOnboardingDialogClassMap.put("hub", HubOnboardingFragment.class);
            // Both "hub" and "wink_hub2" open HubOnboardingFragment, so the two hub types share
            // one onboarding flow.
            mOnboardingDialogClassMap.put("wink_hub2", HubOnboardingFragment.class);
            mOnboardingDialogClassMap.put("refrigerator", FridgeOnboardingFragment.class);
            mOnboardingDialogClassMap.put("piggy_bank", PorkfolioOnboardingFragment.class);
            mOnboardingDialogClassMap.put("remote", RemoteOnboardingFragment.class);
            mOnboardingDialogClassMap.put("Relay", RelayOnboardingFragment.class);
            mOnboardingDialogClassMap.put("siren", SirenOnboardingFragment.class);
            mOnboardingDialogClassMap.put("smoke_detector", SmokeAlarmOnboardingFragment.class);
            mOnboardingDialogClassMap.put("thermostat", ThermostatOnboardingFragment.class);
            mOnboardingDialogClassMap.put("water_heater", WaterHeaterOnboardingFragment.class);
            mOnboardingDialogClassMap.put("shutoff_value", ValveOnboardingFragment.class);
            // "premium_service" has an onboarding dialog and an activity-feed entry, but no
            // settings or schedule entry.
            mOnboardingDialogClassMap.put("premium_service", LookoutOnboardingFragment.class);
        }
        return mOnboardingDialogClassMap.get(type);
    }

    /**
     * Always returns the same what's-new onboarding class. Unlike the per-type lookups, it takes
     * no type and keeps no cache.
     */
    @Override
    public Class<? extends BaseWhatsNewFragment> getWhatsNewOnboardingClass() {
        return WhatsNewOnboardingFragment.class;
    }

    /**
     * Returns the schedule fragment class for a device type, or null when the type has no schedule
     * screen, for example "lock" or "door_bell". light_bulb and binary_switch both map to
     * LightScheduleFragment, matching their shared settings class.
     */
    @Override
    public Class<? extends BaseScheduleFragment> getScheduleFragmentClass(String type) {
        if (mScheduleFragmentMap == null) {
            mScheduleFragmentMap = new HashMap<String, Class<? extends BaseScheduleFragment>>();
            mScheduleFragmentMap.put("air_conditioner", AcScheduleFragment.class);
            mScheduleFragmentMap.put("refrigerator", FridgeScheduleFragment.class);
            mScheduleFragmentMap.put("light_bulb", LightScheduleFragment.class);
            mScheduleFragmentMap.put("binary_switch", LightScheduleFragment.class);
            mScheduleFragmentMap.put("water_heater", WaterHeaterScheduleFragment.class);
            mScheduleFragmentMap.put("shade", BlindScheduleFragment.class);
            mScheduleFragmentMap.put("thermostat", ThermostatScheduleFragment.class);
            mScheduleFragmentMap.put("camera", CameraScheduleFragment.class);
            mScheduleFragmentMap.put("powerstrip", PivotPowerScheduleFragment.class);
            mScheduleFragmentMap.put("canary", CanaryScheduleFragment.class);
            mScheduleFragmentMap.put("shutoff_value", ValveScheduleFragment.class);
            mScheduleFragmentMap.put("fan", FanScheduleFragment.class);
            mScheduleFragmentMap.put("siren", SirenScheduleFragment.class);


        }
        return mScheduleFragmentMap.get(type);
    }

    /**
     * The navigation types come straight from DeviceType.getTypes(); no copy is made here.
     */
    @Override
    public List<String> getNavigationTypes() {
        return DeviceType.getTypes();
    }

    /**
     * There are no demo types. A new empty ArrayList is built on each call, so a caller that adds
     * to it changes only its own list.
     */
    @Override
    public List<String> getDemoTypes() {
        return new ArrayList<String>();
    }

    /**
     * Reads WinkAPI.isStaging() again on every call instead of caching, so the result follows the
     * flag's current value.
     */
    public final String getClientId() {
        return WinkAPI.isStaging() ? STAGING_CLIENT_ID : PRODUCTION_CLIENT_ID;
    }

    /**
     * Makes the same staging check as getClientId, but separately, so the secret is chosen on its
     * own each time this is called.
     */
    public final String getClientSecret() {
        return WinkAPI.isStaging() ? STAGING_CLIENT_SECRET : PRODUCTION_CLIENT_SECRET;
    }
}
