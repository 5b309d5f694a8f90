/*
 * Shows a row of tappable icons, one of them selected at a time, styles the selected icon apart
 * from the others, and reports each selection to a listener.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class SegmentedControlView extends LinearLayout {

    public SegmentedControlListener mListener;

public interface SegmentedControlListener {
    void onSelectedIndex(int selectedIndex);
}


    public SegmentedControlView(Context context) {
        super(context);
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Appends one ColorableImageView per drawable resource id, and each icon selects its own index
     * when tapped. It then selects index 0, which calls the listener, so
     * setSegmentedControlListener has to be called before this method.
     */
    public void setIcons(int[] icons) {
        for (int i = 0; i < icons.length; i++) {
            final int index = i;
            ColorableImageView imageView = new ColorableImageView(getContext());
            imageView.setImageResource(icons[i]);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                }
            });
            addView(imageView);
        }
        setSelectedIndex(0);
    }

    public void setSegmentedControlListener(SegmentedControlListener listener) {
        mListener = listener;
    }

    /**
     * Every child is cast to ColorableImageView, so only icons added by setIcons may be children.
     * The matching child gets a light gray tint on a dark slate fill, and the rest get a dark
     * slate tint on the stroke drawable. An index with no matching child highlights none but is
     * still reported.
     */
    public void setSelectedIndex(int index) {
        int disabledColor = getResources().getColor(R.color.light_gray);
        int normalColor = getResources().getColor(R.color.wink_dark_slate);
        for (int i = 0; i < getChildCount(); i++) {
            ColorableImageView imageView = (ColorableImageView) getChildAt(i);
            if (index == i) {
                imageView.setColor(disabledColor);
                imageView.setBackgroundColor(normalColor);
            } else {
                imageView.setColor(normalColor);
                imageView.setBackgroundResource(R.drawable.segmented_control_stroke);
            }
        }
        mListener.onSelectedIndex(index);
    }
}
