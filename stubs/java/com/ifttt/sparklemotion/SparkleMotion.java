/*
 * Stand-in for SparkleMotion (com.ifttt.sparklemotion.SparkleMotion): animate(...).on(decor)
 * puts the decor into the SparkleViewPagerLayout and runs the animations on it as the pager
 * scrolls.
 */
package com.ifttt.sparklemotion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SparkleMotion {
    private final SparkleViewPagerLayout layout;
    private final List<Animation> pending = new ArrayList<>();

    private SparkleMotion(SparkleViewPagerLayout layout) {
        this.layout = layout;
    }

    public static SparkleMotion with(SparkleViewPagerLayout layout) {
        return new SparkleMotion(layout);
    }

    public SparkleMotion animate(Animation... animations) {
        pending.addAll(Arrays.asList(animations));
        return this;
    }

    public void on(Decor decor) {
        layout.addDecor(decor, new ArrayList<>(pending));
        pending.clear();
    }
}
