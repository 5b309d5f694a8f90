/*
 * Builds a four-layer nose drawable from a single color and caches it. createNose derives a
 * lighter and a darker shade in HSV. It stacks a large light oval, an inset face oval in the base
 * color and two dark dot ovals, placed with LayerDrawable insets given in dp and converted to
 * pixels. getNose wraps this in a synchronized lookup in the static sNoses map, keyed by the color
 * int, so a color is built once and the same instance is returned while the map holds it.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

public final class NoseUtil {

    /**
     * Keyed by the ARGB color int and filled lazily by getNose.
     */
    public static Map<Integer, Drawable> sNoses = new HashMap<Integer, Drawable>();

    public static Drawable createOval(final int size, final int color) {
        return createOval(size, size, color);
    }

    /**
     * Height and width set both the intrinsic size and the bounds. Note the parameter order,
     * height first: createOval(dotHeight, dotWidth) gives an oval 36dp tall and 23dp wide.
     */
    public static Drawable createOval(final int height, final int width, final int color) {
        final ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        final Paint         paint = oval.getPaint();

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        oval.setIntrinsicHeight(height);
        oval.setIntrinsicWidth(width);
        oval.setBounds(new Rect(0, 0, width, height));

        return oval;
    }

    public static Drawable createNose(final Context context, final int color) {
        final float[] hsv = new float[3];

        // hsv[0] is hue in degrees, and hsv[1] and hsv[2] are saturation and value, each in 0..1.
        Color.colorToHSV(color, hsv);

        // Less saturation and more value make the highlight shade; the dark shade below does the
        // opposite. For example, hsv (0, 0.80, 0.60) gives highlight (0, 0.68, 0.70) and dark (0,
        // 0.95, 0.35).
        final int   highColor = Color.HSVToColor(new float[] {
                hsv[0], hsv[1] - 0.12f, hsv[2] + 0.10f
                });

        final int   darkColor = Color.HSVToColor(new float[] {
                hsv[0], hsv[1] + 0.15f, hsv[2] - 0.25f
                });

        // Every size is a fixed dp amount converted for the display density, and the (int) cast
        // truncates; at density 1.5, 180dp becomes 270px.
        final int   backWidth =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        180, context.getResources().getDisplayMetrics());

        // This is 75% of the back width, truncated: 270px gives 202px. When drawn, the face fills
        // the container minus its 22dp insets on each side.
        final int   faceWidth    = (int) ((double) backWidth * 0.75);
        final int   dotInsetSize =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        22, context.getResources().getDisplayMetrics());

        final int   dotHeight =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        36, context.getResources().getDisplayMetrics());

        final int   dotWidth =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        23, context.getResources().getDisplayMetrics());

        final int   dotLeftInset =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        108, context.getResources().getDisplayMetrics());

        final int   dotRightInset =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        50, context.getResources().getDisplayMetrics());

        final int   dotTopInset =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        75, context.getResources().getDisplayMetrics());

        final int   dotBottomInset =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        70, context.getResources().getDisplayMetrics());

        // Array order is drawing order: index 0 is the light back at the bottom, 1 is the face,
        // and 2 and 3 are the dark dots. setLayerInset below refers to layers by these indices.
        final Drawable[] layers = new Drawable[] {
                createOval(backWidth, highColor),
                createOval(faceWidth, color),
                createOval(dotHeight, dotWidth, darkColor),
                createOval(dotHeight, dotWidth, darkColor)
        };
        final LayerDrawable layerDrawable = new LayerDrawable(layers);

        layerDrawable.setLayerInset(1, dotInsetSize, dotInsetSize, dotInsetSize, dotInsetSize);
        // Layer 2 has a 108dp left and 50dp right inset, and layer 3 swaps them. In a 180dp-wide
        // box the dots span 108..130dp and 50..72dp, mirror images about the center; both span
        // 75..110dp vertically.
        layerDrawable.setLayerInset(2,
                dotLeftInset, dotTopInset, dotRightInset, dotBottomInset);
        layerDrawable.setLayerInset(3,
                dotRightInset, dotTopInset, dotLeftInset, dotBottomInset);

        return layerDrawable;
    }

    /**
     * Synchronized on the class, so two threads asking for the same color cannot both build and
     * store a nose. Callers share the returned instance, so changing its bounds or alpha affects
     * every other holder of that color.
     */
    public static synchronized Drawable getNose(final Context context, final int color) {
        if (sNoses.containsKey(color)) {
            return sNoses.get(color);
        } else {
            final Drawable nose = createNose(context, color);

            sNoses.put(color, nose);

            return nose;
        }
    }
}
