/*
 * A switch made of an inflated toggle button and a thumb image that slides up and down. Its
 * content is inflated only when it is first attached to a window. Until then, setChecked just
 * stores the value in mChecked, and on each attach the toggle is set to that stored value. A
 * change on the toggle animates the thumb and is then passed to the outer listener.
 */
package com.ralrevik.android.wink.core.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class DipSwitch extends FrameLayout {

    public ToggleButton mToggleButton;
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    public boolean mAttachedToWindow;
    public boolean mChecked;

    public DipSwitch(Context context) {
        super(context);
    }
    public DipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DipSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // Inflates only once, so later attaches reuse the children already added, but the listener
        // below is set again on each attach.
        if (mToggleButton == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.dip_switch, this, true);
        }
        mToggleButton = (ToggleButton)findViewById(R.id.toggle_button);
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setChecked(isChecked, true);
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        // Applies any state set before attach; if this changes the toggle, its listener fires and
        // the thumb animates.
        mToggleButton.setChecked(mChecked);
    }

    public void setChecked(boolean isChecked) {
        mChecked = isChecked;
        // Before attach there is no toggle yet, so the value waits in mChecked.
        if (mAttachedToWindow) {
            mToggleButton.setChecked(isChecked);
        }
    }

    // Slides the thumb image up when checked and back down when unchecked.
    public void setChecked(boolean isChecked, boolean animate) {
        int ANIMATION_TIME = 300;
        ImageView thumbImageView = (ImageView) findViewById(R.id.thumb_image);
        // The animation takes 300 ms when animating and 0 ms otherwise, so a call without
        // animation jumps straight to the end position.
        int animationTime = animate ? ANIMATION_TIME : 0;
        float endValue = Utils.scale(getContext(), 35);
        ObjectAnimator animator;
        if (isChecked) {
            // A negative translationY moves the thumb up, so checked ends Utils.scale(context, 35)
            // above the rest position and unchecked goes back to 0.
            animator = ObjectAnimator.ofFloat(thumbImageView, "translationY", 0.f, -endValue);
            animator.setDuration(animationTime).start();
        } else {
            animator = ObjectAnimator.ofFloat(thumbImageView, "translationY", -endValue, 0.f);
            animator.setDuration(animationTime).start();
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }
}
