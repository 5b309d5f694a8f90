/*
 * Static lookup tables for setting up dials. Three lists hold, at matching indexes, each dial's
 * icon, its channel type and its label, so an index found in one list selects the matching entry
 * in the others. Each channel with selectable readings has a list of display strings paired with a
 * list of API reading type strings in the same order, and the two ByChannel methods pick those
 * lists by channel type. Transit and temperature options follow the same pairing, and
 * getFullAddress joins the lines of an address.
 */
package com.ralrevik.android.wink.core.devices.nimbus.util;

import android.location.Address;

import com.ralrevik.android.wink.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NimbusResources {
	/**
	 * Index i here is the icon for channel type mDialTypes.get(i); Arrays.asList gives a
	 * fixed-size list, so add and remove throw UnsupportedOperationException.
	 */
	public static List<Integer> mIconDialRes = Arrays.asList(
			R.drawable.ic_time_event,
			R.drawable.ic_weather_cloudy,
			R.drawable.ic_traffic,
			R.drawable.ic_calendar,
			R.drawable.ic_email,
			R.drawable.ic_logo_facebook,
			R.drawable.ic_logo_instagram,
			R.drawable.ic_logo_twitter,
			R.drawable.ic_logo_fitbit,
			R.drawable.ic_device_porkfolio_fill,
			R.drawable.ic_device_eggminder_fill
					  );

	// channel types, in the same order as mIconDialRes and mDialNames
	public static List<Integer> mDialTypes = Arrays.asList(
			1,
			2,
			3,
			4,
			5,
			6,
			7,
			8,
			9,
			12,
			11
						   );

	/**
	 * All three lists hold 11 entries; index 9 pairs type 12 with the Porkfolio icon and name, and
	 * index 10 pairs type 11 with Eggminder.
	 */
	public static List<Integer> mDialNames = Arrays.asList(
			R.string.time,
			R.string.nimbus_weather_label,
			R.string.nimbus_traffic_label,
			R.string.nimbus_calendar_label,
			R.string.nimbus_email_label,
			R.string.nimbus_facebook_label,
			R.string.nimbus_instagram_label,
			R.string.nimbus_twitter_label,
			R.string.nimbus_fitbit_label,
			R.string.nimbus_porkfolio,
			R.string.nimbus_eggminder
					  );

	/**
	 * Lines are joined with ", ", so lines "A" and "B" give "A, B", and an address with no lines
	 * gives an empty string.
	 */
	public static String getFullAddress (Address address) {
		StringBuilder sb = new StringBuilder();
		// getMaxAddressLineIndex() is the last valid index, or -1 when there are no lines
		if (address.getMaxAddressLineIndex() >= 0) {
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				sb.append(address.getAddressLine(i));
				if (i < address.getMaxAddressLineIndex()) {
					sb.append(", ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Index 0 pairs the "time to" label with "travel_time", the reading type DialView checks for
	 * countdown-style traffic faces.
	 */
	public static List<Integer> trafficReadTypes () {
		return Arrays.asList(R.string.nimbus_time_to, R.string.nimbus_traffic_conditions);
	}

	public static List<String> trafficAPIReadTypes () {
		return Arrays.asList("travel_time", "travel_conditions");
	}

	/**
	 * "time_of" is the calendar reading that DialView always shows on the clock face.
	 */
	public static List<Integer> calendarReadTypes () {
		return Arrays.asList(R.string.nimbus_time_until, R.string.nimbus_time_of);
	}

	public static List<String> calendarAPIReadTypes () {
		return Arrays.asList("time_until", "time_of");
	}

	/**
	 * Instagram and Facebook offer the same labels and the same API strings.
	 */
	public static List<Integer> instagramReadTypes () {
		return Arrays.asList(R.string.nimbus_likes, R.string.nimbus_comments);
	}

	public static List<String> instagramAPIReadTypes () {
		return Arrays.asList("latest_like_count", "latest_comment_count");
	}

	public static List<Integer> twitterReadTypes () {
		return Arrays.asList(R.string.nimbus_retweets, R.string.nimbus_mentions,
		                     R.string.nimbus_direct_mention);
	}

	public static List<String> twitterAPIReadTypes () {
		return Arrays.asList("latest_retweet_count", "recent_mention_count",
		                     "recent_direct_message_count");
	}

	public static List<Integer> facebookReadTypes () {
		return Arrays.asList(R.string.nimbus_likes, R.string.nimbus_comments);
	}

	public static List<String> facebookAPIReadTypes () {
		return Arrays.asList("latest_like_count", "latest_comment_count");
	}

	public static List<Integer> fitbitReadTypes () {
		return Arrays.asList(R.string.nimbus_sleep, R.string.nimbus_calories, R.string.nimbus_steps);
	}

	public static List<String> fitbitAPIReadTypes () {
		return Arrays.asList("sleep_duration", "calorie_out_count", "step_count");
	}

	/**
	 * Channel types with no reading choices, such as 1, 2, 5, 11 and 12, get a new empty list;
	 * this method and readTypesByChannel cover the same six types, so their results line up by
	 * index.
	 */
	public static List<String> apiReadTypesByChannel (int channel) {
		switch (channel) {
			case 8: // twitter
				return twitterAPIReadTypes();
			case 4: // calendar
				return calendarAPIReadTypes();
			case 3: // traffic
				return trafficAPIReadTypes();
			case 7: // instagram
				return instagramAPIReadTypes();
			case 6: // facebook
				return facebookAPIReadTypes();
			case 9: // fitbit
				return fitbitAPIReadTypes();
			default:
				return new ArrayList<String>();
		}
	}

	/**
	 * The case list here must stay in step with apiReadTypesByChannel so label index i always
	 * means API string index i.
	 */
	public static List<Integer> readTypesByChannel (int channel) {
		switch (channel) {
			case 8: // twitter
				return twitterReadTypes();
			case 7: // instagram
				return instagramReadTypes();
			case 4: // calendar
				return calendarReadTypes();
			case 6: // facebook
				return facebookReadTypes();
			case 3: // traffic
				return trafficReadTypes();
			case 9: // fitbit
				return fitbitReadTypes();
			default:
				return new ArrayList<Integer>();
		}
	}

	/**
	 * Paired by index with transitModesAPI: driving is "car", transit is "transit", walking is
	 * "ped" and biking is "bike".
	 */
	public static List<Integer> transitModes () {
		return Arrays.asList(R.string.nimbus_transit_driving, R.string.nimbus_transit_transit,
		                     R.string.nimbus_transit_walking, R.string.nimbus_transit_biking);
	}

	public static List<String> transitModesAPI () {
		return Arrays.asList("car", "transit",
		                     "ped", "bike");
	}

	/**
	 * Paired by index with temperatureModesAPI: Celsius is "c" and Fahrenheit is "f".
	 */
	public static List<Integer> temperatureModes () {
		return Arrays.asList(R.string.celsius, R.string.fahrenheit);
	}

	public static List<String> temperatureModesAPI () {
		return Arrays.asList("c", "f");
	}
}
