/*
 * Converts between stored Celsius values and the user's preferred unit, where "f" selects
 * Fahrenheit and any other unit means Celsius, and formats temperatures with no decimals, or "---"
 * for null.
 */
package com.ralrevik.android.wink.api.base;

import com.ralrevik.android.wink.api.User;

import java.util.Locale;

public class TempUtil {

	public static String formattedTemperatureWithUnit(Double celsius) {
		celsius = celsiusToPreferred(celsius);
		if (celsius != null) {
			// The value is converted and then rounded with %.0f: 20 °C with unit "f" becomes 68
			// and prints "68°F".
			return String.format("%.0f°%s", celsius, User.getPreferredUnits().getTemperatureUnit().equals("f") ? "F" : "C");
		} else {
			return "---";
		}
	}

	public static String formattedTemperature(Double celsius) {
		if (celsius != null) {
			return String.format("%.0f°", celsius);
		} else {
			return "---";
		}
	}

	public static String format() {
		String unit = User.getPreferredUnits().getTemperatureUnit();
		// The returned pattern uses %d, so callers must pass an integer.
		return "%d°" + (unit.equals("f") ? "F" : "C");
	}

	public static Double celsiusToPreferred(Double celsius) {
		String unit = User.getPreferredUnits().getTemperatureUnit();
		return unit.equals("f") ? celsiusToFahrenheit(celsius): celsius;
	}

	public static Double preferredToCelsius(Double temperature) {
		String unit = User.getPreferredUnits().getTemperatureUnit();
		return unit.equals("f") ? fahrenheitToCelsius(temperature): temperature;
	}

	public static Double celsiusToFahrenheit(Double celsius) {
		if (celsius == null) return null;
		return celsius * 1.8d + 32d;
	}

	public static Double fahrenheitToCelsius(Double fahrenheit) {
		if (fahrenheit == null) return null;
		return (fahrenheit - 32d) / 1.8d;
	}

	public static String preferredUnit() {
		String preferredUnit = "c";
		// Decided by the default locale alone, not by the user's stored preference.
		if (Locale.getDefault().equals(Locale.US)) {
			preferredUnit = "f";
		}
		return preferredUnit;
	}

}
