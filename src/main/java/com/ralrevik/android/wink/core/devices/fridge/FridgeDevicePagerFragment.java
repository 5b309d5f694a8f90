package com.ralrevik.android.wink.core.devices.fridge;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.fridge.view.FridgeView;

import java.util.List;

/**
 * Pager of fridge device views, registered under the "refrigerator" object type.
 */
public class FridgeDevicePagerFragment extends BaseDevicePagerFragment {

    /**
     * Overridable method for configuring style of the view
     *
     * @param view   the view to configure
     * @param device the device associated with the view
     */
    @Override
    public void configureView(ViewGroup view, CacheableApiElement device) {
        super.configureView(view, device);
        // Safe only because createDeviceView always builds a FridgeView.
        FridgeView fridgeView = (FridgeView) view;
        fridgeView.setStateListener(this);
        fridgeView.setFridge((Fridge) device, this, isKioskMode());
    }

    /**
     * Get the view associated with this device
     *
     * @return the device view
     */
    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        return new FridgeView(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches all robots on each resume so the fridge views reflect current alert robots.
        Robot.fetchAndPersistAll(getActivity(), new Robot.ListResponseHandler() {
            @Override
            public void onSuccess(List<Robot> items) {
                // The response can arrive after the fragment has gone or before the adapter
                // exists.
                if (isPresent() && mPagerAdapter != null) {
                    mPagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public String getObjectType() {
        return "refrigerator";
    }
}
