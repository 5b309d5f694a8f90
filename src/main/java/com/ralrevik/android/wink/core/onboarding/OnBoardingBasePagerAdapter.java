package com.ralrevik.android.wink.core.onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralrevik.android.wink.core.R;

/**
 * Simple view adapter for onboarding slide show.
 * Uses 'onboarding_base_view' to provide a consistent background for pages; each content view
 * is added to its 'onboarding_content' container.
 */
public abstract class OnBoardingBasePagerAdapter extends PagerAdapter {

    @Override
    public boolean isViewFromObject(View view, Object object) {
		// The page object is the inflated wrapper returned by instantiateItem, so identity is the
		// match.
		return view == object;
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // get view from layout inflater
        ViewGroup vg = (ViewGroup)LayoutInflater.from(container.getContext()).
                inflate(R.layout.onboarding_base_view, container, false);
        View view = getItem((ViewGroup)vg.findViewById(R.id.onboarding_content), position);
        // A null content view still yields an empty base page, so page positions stay aligned.
        if(view != null) {
            // The tag offset must match startAnimation, e.g. the page at position 2 is tagged 3.
            view.setTag(position + 1);
            // Image content keeps its own background; any other content view gets light gray.
            if (!(view instanceof ImageView)) {
                view.setBackgroundColor(container.getContext().getResources().getColor(R.color.light_gray));
            }
            ((ViewGroup)vg.findViewById(R.id.onboarding_content)).addView(view);
        }
        // The wrapper added here is the same object destroyItem removes later.
        container.addView(vg);
        return vg;
    }

    /**
     * Provides the content view for a page.
     * @param content the container the content view will be added to
     * @param position the position of the child
     * @return the content view
     */
    public abstract View getItem(ViewGroup content, int position);

}
