/* Stand-in for SparkleMotion's AlphaAnimation: fades a view from one alpha to another over its pages. */
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

public class AlphaAnimation extends Animation {
    private final float fromAlpha;
    private final float toAlpha;

    public AlphaAnimation(Page page, float fromAlpha, float toAlpha) {
        super(page);
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    @Override
    public void onAnimate(View pageView, float interpolatedTime, float pageOffset) {
        pageView.setAlpha(fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
    }
}
