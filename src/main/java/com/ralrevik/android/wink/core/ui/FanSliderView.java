/*
 * A SliderView that differs only in returning 0 from getOptionButtonMarginY, so its option buttons
 * get no vertical margin; each constructor passes straight to SliderView.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;

public class FanSliderView extends SliderView {

    public FanSliderView(final Context context) {
        super(context);
    }

    public FanSliderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FanSliderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getOptionButtonMarginY() {
        return 0;
    }
}
