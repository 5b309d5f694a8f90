/*
 * Stand-in for the Philips Hue SDK's PHUtilities: converts a CIE 1931 x/y colour point (at full
 * luminance) to an sRGB colour int through the standard XYZ to linear sRGB matrix and sRGB gamma.
 * The model argument is not used: every point is mapped the same way.
 */
package com.philips.lighting.hue.sdk.utilities;

public class PHUtilities {
    public static int colorFromXY(float[] xy, String model) {
        double x = xy[0];
        double y = xy[1] <= 0 ? 1e-6 : xy[1];
        double bigY = 1.0;
        double bigX = bigY / y * x;
        double bigZ = bigY / y * (1.0 - x - y);
        double r = 3.2406 * bigX - 1.5372 * bigY - 0.4986 * bigZ;
        double g = -0.9689 * bigX + 1.8758 * bigY + 0.0415 * bigZ;
        double b = 0.0557 * bigX - 0.2040 * bigY + 1.0570 * bigZ;
        r = Math.max(r, 0);
        g = Math.max(g, 0);
        b = Math.max(b, 0);
        double max = Math.max(r, Math.max(g, b));
        if (max > 1.0) {
            r /= max;
            g /= max;
            b /= max;
        }
        return 0xFF000000 | (channel(r) << 16) | (channel(g) << 8) | channel(b);
    }

    private static int channel(double linear) {
        double c = linear <= 0.0031308 ? 12.92 * linear : 1.055 * Math.pow(linear, 1 / 2.4) - 0.055;
        return (int) Math.round(Math.min(1.0, Math.max(0.0, c)) * 255);
    }
}
