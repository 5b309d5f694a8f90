/*
 * Turns one activity-feed element into the data a feed row shows. The constructor reads the
 * element's reading, changed object and flags, and fills the public fields once: title, actor,
 * icon, color, date and viewed flag. getActorDateSubtitle can later combine the date and actor
 * into a colored subtitle. The title comes from getActivityTitle, which checks the reading's
 * fields in a fixed order, collects one phrase per recognised field from the small string helpers,
 * and joins them after the changed object's name. Icon and color come from ordered precedence
 * checks, with separate paths for the engine-room view and for alert-category elements.
 */
package com.norrefen.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.norrefen.common.sensor.OpenedSensor;
import com.norrefen.common.sensor.PestControlSensor;
import com.norrefen.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This model class creates all the data that is needed to display an Activity Element: the activity string for
 * all the different types of activity, the icon and color, and the date and actor subtitle.
 */
public class ActivityModel {
	// Log
	public static final Logger log = LoggerFactory.getLogger(ActivityModel.class);

	/**
	 * Reference to the Activity Element.
	 */
	public ActivityElement mActivityElement;

	/**
	 * Context: used for getting strings
	 */
	public Context mContext;

	/**
	 * Used to determine whether we should use the engine room icons
	 */
	public boolean mIsEngineRoomView;

	/**
	 * Only the constructor assigns these fields. A later change to the element is not reflected
	 * until a new model is built.
	 */
	public int iconRes;
	public int colorRes;
	public String eventString;
	public String actorString;
	public String contentString;
	public Date date;
	public boolean viewed;
	public boolean isColorable;

	/**
	 * The order of these assignments matters. getIsColorable compares against the iconRes field,
	 * so it must run after iconRes is set. getActorDateSubtitle later reads the colorRes and
	 * actorString fields set here.
	 */
	public ActivityModel(Context context, ActivityElement activityElement, boolean isEngineRoomView) {
		mContext = context;
		mActivityElement = activityElement;
		mIsEngineRoomView = isEngineRoomView;
		date = mActivityElement.getCreatedDate();
		eventString = getActivityTitle();
		actorString = getActorString();
		iconRes = getIconRes();
		colorRes = getColorRes();
		viewed = getIsViewed();
		isColorable = getIsColorable();
	}

	/**
	 * Maps a mode, compared after lower-casing, to a localized label. Null or any unrecognised
	 * mode returns null, which getModeString turns into the generic 'mode changed' text. Some
	 * labels depend on the changed object type: 'auto' is labelled per device kind, and the four
	 * speed levels are wrapped in R.string.speed only for fans. Example: mode 'LOW' on a fan
	 * becomes the mode_2 label inserted into the speed format.
	 */
	public String getActivityModeString(String mode) {
		if (mode == null) {
			return null;
		}

		mode = mode.toLowerCase();
		String activityModeStr = null;

		if ("cool_only".equals(mode)) {
			activityModeStr = mContext.getString(R.string.cool);
		} else if ("auto_eco".equals(mode)
			   || "eco".equals(mode)) {
			activityModeStr = mContext.getString(R.string.eco);
		} else if ("fan_only".equals(mode)) {
			activityModeStr = mContext.getString(R.string.fan);
		} else if ("performance".equals(mode)) {
			activityModeStr = mContext.getString(R.string.performance);
		} else if ("auto".equals(mode)) {
			// The cast assumes a changed object of type 'thermostat' is a Thermostat. A null
			// object still works, because getAutoModeRes returns the plain auto label for null.
			if ("thermostat".equals(mActivityElement.getChangedObjectType())) {
				// Nest thermostats show auto as heat-cool
				Thermostat t = (Thermostat) mActivityElement.getChangedObject();
				int autoModeRes = getAutoModeRes(t);
				activityModeStr = mContext.getString(autoModeRes);
			} else if ("fan".equals(mActivityElement.getChangedObjectType())) {
				activityModeStr = mContext.getString(R.string.mode_breeze);
			} else {
				activityModeStr = mContext.getString(R.string.auto);
			}
		} else if ("heat_only".equals(mode)) {
			activityModeStr = mContext.getString(R.string.heat);
		} else if ("aux".equals(mode)) {
			activityModeStr = mContext.getString(R.string.aux);
		} else if ("siren_and_strobe".equals(mode)) {
			activityModeStr = mContext.getString(R.string.siren_and_strobe);
		} else if ("siren_only".equals(mode)) {
			activityModeStr = mContext.getString(R.string.siren_only);
		} else if ("strobe_only".equals(mode)) {
			activityModeStr = mContext.getString(R.string.strobe_only);
		} else if ("away".equals(mode)) {
			activityModeStr = mContext.getString(R.string.away);
		} else if ("home".equals(mode)) {
			activityModeStr = mContext.getString(R.string.home);
		} else if ("night".equals(mode)) {
			activityModeStr = mContext.getString(R.string.night);
		} else if ("lowest".equals(mode)) {
			// The speed levels lowest, low, medium and high map in order onto mode_1 through
			// mode_4.
			activityModeStr = mContext.getString(R.string.mode_1);
			if ("fan".equals(mActivityElement.getChangedObjectType())) {
				activityModeStr = mContext.getString(R.string.speed, activityModeStr);
			}
		} else if ("low".equals(mode)) {
			activityModeStr = mContext.getString(R.string.mode_2);
			if ("fan".equals(mActivityElement.getChangedObjectType())) {
				activityModeStr = mContext.getString(R.string.speed, activityModeStr);
			}
		} else if ("medium".equals(mode)) {
			activityModeStr = mContext.getString(R.string.mode_3);
			if ("fan".equals(mActivityElement.getChangedObjectType())) {
				activityModeStr = mContext.getString(R.string.speed, activityModeStr);
			}
		} else if ("high".equals(mode)) {
			activityModeStr = mContext.getString(R.string.mode_4);
			if ("fan".equals(mActivityElement.getChangedObjectType())) {
				activityModeStr = mContext.getString(R.string.speed, activityModeStr);
			}
		}
		return activityModeStr;
	}

	/**
	 * Static, so it can be used without a model. A null device, or one whose isNest() is false,
	 * gets the plain auto label; every other device gets the heat-cool label.
	 */
	public static int getAutoModeRes(WinkDevice winkDevice) {
		if (winkDevice != null && winkDevice.isNest()) {
			return R.string.mode_heat_cool;
		}

		return R.string.mode_auto;
	}

	/**
	 * Determines the text that goes in the activity feed description
	 *
	 * @return the string describing the activity
	 */
	public String getActivityTitle() {
		// The changed object may be null. The two key branches below then use the generic lock
		// label in place of its name.
		CacheableApiElement changedObject = mActivityElement.getChangedObject();

		// Notes, key changes, sign-ups and some alert-category elements return a fixed sentence
		// here. Everything else builds a list of state phrases further down.
		if (mActivityElement.isNote()) {
			return mActivityElement.getNote();
		} else if (mActivityElement.isKeyAdded()) {
			if (changedObject != null) {
				return mContext.getString(R.string.activity_key_added, mActivityElement.getActionObjectName(), changedObject.name);
			} else {
				return mContext.getString(R.string.activity_key_added, mActivityElement.getActionObjectName(), mContext.getString(R.string.lock));
			}
		} else if (mActivityElement.isKeyRemoved()) {
			if (changedObject != null) {
				return mContext.getString(R.string.activity_key_removed, mActivityElement.getActionObjectName(), changedObject.name);
			} else {
				return mContext.getString(R.string.activity_key_removed, mActivityElement.getActionObjectName(), mContext.getString(R.string.lock));
			}
		} else if (mActivityElement.isUserSignUp()) {
			return mContext.getString(R.string.activity_welcome_to_wink);
		} else if (mActivityElement.isLookoutAlertCategory()) {
			// For alert-category elements, an 'enabled' field gives an on/off sentence around the
			// display name, and the literal name 'lookout' (any case) is swapped for its localized
			// label. If neither 'enabled' nor 'dismissed' is present, control falls through to the
			// generic path below.
			if (mActivityElement.getReading() != null && mActivityElement.getReading().hasField("enabled")) {
				String lookoutTitle = mActivityElement.changedObjectDisplayName(mContext);
				if (lookoutTitle.equalsIgnoreCase("lookout")) {
					lookoutTitle = mContext.getString(R.string.look_out);
				}

				if (mActivityElement.getReading().getBooleanValue("enabled")) {
					return mContext.getString(R.string.x_on, lookoutTitle);
				} else {
					return mContext.getString(R.string.x_off, lookoutTitle);
				}

			} else if (mActivityElement.getReading().hasField("dismissed")) {
				return mContext.getString(R.string.dismissed_alerts);
			}
		}

		// Handle all other activity types
		ObjectState reading = mActivityElement.getReading();
		// Phrases appear in the final title in the order these checks add them. Sharing, unsharing
		// and provisioning phrases therefore come before any reading phrase.
		ArrayList<String> stateChanges = new ArrayList<>();
		if (mActivityElement.isDeviceSharing()) {
			stateChanges.add(String.format(mContext.getString(R.string.shared_with_x), mActivityElement.sharedUserName()));
		}

		if (mActivityElement.isDeviceUnsharing()) {
			stateChanges.add(String.format(mContext.getString(R.string.unshared_from_x), mActivityElement.sharedUserName()));
		}

		if (mActivityElement.isDeviceProvisioning()) {
			stateChanges.add(mContext.getString(R.string.added_to_account));
		}

		// change object display name
		String changedObjectName = mActivityElement.changedObjectDisplayName(mContext);

		// reading
		if (reading != null) {
			// A powered-off reading yields only 'turned off' from this block. Set points, modes,
			// fan, ice maker, sabbath, light, color and privacy fields are then skipped, but the
			// checks after the block still run. Example: {powered:false, set_point:20, battery at
			// the threshold} gives 'turned off' plus the battery phrase, and no set-point phrase.
			if (reading.hasField("powered") && !reading.getBooleanValue("powered")) {
				stateChanges.add(mContext.getString(R.string.activity_device_turned_off));
			} else {
				if (reading.hasField("powered")) {
					stateChanges.add(mContext.getString(R.string.activity_device_turned_on));
				}

				// Any of the five set-point fields produces one combined phrase. getSetPointString
				// decides which values to show for the device type.
				if (reading.hasField("set_point") || reading.hasField("max_set_point") || reading.hasField("min_set_point") ||
				    reading.hasField("freezer_set_point") || reading.hasField("refrigerator_set_point")) {
					stateChanges.add(getSetPointString(reading));
				}

				if (reading.hasField("mode")) {
					stateChanges.add(getModeString());
				}

				// fan_mode takes precedence over fan_speed. When a mode is present, getModeString
				// is the only reader of fan_speed, and only for fan_only, so no second fan phrase
				// is added.
				if (reading.hasField("fan_mode")) {
					stateChanges.add(getFanModeString(mContext, reading.getStringValue("fan_mode")));
				} else if (reading.hasField("fan_speed") && !reading.hasField("mode")) {
					stateChanges.add(getFanString(mContext, reading.getDoubleValue("fan_speed")));
				}

				if (reading.hasField("fan_timer_active")) {
					stateChanges.add(getFanTimerString(mContext, reading.getBooleanValue("fan_timer_active")));
				}

				if (reading.hasField("refrigerator_ice_maker_enabled")) {
					stateChanges.add(getFridgeIceMakerString(mContext, reading.getBooleanValue("refrigerator_ice_maker_enabled")));
				}

				if (reading.hasField("freezer_ice_maker_enabled")) {
					stateChanges.add(getFreezerIceMakerString(mContext, reading.getBooleanValue("freezer_ice_maker_enabled")));
				}

				if (reading.hasField("sabbath_mode_enabled")) {
					stateChanges.add(getSabbathModeString(mContext, reading.getBooleanValue("sabbath_mode_enabled")));
				}

				// Light bulbs report brightness as a rounded percentage. Other devices only say
				// whether brightness is above zero, through getBrightnessString.
				if (reading.hasField("brightness")) {
					if ("light_bulb".equals(mActivityElement.getChangedObjectType())) {
						stateChanges.add(getLightBrightnessString(reading));
					} else {
						double brightness = reading.getDoubleValue("brightness");
						stateChanges.add(getBrightnessString(mContext, brightness));
					}
				}

				if (reading.hasField("color") || reading.hasField("color_x") || reading.hasField("hue")) {
					stateChanges.add(mContext.getString(R.string.activity_color));
				}

				if (reading.hasField("color_temperature")) {
					Integer colorTemp = reading.getIntegerValueAllowNull("color_temperature");
					// A color_temperature that is present but null is shown as 2000K instead of
					// being skipped.
					colorTemp = colorTemp != null ? colorTemp : 2000;
					stateChanges.add(colorTemp + "K");
				}

				if (reading.hasField("private")) {
					stateChanges.add(getPrivacyString(mContext, reading));
				}
			}

			// The checks from here on run whether or not the device was powered off.
			if (reading.hasField("users_away")) {
				stateChanges.add(getUsersHomeAwayString(mContext, reading.getBooleanValue("users_away")));
			}

			if (reading.hasField("schedule_enabled")) {
				stateChanges.add(getScheduleEnabledString(mContext, reading.getBooleanValue("schedule_enabled")));
			}

			if (reading.hasField("position")) {
				stateChanges.add(getPositionChangedString(mContext, reading.getDoubleValue("position")));
			}

			if (reading.hasField("group_volume")) {
				stateChanges.add(getVolumeChangedString(mContext, reading.getIntegerValue("group_volume")));
			}

			if (reading.hasField("muted")) {
				stateChanges.add(getMutedString(mContext, reading.getBooleanValue("muted")));
			}

			if (reading.hasField("playback_state") && reading.getStringValue("playback_state") != null) {
				stateChanges.add(getPlayingStateChangedString(mContext, reading.getStringValue("playback_state")));
			}

			if (reading.hasField("locked")) {
				stateChanges.add(getLockedString(mContext, reading.getBooleanValue("locked")));
			}

			if (reading.hasField("capturing_video")) {
				stateChanges.add(getCapturingVideoString(mContext, reading.getBooleanValue("capturing_video")));
			}

			if (reading.hasField("capturing_audio")) {
				stateChanges.add(getCapturingAudioString(mContext, reading.getBooleanValue("capturing_audio")));
			}

			if (reading.hasField("pairing_mode")) {
				stateChanges.add(getPairingModeString(mContext, reading.getStringValue("pairing_mode"), reading.getLongValue("pairing_mode_duration")));
			}

			if (reading.hasField("discovery_mode")) {
				stateChanges.add(getDiscoveryModeString(mContext, reading.getBooleanValue("discovery_mode")));
			}

			if (reading.hasField("units")) {
				stateChanges.add(getUnitsChangedString(mContext, (UnitConfiguration) reading.getValue("units")));
			}

			if (reading.hasField("outlet_0_powered") || reading.hasField("outlet_1_powered")) {
				stateChanges.add(getPivotPowerString(mContext, reading));
			}

			if (reading.hasField("enabled")) {
				stateChanges.add(getEnabledString(mContext, reading.getBooleanValue("enabled")));
			}

			if (reading.hasField("sleep_mode")) {
				stateChanges.add(getSleepModeString(mContext, reading.getBooleanValue("sleep_mode")));
			}

			if (reading.hasField("buzzer_volume")) {
				stateChanges.add(getBuzzerVolumeString(mContext, reading.getDoubleValue("buzzer_volume")));
			}

			// Each alarm here adds its own phrase, and 'all is well' is added only when none of
			// CO, smoke, test or low battery applies. Example: co_detected true plus a battery
			// value at the threshold gives the CO phrase and the battery phrase, without 'all is
			// well'.
			if ("smoke_detector".equals(mActivityElement.getChangedObjectType())) {
				// smoke detector specializations
				// these can be stacked.
				// We will catch things like "smoke alarm: battery" and "smoke alarm: high co" in the same event
				boolean alarmsAreQuiet = true;
				if (reading.hasField("co_detected") && reading.getBooleanValue("co_detected")) {
					stateChanges.add(mContext.getString(R.string.activity_smoke_detector_co_detected));
					alarmsAreQuiet = false;
				}

				if (reading.hasField("smoke_detected") && reading.getBooleanValue("smoke_detected")) {
					stateChanges.add(mContext.getString(R.string.activity_smoke_detector_smoke_detected));
					alarmsAreQuiet = false;
				}

				if (reading.hasField("test_activated") && reading.getBooleanValue("test_activated")) {
					stateChanges.add(mContext.getString(R.string.activity_smoke_detector_test_activated));
					alarmsAreQuiet = false;
				}

				if (reading.hasField("battery")) {
					// The threshold is inclusive. A value equal to LOW_BATTERY_ALERT_THRESHOLD
					// already counts as low, and a higher value adds nothing.
					if (reading.getDoubleValue("battery") <= ObjectState.LOW_BATTERY_ALERT_THRESHOLD) {
						stateChanges.add(mContext.getString(R.string.activity_battery));
						alarmsAreQuiet = false;
					}
				}

				if (alarmsAreQuiet) {
					stateChanges.add(mContext.getString(R.string.activity_all_is_well));
				}
			} else {
				// Other device types report only a low battery, using the same inclusive
				// threshold, and never get an 'all is well' phrase.
				if (reading.hasField("battery")) {
					if (reading.getDoubleValue("battery") <= ObjectState.LOW_BATTERY_ALERT_THRESHOLD) {
						stateChanges.add(mContext.getString(R.string.activity_battery));
					}
				}
			}

			if (reading.hasField("vibration")) {
				stateChanges.add(getVibrationString(mContext, reading.getBooleanValue("vibration")));
			}

			if (reading.hasField("pest_control_state")) {
				stateChanges.add(getPestStateString(mContext, reading.getStringValue("pest_control_state")));
			}

			if (reading.hasField("motion")) {
				stateChanges.add(getMotionString(mContext, reading.getBooleanValue("motion")));
			}

			if (reading.hasField("brightness") && !"light_bulb".equals(mActivityElement.getChangedObjectType())) {
				double brightness = reading.getDoubleValue("brightness");
				stateChanges.add(getBrightnessString(mContext, brightness));
			}

			if (reading.hasField("loudness")) {
				stateChanges.add(getLoudnessString(mContext, reading.getBooleanValue("loudness")));
			}

			// The null check keeps a temperature field that is present but null out of the title.
			// getTemperatureValue then supplies the value that getTemperatureString rounds.
			if (reading.hasField("temperature") && reading.getDoubleValueAllowNull("temperature") != null) {
				Double celsius = reading.getTemperatureValue("temperature");
				stateChanges.add(getTemperatureString(mContext, celsius));
			}

			// As with temperature, a humidity field that is present but null adds no phrase.
			if (reading.hasField("humidity") && reading.getDoubleValueAllowNull("humidity") != null) {
				double humidity = reading.getDoubleValue("humidity");
				stateChanges.add(getHumidityString(mContext, humidity));
			}

			if (reading.hasField("liquid_detected")) {
				stateChanges.add(getLiquidDetectedString(mContext, reading.getBooleanValue("liquid_detected")));
			}

			if (reading.hasField("identify_mode")) {
				stateChanges.add(getBlinkingString(mContext, reading.getBooleanValue("identify_mode")));
			}

			if (reading.hasField("opened")) {
				stateChanges.add(getOpenedClosedString(mContext, reading.getBooleanValue("opened")));
			}

			if (reading.hasField("tamper_detected")) {
				stateChanges.add(mContext.getString(R.string.activity_sensor_tamper));
			}

			if (reading.hasField("refrigerator_left_door_ajar") || reading.hasField("refrigerator_right_door_ajar")) {
				stateChanges.add(getRefrigeratorDoorString(mContext, reading));
			}

			if (reading.hasField("beeper_enabled")) {
				stateChanges.add(getBeeperEnabledString(mContext, reading.getBooleanValue("beeper_enabled")));
			}

			if (reading.hasField("occupied")) {
				stateChanges.add(getOccupiedString(mContext, reading.getBooleanValue("occupied")));
			}

			// The profile value goes into the 'set to' format as it is, without any label lookup.
			if (reading.hasField("profile")) {
				stateChanges.add(String.format(mContext.getString(R.string.activity_device_set_to), reading.getStringValue("profile")));
			}

			if (reading.hasField("energy_ratio")) {
				// energy_ratio is a fraction shown as a whole percent. Example: 0.873 becomes
				// Math.round(87.3) = 87.
				stateChanges.add(String.format(mContext.getString(R.string.had_energy_ratio), (int) Math.round(reading.getDoubleValue("energy_ratio") * 100)));
			}

			if (reading.hasField("net_power_export")) {
				stateChanges.add(String.format(mContext.getString(R.string.had_power_surplus), reading.getDoubleValue("net_power_export")));
			}

			if (reading.hasField("net_power_import")) {
				stateChanges.add(String.format(mContext.getString(R.string.had_power_deficit), reading.getDoubleValue("net_power_import")));
			}

			if (reading.hasField("activity_detected")) {
				stateChanges.add(mContext.getString(R.string.activity_used));
			}

			// Only these four last_event values produce a phrase; any other value adds nothing.
			if (reading.hasField("last_event")) {
				String lastEvent = reading.getStringValue("last_event");
				if (lastEvent.equals("monthly_cycle_start")) {
					stateChanges.add(mContext.getString(R.string.monthly_cycle_started));
				} else if (lastEvent.equals("monthly_cycle_success")) {
					stateChanges.add(mContext.getString(R.string.monthly_cycle_completed));
				} else if (lastEvent.equals("monthly_cycle_skipped")) {
					stateChanges.add(mContext.getString(R.string.monthly_cycle_skipped));
				} else if (lastEvent.equals("valve_operation_failure")) {
					stateChanges.add(mContext.getString(R.string.failed_to_operate));
				}
			}

			if (reading.hasField("last_error")) {
				String lastError = reading.getStringValue("last_error");
				// Only the two listed bolt errors produce the jammed phrase; other error values
				// are ignored.
				if ("bolt_unknown_state".equals(lastError) || "bolt_jammed".equals(lastError)) {
					stateChanges.add(mContext.getString(R.string.activity_state_jammed));
				}
			}

			if (reading.hasField("button_pressed")) {
				stateChanges.add(mContext.getString(R.string.call_button_pressed));
			}

			if (reading.hasField("kidde_radio_code")) {
				stateChanges.add(mContext.getString(R.string.activity_radio_code_set));
			}

			if (reading.hasField("active")) {
				stateChanges.add(mContext.getString(reading.getBooleanValue("active") ? R.string.activity_device_turned_on : R.string.activity_device_turned_off));
			}

			// This renames the subject to the home-location label, so the title reads as that
			// label plus 'set' instead of the device name.
			if (reading.hasField("home_geofence_id")) {
				changedObjectName = mContext.getString(R.string.activity_home_location);
				stateChanges.add(mContext.getString(R.string.activity_set));
			}

			if (reading.hasField("current_location")) {
				String location = reading.getStringValue("current_location");
				// Only the two listed location values add a phrase; any other location is ignored.
				if ("wink_fusion_home".equals(location)) {
					stateChanges.add(mContext.getString(R.string.came_home));
				} else if ("wink_fusion_away".equals(location)) {
					stateChanges.add(mContext.getString(R.string.left_home));
				}
			}

			if (reading.hasField("activate_chime")) {
				String chime = reading.getStringValue("activate_chime");
				// The chime value is converted from snake case to title case by StringUtils before
				// insertion.
				stateChanges.add(mContext.getString(R.string.activity_activate_chime, StringUtils.snakeCaseToTitleCase(chime)));
			}

			if (reading.hasField("vacation_mode_enabled")) {
				boolean vacationModeEnabled = reading.getBooleanValue("vacation_mode_enabled");
				stateChanges.add(mContext.getString(vacationModeEnabled ? R.string.vacation_mode_enabled : R.string.vacation_mode_disabled));
			}
		}

		// For gangs whose isTapt() returns true, the subject becomes the smart-switch label. This
		// check runs after every reading check, so it also overrides the home-location rename.
		if (mActivityElement.getChangedObjectType().equals("gang")) {
			Gang gang = (Gang) mActivityElement.getChangedObject();
			if (gang != null && gang.isTapt()) {
				changedObjectName = mContext.getString(R.string.smart_switch);
			}
		}

		// With at least one phrase, the title is the subject followed by the phrases joined by
		// BaseActivityFeedUtil.joinWithAnd. With none, it falls back to the subject plus 'was
		// changed'. Example: a light bulb reading of {powered:true} gives the bulb's display name
		// followed by the 'turned on' phrase.
		if (stateChanges.size() > 0) {
			return String.format("%s %s", changedObjectName, BaseActivityFeedUtil.joinWithAnd(stateChanges));
		}

		// default
		return String.format("%s %s", changedObjectName, mContext.getResources().getString(R.string.activity_was_changed));
	}


	/**
	 * Returns a date/actor subtitle for an activity feed item, which includes the date and actor.
	 *
	 * @param showDate controls whether the actual date should be shown, rather than the time.
	 * @return the subtitle, with the date part colored gray and the actor part in the activity color
	 */
	public Spannable getActorDateSubtitle(boolean showDate) {
		String dayTimeString;
		// Both branches format the date field set by the constructor. Only the day-and-time
		// variant needs the Context.
		if (showDate) {
			dayTimeString = BaseUtils.getDayTimeString(mContext, date);
		} else {
			dayTimeString = BaseUtils.getTimeString(date);
		}

		String subtitleString = String.format(mContext.getString(R.string.activity_subtitle_format), dayTimeString, actorString);

		SpannableString spannable = new SpannableString(subtitleString);

		int grayColor = mContext.getResources().getColor(R.color.wink_light_slate);
		int actorColor = mContext.getResources().getColor(colorRes);

		// Alert-category elements always get a blue actor, replacing colorRes even when
		// getColorRes picked a service color.
		if (mActivityElement.isLookoutAlertCategory()) {
			actorColor = mContext.getResources().getColor(R.color.wink_blue);
		}

		// The gray span ends two characters past the time text. This assumes
		// activity_subtitle_format begins with the time and puts exactly two characters before the
		// actor, so changing that format means changing this offset. Example: a 7-character time
		// gives gray over indices 0 to 8, and the actor color from index 9 to the end.
		int dateTextColorSpanEndIdx = dayTimeString.length() + 2;
		spannable.setSpan(new ForegroundColorSpan(grayColor), 0, dateTextColorSpanEndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(actorColor), dateTextColorSpanEndIdx, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannable;
	}

	/**
	 * Precedence: one specific client name is wrapped in the client format first, then button
	 * presses get a fixed label, and everything else uses the element's actor display name.
	 */
	public String getActorString() {
		String actor = mActivityElement.getInitialActorClient();
		if ("Alexa".equals(actor)) {
			return mContext.getString(R.string.activity_actor_client, actor);
		} else if (mActivityElement.isButtonPress()) {
			return mContext.getString(R.string.activity_button_pressed);
		}
		return mActivityElement.actorDisplayName();
	}

	/**
	 * Like the other two-string helpers in this class, this passes the flag to
	 * BaseActivityFeedUtil.getBooleanString, giving the 'enabled'-case id before the
	 * 'disabled'-case id.
	 */
	public String getBeeperEnabledString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_beeper_enabled,
			R.string.activity_state_beeper_disabled);
	}

	public String getBlinkingString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_sensor_started_blinking,
			R.string.activity_sensor_stopped_blinking);
	}

	/**
	 * Any brightness above zero counts as on; zero and negative values count as off. Example: 0.01
	 * reads as on.
	 */
	public String getBrightnessString(Context context, double brightnessFactor) {
		boolean lightOn = brightnessFactor > 0;
		return BaseActivityFeedUtil.getBooleanString(context,
			lightOn,
			R.string.activity_sensor_brightness_on,
			R.string.activity_sensor_brightness_off);
	}

	/**
	 * The thresholds are checked from BUZZER_VOLUME_NORMAL down to BUZZER_VOLUME_OFF, and the
	 * first one met wins. A volume below every threshold leaves stringId at 0, and the method
	 * returns null. The chosen label is lower-cased with Locale.US before it goes into the buzzer
	 * format.
	 */
	public final String getBuzzerVolumeString(Context context, double buzzerVolume) {
		int stringId = 0;
		if (buzzerVolume >= ObjectState.BUZZER_VOLUME_NORMAL) {
			stringId = R.string.normal;
		} else if (buzzerVolume >= ObjectState.BUZZER_VOLUME_QUIET) {
			stringId = R.string.quiet;
		} else if (buzzerVolume >= ObjectState.BUZZER_VOLUME_OFF) {
			stringId = R.string.off;
		}

		if (stringId != 0) {
			String format = context.getString(R.string.activity_state_buzzer_volume_format);
			String value = context.getString(stringId).toLowerCase(Locale.US);

			return String.format(format, value);
		}

		return null;
	}

	public String getCapturingAudioString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_capturing_audio_started,
			R.string.activity_state_capturing_audio_stopped);
	}

	public String getCapturingVideoString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_capturing_video_started,
			R.string.activity_state_capturing_video_stopped);
	}

	/**
	 * Precedence: alert-category elements outside the engine-room view take the service color.
	 * After that, smoke or CO in the reading gives red, robots green, schedules orange, and
	 * anything else blue. Example: a robot event whose reading has smoke_detected true is red, not
	 * green.
	 */
	public int getColorRes() {
		if (mActivityElement.isLookoutAlertCategory() && !mIsEngineRoomView) {
			return getServiceColorRes();
		}

		if (mActivityElement.getReading() != null && isSeriousEvent(mActivityElement.getReading())) {
			return R.color.wink_red;
		}

		if (mActivityElement.isRobot()) {
			return R.color.wink_robot_green;
		}

		if (mActivityElement.isSchedule()) {
			return R.color.wink_orange;
		}

		return R.color.wink_blue;
	}

	/**
	 * Starts from blue and only overrides it. Smoke detectors first get red, yellow, blue or green
	 * from their alarm, battery or test fields, but the power and mode checks below may replace
	 * that choice. A reading whose powered value is false is always slate, whatever the detector
	 * branch chose; a missing powered field is given true as the fallback argument.
	 */
	public IconColors getDeviceIconColor(String deviceType, ObjectState objectState) {
		IconColors iconColors = new IconColors();
		iconColors.iconColorRes = R.color.wink_blue;

		if (objectState != null) {
			if ("smoke_detector".equals(deviceType)) {
				// the smoke detector is highly specialized, so override color
				if (isSeriousEvent(objectState)) {
					iconColors.iconColorRes = R.color.wink_red;
				} else if (objectState.hasField("battery")) {
					iconColors.iconColorRes = R.color.wink_yellow;
				} else if (objectState.hasField("test_activated")) {
					iconColors.iconColorRes = R.color.wink_blue;
				} else {
					iconColors.iconColorRes = R.color.wink_green;
				}
			}

			if (!objectState.getBooleanValue("powered", true)) {
				iconColors.iconColorRes = R.color.wink_light_slate;
			} else {
				// For readings with a mode, heat-like modes are red, and auto or eco modes are
				// green except on fans, which stay blue. The 'color' field is only looked at when
				// the mode matched neither group. It is then stored as a raw string in iconColor,
				// and iconColorRes keeps its earlier value.
				if (objectState.hasField("mode")) {
					String mode = objectState.getStringValue("mode");
					if ("heat_only".equals(mode) || "performance".equals(mode) || "aux".equals(mode)) {
						iconColors.iconColorRes = R.color.wink_red;
					} else if ("auto".equals(mode) || "eco".equals(mode) || "auto_eco".equals(mode)) {
						if ("fan".equals(deviceType)) {
							iconColors.iconColorRes = R.color.wink_blue;
						} else {
							iconColors.iconColorRes = R.color.wink_green;
						}
					} else if (objectState.hasField("color")) {
						iconColors.iconColor = objectState.getStringValue("color");
					} else if (objectState.hasField("fan_timer_active") && !objectState.getBooleanValue("fan_timer_active")) {
						iconColors.iconColorRes = R.color.wink_light_slate;
					}
				} else if ("powerstrip".equals(deviceType)) {
					// Example: outlet_0 absent and outlet_1 false gives slate. outlet_0 true with
					// outlet_1 false stays blue, because outlet 0 decides whenever it is known.
					Boolean outlet0On = objectState.getBooleanValueAllowNull("outlet_0_powered");
					Boolean outlet1On = objectState.getBooleanValueAllowNull("outlet_1_powered");

					// Use outlet 0's state if known, otherwise outlet 1's; default to on.
					boolean showOn;

					if (outlet0On != null) {
						showOn = outlet0On;
					} else if (outlet1On != null) {
						showOn = outlet1On;
					} else {
						showOn = true;
					}
					if (!showOn) {
						iconColors.iconColorRes = R.color.wink_light_slate;
					}
				} else if (objectState.hasField("battery")) {
					iconColors.iconColorRes = R.color.wink_yellow;
				}
			}
		}

		return iconColors;
	}

	/**
	 * Here true maps to the "started" string and false to "stopped".
	 */
	public String getDiscoveryModeString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_discovery_mode_started,
			R.string.activity_state_discovery_mode_stopped);
	}

	public final String getEnabledString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_enabled,
			R.string.activity_state_disabled);
	}

	/**
	 * Checks run from the most specific to the general. A spotter-v2 pod, a Button, and outlink or
	 * switch devices all return before the generic WinkDevice branch. Hubs use a fixed navigation
	 * key when isWinkHub2() is true and their own navigation type otherwise, and other sensor pods
	 * go through iconResForSensorActivity. Non-device objects reach the robot-schedule check, then
	 * the fill resource for the changed-object type.
	 */
	public int getEngineRoomIconRes() {
		CacheableApiElement changedObject = mActivityElement.getChangedObject();
		if (changedObject != null && changedObject instanceof SensorPod && ((SensorPod) changedObject).isSpotterV2()) {
			return R.drawable.ic_device_spotteruniq_fill;
		} else if (changedObject != null && changedObject instanceof Button) {
			if (((Button) changedObject).isTop()) {
				return R.drawable.ic_button_relay_top_smart_button;
			}
			return R.drawable.ic_button_relay_bottom_smart_button;
		} else if (changedObject != null && changedObject instanceof WinkDevice && (((WinkDevice) changedObject).isOutlinkDevice() || ((WinkDevice) changedObject).isIHomeSwitch())) {
			return R.drawable.ic_device_pivotpower_fill;
		} else if (changedObject != null && changedObject instanceof WinkDevice) {
			if (changedObject instanceof Hub) {
				if (((Hub) changedObject).isWinkHub2()) {
					return DeviceType.getFillRes("wink_hub2");
				} else {
					String navigationType = ((WinkDevice) changedObject).getNavigationType();
					return DeviceType.getFillRes(navigationType);
				}
			} else if (changedObject instanceof SensorPod) {
				return iconResForSensorActivity();
			} else {
				if (changedObject instanceof Siren) {
					return R.drawable.ic_device_wink_siren_stroke;
				} else {
					String navigationType = ((WinkDevice) changedObject).getNavigationType();
					return DeviceType.getFillRes(navigationType);
				}
			}
		} else if ("robot".equals(mActivityElement.getChangedObjectType()) && changedObject != null && "schedule".equals(((Robot) changedObject).automation_mode)) {
			return R.drawable.ic_schedule;
		} else {
			return DeviceType.getFillRes(mActivityElement.getChangedObjectType());
		}
	}

	/**
	 * The raw mode value goes into the fan format unchanged, with no label lookup.
	 */
	public final String getFanModeString(Context context, String mode) {
		String activityModeStr = mode;
		return mContext.getString(R.string.activity_fan_set_to, activityModeStr);
	}

	/**
	 * Buckets the fraction with inclusive limits at 0.331, 0.661 and 1.001. Example: 0.5 is
	 * medium, 0.0 and negative values are low, and anything above 1.001 gets no bucket and falls
	 * back to 'set to fan'.
	 */
	public final String getFanString(Context context, double powerFactor) {
		String powerFactorString = null;
		if (powerFactor <= 0.331) {
			powerFactorString = context.getString(R.string.fan_low).toLowerCase();
		} else if (powerFactor <= 0.661) {
			powerFactorString = context.getString(R.string.fan_med).toLowerCase();
		} else if (powerFactor <= 1.001) {
			powerFactorString = context.getString(R.string.fan_high).toLowerCase();
		}

		if (powerFactorString != null) {
			return context.getString(R.string.activity_mode_fan_mode, powerFactorString);
		}

		return context.getString(R.string.activity_device_set_to, context.getResources().getString(R.string.fan));
	}

	public String getFanTimerString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_fan_timer_on,
			R.string.activity_state_fan_timer_off);
	}

	public String getFreezerIceMakerString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_freezer_ice_maker_on,
			R.string.activity_state_freezer_ice_maker_off);
	}

	/**
	 * Read with the null-allowing getter; getSetPointString checks the converted result for null
	 * before using it.
	 */
	public Double getFreezerSetPoint(ObjectState reading) {
		return reading.getDoubleValueAllowNull("freezer_set_point");
	}

	public String getFridgeIceMakerString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_refrigerator_ice_maker_on,
			R.string.activity_state_refrigerator_ice_maker_off);
	}

	public Double getFridgeSetPoint(ObjectState reading) {
		return reading.getDoubleValueAllowNull("refrigerator_set_point");
	}

	/**
	 * humidity is a fraction, and the percent is appended as a raw double. So 0.5 becomes '50.0%'
	 * with its decimal, unlike the rounded light brightness.
	 */
	public String getHumidityString(Context context, double humidity) {
		double percent = humidity * 100.0;
		return context.getString(R.string.activity_sensor_humidity, percent + "%");
	}

	/**
	 * Precedence: a non-zero service icon for alert-category elements comes first. Then the
	 * engine-room icon when that view is on, then note, key and sign-up icons. Then come icons
	 * chosen from the reading's fields in the order below, and last a device fill icon from the
	 * navigation type. Within the reading the first matching field wins, so a reading with both
	 * temperature and mode shows the temperature icon.
	 */
	public int getIconRes() {
		ObjectState reading = mActivityElement.getReading();

		if (mActivityElement.isLookoutAlertCategory()) {
			int iconRes = getServiceIconRes();
			if (iconRes != 0) {
				return iconRes;
			}
		}

		if (mIsEngineRoomView) {
			return getEngineRoomIconRes();
		}

		if (mActivityElement.isNote()) {
			if (mActivityElement.isDoormanNote()) {
				return R.drawable.ic_device_locks_stroke;
			}
			return R.drawable.ic_note;
		} else if (mActivityElement.isKeyRemoved() || mActivityElement.isKeyAdded()) {
			return R.drawable.ic_device_locks_stroke;
		} else if (mActivityElement.isUserSignUp()) {
			return R.drawable.ic_user;
		} else if (reading != null) {
			// Power-off and video capture both use the power icon, ahead of every alarm icon. A
			// missing powered field is given true as the fallback, so it does not count as off.
			if (!reading.getBooleanValue("powered", true) || reading.hasField("capturing_video")) {
				return R.drawable.ic_power;
			}
			if (reading.hasField("co_detected") && reading.getBooleanValue("co_detected")) {
				return R.drawable.ic_smokealarm_co;
			}
			if (reading.hasField("smoke_detected") && reading.getBooleanValue("smoke_detected")) {
				return R.drawable.ic_smokealarm_smoke;
			}
			if (reading.hasField("test_activated") && reading.getBooleanValue("test_activated")) {
				return R.drawable.ic_smokealarm_hush;
			}
			if (reading.hasField("tamper_detected") && reading.getBooleanValue("tamper_detected")) {
				return R.drawable.ic_danger;
			}
			if (reading.hasField("battery")) {
				if (reading.getDoubleValue("battery") <= ObjectState.LOW_BATTERY_ALERT_THRESHOLD) {
					return R.drawable.ic_battery_low;
				}
			}
			if (reading.hasField("max_set_point") || reading.hasField("min_set_point") || reading.hasField("set_point") ||
			    reading.hasField("refrigerator_set_point") || reading.hasField("freezer_set_point") ||
			    reading.hasField("temperature")) {
				return R.drawable.ic_temperature;
			}
			// Fans skip the mode icon. A mode with no icon, where iconResForMode returns 0, falls
			// through to the later checks.
			if (reading.hasField("mode") && !mActivityElement.getChangedObjectType().equals("fan")) {
				int iconResForMode = iconResForMode(reading.getStringValue("mode"));
				if (iconResForMode != 0) {
					return iconResForMode;
				}
			}
			if (reading.hasField("fan_speed") || reading.hasField("fan_timer_active")) {
				return R.drawable.ic_fan;
			}
			if (reading.hasField("schedule_enabled")) {
				return R.drawable.ic_schedule;
			}
			// Position 0 means closed and any other value means open, but only garage doors and
			// shades get an icon here. Other types with a position fall through to the next
			// checks.
			if (reading.hasField("position")) {
				double position = reading.getDoubleValue("position");
				String changedObjectType = mActivityElement.getChangedObjectType();
				if (position == 0) {
					if (changedObjectType.equals("garage_door")) {
						return R.drawable.ic_garage_1;
					} else if (changedObjectType.equals("shade")) {
						return R.drawable.ic_blinds_closed;
					}
				} else {
					if (changedObjectType.equals("garage_door")) {
						return R.drawable.ic_garage_5;
					} else if (changedObjectType.equals("shade")) {
						return R.drawable.ic_blinds_open;
					}
				}
			}
			if (reading.hasField("hue") || reading.hasField("saturation") || reading.hasField("brightness") || reading.hasField("color")) {
				return R.drawable.ic_light;
			}
			if (reading.hasField("locked")) {
				return reading.getBooleanValue("locked") ? R.drawable.sensors_small_locks_locked : R.drawable.sensors_small_locks_unlocked;
			}
			if (reading.hasField("enabled")) {
				return reading.getBooleanValue("enabled") ? R.drawable.ic_robot_on : R.drawable.ic_robot_off;
			}
			// A smoke detector reaches this line only when none of the earlier fields matched, so
			// it shows the check mark.
			if ("smoke_detector".equals(mActivityElement.getChangedObjectType())) {
				return R.drawable.ic_check_mark;
			}
			if (reading.hasField("vibration")) {
				return R.drawable.sensors_small_vibration;
			}
			if (reading.hasField("motion")) {
				return R.drawable.ic_device_motion_fill;
			}
			if (reading.hasField("humidity")) {
				return R.drawable.ic_water;
			}
			if (reading.hasField("loudness")) {
				return R.drawable.ic_sound;
			}
			if (reading.hasField("liquid_detected")) {
				return reading.getBooleanValue("liquid_detected") ? R.drawable.sensors_small_waxman_wet : R.drawable.sensors_small_waxman_dry;
			}
			if (reading.hasField("opened") && "sensor_pod".equals(mActivityElement.getChangedObjectType())) {
				return iconResForSensorActivity();
			}
			if (reading.hasField("occupied")) {
				return reading.getBooleanValue("occupied") ? R.drawable.sensors_small_occupancy_occupied : R.drawable.sensors_small_occupancy_unoccupied;
			}
			if (reading.hasField("powered")) {
				return R.drawable.ic_power;
			}
			if (reading.hasField("energy_ratio")) {
				return R.drawable.ic_energy_ratio;
			}
			if (reading.hasField("net_power_import")) {
				return R.drawable.ic_power_deficit;
			}
			if (reading.hasField("net_power_export")) {
				return R.drawable.ic_energy;
			}
			if (reading.hasField("pest_control_state")) {
				return PestControlSensor.getStrokeIconRes(reading.getStringValue("pest_control_state"));
			}
		}

		// Fallback: a device object's navigation type replaces the changed-object type, sirens get
		// their own icon, and DeviceType.getFillRes picks the rest. A result of 0 is replaced by
		// the schedule, robot, scene or button icon, checked in that order, and stays 0 when none
		// applies.
		String navigationType = mActivityElement.getChangedObjectType();
		CacheableApiElement changedObject = mActivityElement.getChangedObject();
		if (changedObject != null && changedObject instanceof WinkDevice) {
			navigationType = ((WinkDevice) changedObject).getNavigationType();
			if (changedObject instanceof Siren) {
				return R.drawable.ic_device_wink_siren_stroke;
			}
		}

		int deviceIconRes = DeviceType.getFillRes(navigationType);
		if (deviceIconRes == 0) {
			if (mActivityElement.isSchedule()) {
				return R.drawable.ic_schedule;
			} else if (mActivityElement.isRobot()) {
				return R.drawable.ic_robot_on;
			} else if (mActivityElement.isScene()) {
				return R.drawable.ic_shortcut;
			} else if (changedObject != null && changedObject instanceof Button) {
				if (((Button) changedObject).isTop()) {
					return R.drawable.ic_button_relay_top_smart_button;
				}
				return R.drawable.ic_button_relay_bottom_smart_button;
			} else {
				return deviceIconRes;
			}
		}
		return deviceIconRes;
	}

	/**
	 * Reads the iconRes field, so the result is only meaningful after the constructor has set
	 * iconRes. The listed wet/dry, occupancy and button-relay drawables report false; every other
	 * value, including 0, reports true.
	 */
	public boolean getIsColorable() {
		return iconRes != R.drawable.sensors_small_waxman_wet && iconRes != R.drawable.sensors_small_waxman_dry
			&& iconRes != R.drawable.sensors_small_occupancy_occupied && iconRes != R.drawable.sensors_small_occupancy_unoccupied && iconRes != R.drawable.ic_button_relay_top_smart_button
			&& iconRes != R.drawable.ic_button_relay_bottom_smart_button;
	}

	/**
	 * An element counts as viewed when the stored last-viewed time is at or after its creation
	 * time. With no stored value the default 0 applies, so any element with a positive creation
	 * time is unviewed. A null Context also yields false.
	 */
	public boolean getIsViewed() {
		if (mContext != null) {
			SharedPreferences settings = mContext.getSharedPreferences("WinkPreferencesFile", Context.MODE_PRIVATE);
			long savedTime = settings.getLong("last_viewed_item_at", 0L);
			if (savedTime >= mActivityElement.getCreatedAt()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rounds to a whole percent. Example: 0.456 gives Math.round(45.6) = 46, shown as '46%'.
	 */
	public String getLightBrightnessString(ObjectState activityElementState) {
		double brightnessFactor = activityElementState.getDoubleValue("brightness") * 100.0;
		return mContext.getString(R.string.activity_light_brightness, Math.round(brightnessFactor) + "%");
	}

	public String getLiquidDetectedString(Context context, boolean liquidDetected) {
		return BaseActivityFeedUtil.getBooleanString(context,
			liquidDetected,
			R.string.activity_sensor_liquid_detected,
			R.string.activity_sensor_liquid_not_detected);
	}

	public final String getLockedString(Context context, boolean locked) {
		return BaseActivityFeedUtil.getBooleanString(context,
			locked,
			R.string.activity_state_locked,
			R.string.activity_state_unlocked);
	}

	public String getLoudnessString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_sensor_loudness_started,
			R.string.activity_sensor_loudness_stopped);
	}

	/**
	 * Expects the element to have a reading with a mode; in this class it is called only from
	 * getActivityTitle after that check. fan_only is described by fan speed through getFanString.
	 * Other modes become 'set to <label>', or the generic 'mode changed' when
	 * getActivityModeString returns null.
	 */
	public final String getModeString() {
		String mode = mActivityElement.getReading().getStringValue("mode");
		String changedObjectStr;
		if ("fan_only".equals(mode)) {
			double powerFactor = mActivityElement.getReading().getDoubleValue("fan_speed");
			changedObjectStr = getFanString(mContext, powerFactor);
		} else {
			String activityModeStr = getActivityModeString(mode);
			if (activityModeStr != null) {
				changedObjectStr = mContext.getString(R.string.activity_device_set_to, activityModeStr);
			} else {
				changedObjectStr = mContext.getString(R.string.activity_mode_changed);
			}
		}
		return changedObjectStr;
	}

	public String getMotionString(Context context, boolean motion) {
		return BaseActivityFeedUtil.getBooleanString(context,
			motion,
			R.string.activity_sensor_motion_started,
			R.string.activity_sensor_motion_stopped);
	}

	public final String getMutedString(Context context, boolean isMuted) {
		if (isMuted) {
			return context.getString(R.string.activity_state_muted);
		} else {
			return context.getString(R.string.activity_state_unmuted);
		}
	}

	public String getOccupiedString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_occupied,
			R.string.activity_state_unoccupied);
	}

	public String getOpenedClosedString(Context context, boolean opened) {
		return BaseActivityFeedUtil.getBooleanString(context,
			opened,
			R.string.activity_state_position_opened,
			R.string.activity_state_position_closed);
	}

	/**
	 * 'idle' means stopped, whatever the duration. For any other mode, a duration of 0 gives the
	 * plain 'entered' text, and any other duration is inserted into the started format, such as 30
	 * for a non-idle mode with duration 30.
	 */
	public String getPairingModeString(Context context, String pairingMode, long pairingModeDuration) {
		if ("idle".equals(pairingMode)) {
			return context.getString(R.string.activity_state_pairing_mode_stopped);
		} else if (pairingModeDuration == 0) {
			return context.getString(R.string.activity_state_pairing_mode_entered);
		} else {
			return context.getString(R.string.activity_state_pairing_mode_started, pairingModeDuration);
		}
	}

	/**
	 * Only 'exterminated' and 'armed' are matched. Null and every other value read as disarmed.
	 */
	public String getPestStateString(Context context, String pestState) {
		if ("exterminated".equals(pestState)) {
			return context.getString(R.string.pest_control_triggered);
		} else if ("armed".equals(pestState)) {
			return context.getString(R.string.pest_control_armed);
		} else {
			return context.getString(R.string.pest_control_disarmed);
		}
	}

	/**
	 * Field indices 0 and 1 are shown to the user as outlets 1 and 2. The conjunction is inserted
	 * only when both values are known. Example: outlet_0 true and outlet_1 false gives the on text
	 * for outlet 1, the conjunction, then the off text for outlet 2. With both values null the
	 * result is an empty string.
	 */
	public String getPivotPowerString(Context context, ObjectState reading) {
		Boolean outlet1Value = reading.getBooleanValueAllowNull("outlet_0_powered");
		Boolean outlet2Value = reading.getBooleanValueAllowNull("outlet_1_powered");

		StringBuilder valueBuilder = new StringBuilder();

		if (outlet1Value != null) {
			if (outlet1Value) {
				valueBuilder.append(context.getString(R.string.activity_ppg_outlet_on, 1));
			} else {
				valueBuilder.append(context.getString(R.string.activity_ppg_outlet_off, 1));
			}
		}

		if (outlet2Value != null) {
			if (outlet1Value != null) {
				valueBuilder.append(" ").append(context.getString(R.string.activity_device_conjunction)).append(" ");
			}

			if (outlet2Value) {
				valueBuilder.append(context.getString(R.string.activity_ppg_outlet_on, 2));
			} else {
				valueBuilder.append(context.getString(R.string.activity_ppg_outlet_off, 2));
			}
		}

		if (valueBuilder.length() > 0) {
			return valueBuilder.toString();
		}

		return "";
	}

	/**
	 * The playback state goes into the format as it is, with no label mapping.
	 */
	public final String getPlayingStateChangedString(Context context, String playingState) {
		return context.getString(R.string.activity_state_playing_state_changed, playingState);
	}

	/**
	 * Exactly 0.0 means closed and exactly 1.0 means fully opened. Anything else is scaled to a
	 * percent and truncated by intValue. Example: 0.999 becomes 99.9 and shows as '99%'.
	 */
	public final String getPositionChangedString(Context context, Double value) {
		if (value == 0.0) {
			return context.getString(R.string.activity_state_position_closed);
		} else if (value == 1.0) {
			return context.getString(R.string.activity_state_position_opened);
		} else {
			value *= 100.0;
			return context.getString(R.string.activity_state_position_opened_percent, value.intValue() + "%");
		}
	}

	/**
	 * The chosen privacy label is lower-cased in the default locale so it reads as part of the
	 * sentence.
	 */
	public String getPrivacyString(Context context, ObjectState activityElementState) {
		boolean private_ = activityElementState.getBooleanValue("private");
		return BaseActivityFeedUtil.getBooleanString(context,
			private_,
			R.string.privacy_on,
			R.string.privacy_off).toLowerCase();
	}

	/**
	 * Either door being ajar reports opened. The closed sentence is used only when both doors read
	 * false.
	 */
	public String getRefrigeratorDoorString(Context context, ObjectState reading) {
		boolean doorOpened = reading.getBooleanValue("refrigerator_right_door_ajar") ||
		    reading.getBooleanValue("refrigerator_left_door_ajar");

		return BaseActivityFeedUtil.getBooleanString(context,
			doorOpened,
			R.string.activity_refrigerator_door_opened,
			R.string.activity_refrigerator_door_closed);
	}

	public String getSabbathModeString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_sabbath_mode_on,
			R.string.activity_state_sabbath_mode_off);
	}

	public final String getScheduleEnabledString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_schedule_enabled,
			R.string.activity_state_schedule_disabled);
	}

	/**
	 * Used by getColorRes for alert-category elements outside the engine room. 'enabled' is
	 * checked before 'dismissed': enabled true is yellow, enabled false is the disabled color,
	 * dismissed is green, and anything else is bronze. The reading is used without a null check,
	 * so callers need a non-null reading.
	 */
	public int getServiceColorRes() {
		ObjectState activityElementState = mActivityElement.getReading();

		if (activityElementState.hasField("enabled")) {
			if (activityElementState.getBooleanValue("enabled")) {
				return R.color.wink_yellow;
			} else {
				return R.color.lookout_disabled;
			}
		} else if (activityElementState.hasField("dismissed")) {
			return R.color.wink_green;
		}

		return R.color.bronze;
	}

	/**
	 * Same precedence as getServiceColorRes, with an extra motion case. A return of 0 tells
	 * getIconRes to fall through to its normal icon logic.
	 */
	public int getServiceIconRes() {
		ObjectState reading = mActivityElement.getReading();

		if (reading.hasField("enabled")) {
			if (reading.getBooleanValue("enabled")) {
				return R.drawable.ic_notification;
			} else {
				return R.drawable.ic_notification_off;
			}
		} else if (reading.hasField("dismissed")) {
			return R.drawable.ic_check_mark;
		} else if (reading.hasField("motion")) {
			return R.drawable.ic_device_motion_stroke;
		}

		return 0;
	}

	/**
	 * Builds one phrase per set point, each converted with TempUtil.celsiusToPreferred.
	 * Thermostats show one value when min and max are equal and a range otherwise, rounded with
	 * Math.round. Refrigerators prefix each compartment name. Other devices show max_set_point if
	 * present, else set_point, truncated by intValue. Example: a converted value of 21.6 shows as
	 * 22 on a thermostat but 21 on other devices.
	 */
	public String getSetPointString(ObjectState reading) {
		ArrayList<String> stateChanges = new ArrayList<String>();

		Double tempInCelsius = reading.getDoubleValueAllowNull("set_point");
		Double minTempInCelsius = reading.getDoubleValueAllowNull("min_set_point");
		Double maxTempInCelsius = reading.getDoubleValueAllowNull("max_set_point");

		Double tempSetPoint = TempUtil.celsiusToPreferred(tempInCelsius);

		Double minTempSetPoint = TempUtil.celsiusToPreferred(minTempInCelsius);
		Double maxTempSetPoint = TempUtil.celsiusToPreferred(maxTempInCelsius);

		String deviceSetToString = mContext.getString(R.string.activity_device_set_to);

		String deviceType = mActivityElement.getChangedObjectType();
		if ("thermostat".equals(deviceType)) {
			// Equality is tested on the raw values before conversion, using Double.compareTo.
			if (minTempInCelsius != null && maxTempInCelsius != null) {
				if (minTempInCelsius.compareTo(maxTempInCelsius) == 0) {
					stateChanges.add(mContext.getString(R.string.activity_device_single_temp, Math.round(minTempSetPoint)));
				} else {
					stateChanges.add(mContext.getString(R.string.activity_device_min_and_max_temp, Math.round(minTempSetPoint), Math.round(maxTempSetPoint)));
				}
			} else {
				if (minTempInCelsius != null) {
					stateChanges.add(mContext.getString(R.string.activity_device_single_temp, Math.round(minTempSetPoint)));
				}
				if (maxTempInCelsius != null) {
					stateChanges.add(mContext.getString(R.string.activity_device_single_temp, Math.round(maxTempSetPoint)));
				}
			}
		} else if ("refrigerator".equals(deviceType)) {
			Double freezerSetPointCelsius = getFreezerSetPoint(reading);
			Double refrigeratorSetPointCelsius = getFridgeSetPoint(reading);

			Double freezerSetPoint = TempUtil.celsiusToPreferred(freezerSetPointCelsius);
			Double refrigeratorSetPoint = TempUtil.celsiusToPreferred(refrigeratorSetPointCelsius);

			String freezerString = mContext.getString(R.string.freezer).toLowerCase();
			String refrigeratorString = mContext.getString(R.string.refrigerator).toLowerCase();

			if (freezerSetPoint != null) {
				String temperature = mContext.getString(R.string.activity_device_single_temp, Math.round(freezerSetPoint));
				// The lower-cased compartment name goes before the 'set to' sentence, one phrase
				// per compartment that has a value.
				stateChanges.add(freezerString + " " + String.format(deviceSetToString, temperature));
			}

			if (refrigeratorSetPoint != null) {
				String temperature = mContext.getString(R.string.activity_device_single_temp, Math.round(refrigeratorSetPoint));
				stateChanges.add(refrigeratorString + " " + String.format(deviceSetToString, temperature));
			}
		} else {
			if (maxTempSetPoint != null) {
				stateChanges.add(mContext.getString(R.string.activity_device_single_temp, maxTempSetPoint.intValue()));
			} else if (tempSetPoint != null) {
				stateChanges.add(mContext.getString(R.string.activity_device_single_temp, tempSetPoint.intValue()));
			}
		}

		return BaseActivityFeedUtil.joinWithAnd(stateChanges);
	}

	public final String getSleepModeString(Context context, boolean enabled) {
		return BaseActivityFeedUtil.getBooleanString(context,
			enabled,
			R.string.activity_state_sleep_mode_on,
			R.string.activity_state_sleep_mode_off);
	}

	/**
	 * Math.round gives the nearest whole degree, with halves rounded up: 21.5 shows as 22 and -0.4
	 * shows as 0.
	 */
	public String getTemperatureString(Context context, double celsius) {
		return context.getString(R.string.activity_sensor_temperature, Math.round(celsius));
	}

	/**
	 * Only a unit of 'c', in any case, means Celsius; every other value is shown as Fahrenheit.
	 * The label is lower-cased before insertion.
	 */
	public String getUnitsChangedString(Context context, UnitConfiguration unitConfiguration) {
		String unitString = context.getString(unitConfiguration.getTemperatureUnit().equalsIgnoreCase("c")
			? R.string.celsius
			: R.string.fahrenheit);

		return context.getString(R.string.activity_display_units_set_to, unitString.toLowerCase());
	}

	public final String getUsersHomeAwayString(Context context, boolean usersAway) {
		return BaseActivityFeedUtil.getBooleanString(context,
			usersAway,
			R.string.activity_state_away,
			R.string.activity_state_home);
	}

	public String getVibrationString(Context context, boolean vibration) {
		return BaseActivityFeedUtil.getBooleanString(context,
			vibration,
			R.string.activity_sensor_vibration_started,
			R.string.activity_sensor_vibration_stopped);
	}

	public final String getVolumeChangedString(Context context, Integer value) {
		return context.getString(R.string.activity_state_volume_changed, value);
	}

	/**
	 * Returns 0 for modes without an icon, including null, and getIconRes treats 0 as no match.
	 * 'auto' shares the eco icon, and 'aux' shares the heat icon.
	 */
	public final int iconResForMode(String mode) {
		int resId = 0;
		if ("cool_only".equals(mode)) {
			resId = R.drawable.ic_cool;
		} else if ("auto_eco".equals(mode)
			|| "eco".equals(mode)) {
			resId = R.drawable.ic_eco;

		} else if ("fan_only".equals(mode)) {
			resId = R.drawable.ic_fan;
		} else if ("performance".equals(mode)) {
			resId = R.drawable.ic_energy;
		} else if ("auto".equals(mode)) {
			resId = R.drawable.ic_eco;
		} else if ("heat_only".equals(mode)
			|| "aux".equals(mode)) {
			resId = R.drawable.ic_heat;
		}

		return resId;
	}

	/**
	 * The cast assumes the changed object is a SensorPod. Scans the pod's capability fields in
	 * order and returns at the first 'opened' field with a known category, or at the first
	 * 'motion' field. An 'opened' field whose category is null does not stop the scan. If nothing
	 * matches, or the pod is null, the stroke icon for the navigation type is used.
	 */
	public final int iconResForSensorActivity() {
		SensorPod pod = (SensorPod) mActivityElement.getChangedObject();
		if (pod != null) {
			for (FieldType fieldType : pod.getCapabilities().getFields()) {
				final String fieldName = fieldType.getFieldName();
				if ("opened".equalsIgnoreCase(fieldName)) {

					boolean opened = false;
					ObjectState reading = mActivityElement.getReading();

					// Without an 'opened' field in the reading, the sensor is drawn as closed.
					if (reading != null && reading.hasField("opened")) {
						opened = reading.getBooleanValue("opened");
					}

					final String category = pod.getCategory(mContext);
					if (category != null) {
						return OpenedSensor.getStrokeIconRes(category, opened);
					}
				} else if ("motion".equalsIgnoreCase(fieldName)) {
					return R.drawable.ic_device_motion_stroke;
				}

			}
		}

		String navigationType = mActivityElement.getChangedObjectType();
		CacheableApiElement changedObject = mActivityElement.getChangedObject();
		if (changedObject != null && changedObject instanceof WinkDevice) {
			navigationType = ((WinkDevice) changedObject).getNavigationType();
		}

		return DeviceType.getStrokeRes(navigationType);
	}

	/**
	 * Only smoke or CO detection counts as serious. getColorRes and getDeviceIconColor both use
	 * this to choose red.
	 */
	public boolean isSeriousEvent(ObjectState reading) {
		return reading.getBooleanValue("smoke_detected") || reading.getBooleanValue("co_detected");
	}

	/**
	 * Carries either a color resource id or a raw color string from the reading.
	 * getDeviceIconColor always sets iconColorRes and sets iconColor only for readings whose color
	 * field is reached.
	 */
	public static class IconColors {
		public int iconColorRes;
		public String iconColor;
	}
}
