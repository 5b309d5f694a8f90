/*
 * Shows a row for an object with two states as a two-option slider, where option 0 is the inactive
 * state and option 1 the active state. Subclasses supply the state values, icons, object-type
 * label and the reaction to a toggle. The base constructor inflates the layout and then calls
 * createView, which binds the slider and label and routes slider clicks to onToggleChanged.
 * configure fills the slider options once from the subclass hooks. When the device is disabled and
 * isSingleState is true, setSingleState swaps the slider for a fixed icon and capitalized state
 * text.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

import java.util.Arrays;

public abstract class BaseBinaryStateListViewItem extends BaseStateListViewItem {

    public SliderView mSliderView;
    public TextView mDeviceTextView;

    public BaseBinaryStateListViewItem(Context context) {
        super(context);
    }

    public BaseBinaryStateListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void onToggleChanged(boolean active);

    public abstract int inactiveState();

    public abstract int activeState();

    public abstract int inactiveIcon();

    public abstract int activeIcon();

    public abstract int getObjectType();

    /**
     * Returns zero by default; a subclass that returns true from isSingleState must override this,
     * because setSingleState passes the value to setImageResource.
     */
    public int getIconState() {
        return 0;
    }

    /**
     * Returns zero by default; a subclass that returns true from isSingleState must override this,
     * because setSingleState resolves it with getString.
     */
    public int getTextState() {
        return 0;
    }

    public boolean isSingleState() {
        return false;
    }

    /**
     * Maps true to index 1 and false to index 0, the order set in configure, and calls
     * onToggleChanged itself instead of relying on the slider's click listener.
     */
    public void setActive(boolean active) {
        mSliderView.selectOption(active ? 1 : 0);
        onToggleChanged(active);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.binary_listview_item_detail;
    }

    @Override
    public int getStateLayoutRes() {
        return R.id.state_layout;
    }

    @Override
    public void configure(ObjectWithState obj, ObjectState desiredState) {
        super.configure(obj, desiredState);
        setTitle(obj.getDisplayName(getContext()));
        // The hasOptions guard keeps repeated configure calls from rebuilding the slider.
        if (!mSliderView.hasOptions()) {
            int[] optionColors = new int[2];
            Arrays.fill(optionColors, R.drawable.tall_blue_rounded_rect);

            int[] overlayColors = new int[2];
            Arrays.fill(overlayColors, R.color.white);

            // Order matters: index 0 is the inactive state and index 1 the active one, which
            // setActive and the click listener in createView both assume.
            int[] options = new int[] {inactiveState(),
                    activeState()};
            int[] icons = new int[] {inactiveIcon(), activeIcon()};
            mSliderView.setOptions(options, optionColors, icons);
        }
    }


    @Override
    public void createView() {
        super.createView();
        mSliderView = (SliderView) findViewById(R.id.slider_view);
        mDeviceTextView = (TextView) findViewById(R.id.device_label);

        mSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int index) {
                // Only index 1 counts as active, so any other index reports inactive.
                onToggleChanged(index == 1);
            }
        });

        // getObjectType is a string resource id, passed to setText(int).
        mDeviceTextView.setText(getObjectType());
    }

    /**
     * Only the disabled path acts; passing true never restores the slider once setSingleState has
     * hidden it.
     */
    public void setDeviceEnabled(boolean enabled) {
        if (!enabled) {
            if(isSingleState()) {
                setSingleState();
            }
        }
    }

    public final void setSingleState() {
        ((RelativeLayout) findViewById(R.id.binary_layout)).setVisibility(View.GONE);
        ColorableImageView imageView = (ColorableImageView) findViewById(R.id.device_icon_state);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(getIconState());
        TextView textView = (TextView) findViewById(R.id.device_state_text);
        textView.setVisibility(View.VISIBLE);
        // Upper-cases only the first character and keeps the rest, so "off" becomes "Off".
        StringBuilder sb = new StringBuilder(getContext().getString(getTextState()));
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        textView.setText(sb.toString());
    }
}
