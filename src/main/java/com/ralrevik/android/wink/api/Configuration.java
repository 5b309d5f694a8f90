/*
 * Stores a display orientation as its wire string and converts it to and from the Orientation
 * enum, where top-bottom means TOP_BOTTOM and bottom-top means NORMAL.
 */
package com.ralrevik.android.wink.api;

import android.text.TextUtils;

public class Configuration extends ApiElement {
    public static final String TAG = Configuration.class.getSimpleName();

    public enum Orientation {
        TOP_BOTTOM("top-bottom"),
        NORMAL("bottom-top");

        private String value;
        Orientation(String val) {
            value = val;
        }

        /**
         * Matches the input exactly, case included, against each constant's wire string. Null,
         * empty or unrecognized input falls back to NORMAL, so "sideways" gives NORMAL.
         */
        public static Orientation fromValue(String val) {
            if (!TextUtils.isEmpty(val)) {
                for (Orientation o : Orientation.values()) {
                    if (o.value.equals(val)) {
                        return o;
                    }
                }
            }

            return Orientation.NORMAL;
        }
    }

    private String orientation;

    public Orientation getOrientation() {
        return Orientation.fromValue(orientation);
    }

    /**
     * A null argument is ignored and leaves the stored string as it was.
     */
    public void setOrientation(Orientation orientation) {
        if (orientation == null) {
            return;
        }

        this.orientation = orientation.value;
    }
}
