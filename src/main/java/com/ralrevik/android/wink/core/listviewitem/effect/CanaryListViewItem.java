/*
 * Edits a security-camera desired state with two controls: a three-option slider for "mode" and a
 * switch for "private". createView builds both and has each input write its key into the desired
 * state, then call onDesiredStateChange. configure first sets missing defaults, private true and
 * mode "away", then enables the slider only when private is false. Turning private on also removes
 * "mode" from the desired state.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.ui.SliderView;

import java.util.Arrays;

public class CanaryListViewItem extends BaseStateListViewItem {
    public SliderView mModeSliderView;
    public SwitchListViewItem mPrivateLayout;

    public CanaryListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanaryListViewItem(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        super.createView();

        mModeSliderView = (SliderView) findViewById(R.id.mode_slider_view);
        mPrivateLayout = (SwitchListViewItem) findViewById(R.id.privacy_layout);

        // The backgrounds and colors arrays each need one entry per option; all three use the same
        // drawable and text color.
        int[] backgrounds = new int[3];
        Arrays.fill(backgrounds, R.drawable.blue_rounded_rect_long);
        int[] colors = new int[3];
        Arrays.fill(colors, R.color.white);
        int[] optionTextIds = {R.string.away, R.string.home, R.string.night};
        mModeSliderView.setOptions(optionTextIds, backgrounds, colors, SliderView.Style.HORIZ_BUBBLE);
        mModeSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
            @Override
            public void onOptionClick(int option) {
                // Option indexes follow optionTextIds, 0 away, 1 home, 2 night, and must match
                // optionIndexForMode; any other index leaves "mode" as it was but still notifies.
                switch (option) {
                    case 0:
                        mDesiredState.setValue("mode", "away");
                        break;
                    case 1:
                        mDesiredState.setValue("mode", "home");
                        break;
                    case 2:
                        mDesiredState.setValue("mode", "night");
                        break;
                }
                onDesiredStateChange();
            }
        });

        mPrivateLayout.setTitle(getContext().getString(R.string.set_to_private));
        mPrivateLayout.setSubTitle(null);
        mPrivateLayout.setSeparatorHidden(true);
        mPrivateLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDesiredState.setValue("private", isChecked);

                if (isChecked) {
                    // Mode is dropped while private is on; turning private off does not restore it
                    // here.
                    mDesiredState.remove("mode");
                }

                onDesiredStateChange();
            }
        });
    }

    @Override
    public void configure(ObjectWithState effectObject, ObjectState stateFromServer) {
        super.configure(effectObject, stateFromServer);
        setTitle(effectObject.getDisplayName(getContext()));

        // setPrivate must run first because it may write the private default that the check below
        // reads.
        setPrivate();

        if (!mDesiredState.getBooleanValue("private")) {
            int selectedOption = optionIndexForMode();
            mModeSliderView.selectOption(selectedOption);
            mModeSliderView.setEnabled(true);
        } else {

            // An index of -1 clears the selection, and the disabled slider can't change mode while
            // private.
            mModeSliderView.selectOption(-1);
            mModeSliderView.setEnabled(false);
        }

        // Called even without user input, so defaults written by setPrivate or optionIndexForMode
        // are passed on.
        onDesiredStateChange();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.canary_listview_item;
    }

    @Override
    public int getStateLayoutRes() {
        return R.id.state_layout;
    }

    public final int optionIndexForMode() {
        // A missing mode defaults to "away", which is also written into the desired state; any
        // string other than away or home maps to 2.
        String currentState = mDesiredState.getStringValue("mode");
        if (currentState == null) {
            currentState = "away";
            mDesiredState.setValue("mode", "away");
        }
        if (currentState.equals("away")) {
            return 0;
        } else if (currentState.equals("home")) {
            return 1;
        } else {
            return 2;
        }
    }

    public final void setPrivate() {
        // A missing private flag defaults to true and is saved, so a new object starts private
        // with the slider disabled.
        Boolean aPrivate = mDesiredState.getBooleanValueAllowNull("private");
        if (aPrivate == null) {
            aPrivate = Boolean.TRUE;
            mDesiredState.setValue("private", aPrivate);
        }
        mPrivateLayout.setChecked(aPrivate);
    }
}
