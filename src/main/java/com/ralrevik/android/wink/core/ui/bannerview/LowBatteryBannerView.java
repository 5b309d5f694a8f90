/*
 * Builds a low-battery banner with a red icon and a dark title on white, and offers a helper that
 * reuses one instance per parent, found by tag.
 */
package com.ralrevik.android.wink.core.ui.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.R;

public class LowBatteryBannerView extends BannerView {
    public final static Object LOW_BATTERY_BANNER_TAG = "LOW_BATTERY_BANNER_TAG";

    public LowBatteryBannerView(Context context) {
        this(context, null);
    }

    public LowBatteryBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LowBatteryBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor chains to this one, so the styling is applied once however the view is
        // built.
        initView();
    }

    public final void initView(){
        setTitleColorRes(R.color.wink_dark_slate);
        setBackgroundColor(getResources().getColor(R.color.white));
        setIconColorRes(R.color.wink_red);
    }

    /**
     * Only a level of exactly 0 picks battery_10; any other value, for example 0.15, picks
     * battery_25. The icon tint is the clear colour, so the red set in initView is overridden.
     */
    public void setBatteryLevel(double level){
        setIconRes(level == 0 ? R.drawable.battery_10 : R.drawable.battery_25, R.color.clear_color);
    }

    /**
     * findViewWithTag also searches descendants, so a banner nested deeper is reused rather than
     * duplicated. A new one is added full width and aligned to the bottom.
     */
    public static LowBatteryBannerView getOrCreateView(ViewGroup parent) {
        Object tag = LOW_BATTERY_BANNER_TAG;
        LowBatteryBannerView view = (LowBatteryBannerView) parent.findViewWithTag(tag);
        if (view == null) {
            view = new LowBatteryBannerView(parent.getContext());
            view.setTag(tag);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            parent.addView(view, params);
        }
        return view;
    }
}
