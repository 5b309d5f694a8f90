/*
 * Shows a fridge entity as a list row with two temperature controls, one for the refrigerator set
 * point and one for the freezer set point. createView looks up both controls, gives each a default
 * temperature and wires its listener, and configure then fills them from the entity and its state,
 * so createView has to run before configure. Each control change is written into the desired state
 * under its set-point key and reported through onDesiredStateChange.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.ui.TempControlView;

/**
 * A fridge list view item
 */
public class FridgeListViewItem extends BaseStateListViewItem {

    public TempControlView mFridgeControlView;
    public TempControlView mFreezerControlView;
    public Fridge mFridge;

    public FridgeListViewItem(Context context) {
        super(context);
    }

    public FridgeListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void configure(ObjectWithState entity, ObjectState state) {
        super.configure(entity, state);
        mFridge = (Fridge)entity;
        setTitle(entity.getName());
        // Targets come only from a non-null state, so with no state the controls keep the target
        // they already show, while the limits below are still applied from the fridge.
        if (null != state) {
            Double temp = state.getTemperatureValue("refrigerator_set_point");
            Double freezerTemp = state.getTemperatureValue("freezer_set_point");
            mFridgeControlView.setTarget(temp);
            mFreezerControlView.setTarget(freezerTemp);
        }

        mFridgeControlView.setMaxMinTemp(mFridge.getMaxFridgeTemp(), mFridge.getMinFridgeTemp());
        mFreezerControlView.setMaxMinTemp(mFridge.getMaxFreezerTemp(), mFridge.getMinFreezerTemp());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fridge_listview_layout;
    }

    @Override
    public void createView() {
        super.createView();
        // Taken from the base class's effect object, and configure later replaces it with the
        // entity it is given.
        mFridge = (Fridge)mEffectObject;
        mFridgeControlView = (TempControlView) findViewById(R.id.fridge_temp_control);
        // The fridge control defaults to 4 degrees and the freezer control below to -21.5.
        mFridgeControlView.setDefaultTemp(4d);
        mFridgeControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
            @Override
            public void onChangeTarget(Double newTempTarget) {
                // Uses the same key that configure reads from the state, so the two stay in step.
                mDesiredState.setTemperatureValue("refrigerator_set_point", newTempTarget);
                onDesiredStateChange();
            }
        });
        mFreezerControlView = (TempControlView) findViewById(R.id.freezer_temp_control);
        mFreezerControlView.setDefaultTemp(-21.5d);
        mFreezerControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
            @Override
            public void onChangeTarget(Double newTempTarget) {
                mDesiredState.setTemperatureValue("freezer_set_point", newTempTarget);
                onDesiredStateChange();
            }
        });
    }

    @Override
    public int getStateLayoutRes() {
        return R.id.state_layout;
    }
}
