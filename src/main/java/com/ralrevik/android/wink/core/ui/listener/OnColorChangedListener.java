package com.ralrevik.android.wink.core.ui.listener;

/**
 * An interface listener for receiving notification of wink color changes
 */
public interface OnColorChangedListener {

    /**
     * Called when the user changes the wink's color.
     *
     * @param color  The newly changed color values.
     */
    public void onColorChanged(int color);

}
