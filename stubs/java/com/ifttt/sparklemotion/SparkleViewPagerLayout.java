/*
 * Stand-in for SparkleMotion's SparkleViewPagerLayout (com.ifttt.sparklemotion): a FrameLayout
 * holding a ViewPager and the decors put on it. Each scroll of the pager shows or hides each decor
 * by its pages and runs the animations whose pages hold the current position.
 */
package com.ifttt.sparklemotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a ViewPager and stacks decor views behind or above it. On each scroll, and after each
 * decor is added, decors are shown or hidden by their pages, and animations whose pages hold the
 * position run with time clamped to 0–1.
 */
public class SparkleViewPagerLayout extends FrameLayout {
    private final ViewPager viewPager;
    private final Map<Decor, List<Animation>> decors = new LinkedHashMap<>();

    public SparkleViewPagerLayout(Context context) {
        this(context, null);
    }

    public SparkleViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                update(position, positionOffset);
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    void addDecor(Decor decor, List<Animation> animations) {
        List<Animation> list = decors.get(decor);
        if (list == null) {
            list = new ArrayList<>();
            decors.put(decor, list);
            if (decor.contentView.getParent() == null) {
                addView(decor.contentView, decor.behindViewPage ? 0 : getChildCount());
            }
            if (decor.withLayer) {
                decor.contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
        list.addAll(animations);
        update(viewPager.getCurrentItem(), 0f);
    }

    private void update(int position, float positionOffset) {
        float current = position + positionOffset;
        for (Map.Entry<Decor, List<Animation>> entry : decors.entrySet()) {
            View view = entry.getKey().contentView;
            view.setVisibility(entry.getKey().page.contains(current) ? View.VISIBLE : View.INVISIBLE);
            for (Animation animation : entry.getValue()) {
                if (animation.page.contains(current)) {
                    float time = (current - animation.page.start) / animation.page.span();
                    animation.onAnimate(view, Math.min(1f, Math.max(0f, time)), positionOffset);
                }
            }
        }
    }
}
