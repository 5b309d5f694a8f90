package com.ralrevik.android.wink.api.util;

import android.content.Context;
import android.graphics.Color;

/**
 * Colors of white light by color temperature (Kelvin).
 */
public class ColorUtil {
    /** Number of color stops between the lowest and highest temperature. */
    public static final int STOPS = 5;
    /** The stops are spread over a 290 degree arc of the full circle. */
    public static final float ARC_FRACTION = 290F / 360F;

    public static class ColorTemperatures {
        public int[] colors;
        public float[] colorPositions;
        public int[] temperatures;
    }

    public static ColorTemperatures getTemperaturesAndColors(int minKelvin, int maxKelvin) {
        ColorTemperatures result = new ColorTemperatures();
        result.colors = new int[STOPS];
        result.colorPositions = new float[STOPS];
        result.temperatures = new int[STOPS];
        for (int i = 0; i < STOPS; i++) {
            float fraction = i / (float) (STOPS - 1);
            result.temperatures[i] = minKelvin + Math.round((maxKelvin - minKelvin) * fraction);
            result.colors[i] = getColorForTemperature(result.temperatures[i]);
            result.colorPositions[i] = fraction * ARC_FRACTION;
        }
        return result;
    }

    /**
     * @return the color of the stop of [minKelvin, maxKelvin] nearest to kelvin
     */
    public static int getDiscreteColorForTemperature(Context context, int kelvin, int minKelvin, int maxKelvin) {
        ColorTemperatures stops = getTemperaturesAndColors(minKelvin, maxKelvin);
        int nearest = 0;
        for (int i = 1; i < STOPS; i++) {
            if (Math.abs(stops.temperatures[i] - kelvin) < Math.abs(stops.temperatures[nearest] - kelvin)) {
                nearest = i;
            }
        }
        return stops.colors[nearest];
    }

    /**
     * Black-body approximation of the color of light at the given temperature.
     */
    public static int getColorForTemperature(int kelvin) {
        double t = kelvin / 100.0;
        double red;
        double green;
        double blue;
        if (t <= 66) {
            red = 255;
            green = 99.4708025861 * Math.log(t) - 161.1195681661;
            blue = t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        } else {
            red = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            green = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
            blue = 255;
        }
        return Color.rgb(clamp(red), clamp(green), clamp(blue));
    }

    public static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
