/*
 * Builds circle drawables filled from color resources, and state-list drawables that switch
 * between them on press, selection or focus. The one-color builder makes a single circle. The
 * three-color builder makes three circles and passes them to getStateDrawable. The named getters
 * are presets of size and color.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class DrawableFactory {

    public static Drawable getCircleDrawable(Context context, int diameter, int drawColor) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        // A diameter of 0 sets no intrinsic size, so the circle takes whatever bounds its view
        // gives it.
        if (diameter != 0) {
            drawable.setIntrinsicWidth(diameter);
            drawable.setIntrinsicHeight(diameter);
        }
        // drawColor is a color resource id, resolved here.
        int color = context.getResources().getColor(drawColor);
        drawable.getPaint().setColor(color);
        int padding = Utils.scale(context, 5);
        // The same padding, Utils.scale(context, 5), is reported on all four sides of the
        // drawable.
        drawable.setPadding(new Rect(padding, padding, padding, padding));
        return drawable;
    }

    public static Drawable getCircleDrawable(Context context, int diameter, int color, int colorPressed, int colorSelected) {
        Drawable normalDrawable = getCircleDrawable(context, diameter, color);
        Drawable pressedDrawable = getCircleDrawable(context, diameter, colorPressed);
        Drawable selectedDrawable = getCircleDrawable(context, diameter, colorSelected);
        // The normal circle covers both the enabled and the default state, and the selected circle
        // also covers focused.
        return getStateDrawable(normalDrawable, normalDrawable, pressedDrawable, selectedDrawable, selectedDrawable);
    }

    public static Drawable getLightIconDrawable(Context context) {
        return getCircleDrawable(context, Utils.scale(context, 120), R.color.wink_yellow, R.color.wink_orange, R.color.wink_orange);
    }

    public static Drawable getRobotDrawable(Context context) {
        return getCircleDrawable(context, Utils.scale(context, 48), R.color.wink_robot_green, R.color.wink_robot_green, R.color.wink_robot_green);
    }

    public static Drawable getShortcutDrawable(Context context, int size) {
        // The size is passed through Utils.scale, while the other presets use a fixed 120 or 48.
        return getCircleDrawable(context, Utils.scale(context, size), R.color.wink_blue, R.color.wink_blue_shaded, R.color.wink_blue_shaded_40);
    }

    public static Drawable getShortcutLightDrawable(Context context) {
        return getCircleDrawable(context, Utils.scale(context, 120), R.color.light_gray, R.color.light_gray, R.color.light_gray);
    }

    public static Drawable getStateDrawable(Drawable enabledDrawable, Drawable defaultDrawable, Drawable pressedDrawable, Drawable selectedDrawable, Drawable focusedDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, so this order sets the
        // priority: pressed, then selected, focused, enabled, and last the empty catch-all. For
        // example, a view that is both pressed and selected shows the pressed drawable.
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        drawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        drawable.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
        drawable.addState(new int[] { android.R.attr.state_enabled }, enabledDrawable);
        drawable.addState(new int[] {}, defaultDrawable);
        return drawable;
    }

    public static Drawable getTransparentDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.clear_color);
    }
}
