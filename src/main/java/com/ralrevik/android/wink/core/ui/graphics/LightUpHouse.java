/*
 * Compound view that shows a house picture chosen by a lit level from 0 to 3, plus four window
 * views whose backgrounds follow per-window light levels from 0 to 2. The constructor reads both
 * kinds of level from XML attributes, inflates the layout, collects the windows in left, center,
 * right, top order, then draws the picture and the windows. mLightLevel and mWindowViews share
 * that index order. Each setter updates the stored level and redraws only the part it affects.
 */
package com.ralrevik.android.wink.core.ui.graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrevik.android.wink.core.R;

public class LightUpHouse extends FrameLayout {
    public final ImageView mHouseImage;
    /**
     * Index 0 is left, 1 center, 2 right and 3 top, the same order as mLightLevel.
     */
    public final View[] mWindowViews;
    public final         Context mContext;
    public int           mHouseLitLevel;
    public int[]         mLightLevel;

    public LightUpHouse(Context context) {
        this(context, null);
    }

    public LightUpHouse(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LightUpHouse, 0, 0);
        try {
            mHouseLitLevel = a.getInteger(R.styleable.LightUpHouse_houseLitLevel, 0);

            mLightLevel = new int[] {0, 0, 0, 0};
            // A lightLevel of 0 or more overrides the four per-window attributes, and -1 marks it
            // as absent; for example lightLevel=2 fills all four entries with 2.
            int lightLevel = a.getInteger(R.styleable.LightUpHouse_lightLevel, -1);
            if (lightLevel > -1) {
                mLightLevel = new int[] {lightLevel, lightLevel, lightLevel, lightLevel};
            }
            else {
                mLightLevel[0] = a.getInteger(R.styleable.LightUpHouse_lightLevelLeft, 0);
                mLightLevel[1] = a.getInteger(R.styleable.LightUpHouse_lightLevelCenter, 0);
                mLightLevel[2] = a.getInteger(R.styleable.LightUpHouse_lightLevelRight, 0);
                mLightLevel[3] = a.getInteger(R.styleable.LightUpHouse_lightLevelTop, 0);
            }


        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }

        inflate(context, R.layout.light_up_house, this);

        mHouseImage = (ImageView) findViewById(R.id.house_image);
        mWindowViews = new View[] {
                findViewById(R.id.left_window),
                findViewById(R.id.center_window),
                findViewById(R.id.right_window),
                findViewById(R.id.top_window),
        };

        // Called only after the views are looked up, because both methods write into them.
        setHouseImage();
        setWindowColors();
    }

    private void setWindowColor(int index) {
        int color = 0;
        // Picks a color resource id for the level; it is turned into an actual color value only in
        // the setBackgroundColor call.
        switch (mLightLevel[index]) {
            case 0 :
                color = R.color.wink_dark_slate;
                break;
            case 1 :
                color = R.color.wink_yellow_oasis;
                break;
            case 2 :
                color = R.color.wink_light_yellow;
                break;
        }
        mWindowViews[index].setBackgroundColor(
                getResources().getColor(color));
    }

    public final void setHouseImage() {
        int drawableID = 0;
        // Level 0 uses the daytime picture, and levels 1 to 3 use night pictures without drawn
        // windows, which are instead shown by the separate window views.
        switch (mHouseLitLevel) {
            case 0 :
                drawableID = R.drawable.house_day;
                break;
            case 1 :
                drawableID = R.drawable.house_night_light_no_windows;
                break;
            case 2 :
                drawableID = R.drawable.house_night_medium_no_windows;
                break;
            case 3 :
                drawableID = R.drawable.house_night_no_windows;
                break;
        }
        mHouseImage.setImageDrawable(getResources().getDrawable(drawableID));
    }

    public void setHouseLitLevel(int level) {
        mHouseLitLevel = level;
        setHouseImage();
    }

    public void setLightLevel(int level) {
        // Each per-window call already recolors its own window.
        for (int i = 0; i < mLightLevel.length; i++) {
            setLightLevel(i, level);
        }
        setWindowColors();
    }

    public void setLightLevel(int index, int level) {
        // Index follows the window order, from 0 for left to 3 for top.
        mLightLevel[index] = level;
        setWindowColor(index);
    }

    public final void setWindowColors() {
        for (int i = 0; i < mWindowViews.length; i++) {
            setWindowColor(i);
        }
    }

}
