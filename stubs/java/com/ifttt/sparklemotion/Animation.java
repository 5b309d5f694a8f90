/*
 * Stand-in for SparkleMotion's Animation (com.ifttt.sparklemotion): work done on a view while the
 * pager scrolls through the animation's pages; interpolatedTime runs from 0 to 1 over them.
 */
package com.ifttt.sparklemotion;

import android.view.View;

public abstract class Animation {
    final Page page;

    public Animation(Page page) {
        this.page = page;
    }

    /**
     * @param pageView the animated view
     * @param interpolatedTime progress through this animation's pages, 0 to 1
     * @param pageOffset the pager's scroll offset within the current page, 0 to 1
     */
    public abstract void onAnimate(View pageView, float interpolatedTime, float pageOffset);
}
