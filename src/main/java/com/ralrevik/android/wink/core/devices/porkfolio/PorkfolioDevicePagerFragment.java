/*
 * Pages through piggy-bank devices, building a PorkfolioView for each page and remembering, per
 * bank id, whether that bank's view last reported it was moving. The view's update listener
 * records the flag and reports a state change to the fragment. configureView reads the flag back
 * to restore the view, and page selection reads it to hide the pager indicator while the bank is
 * moving; in both places a missing flag counts as false.
 */
package com.ralrevik.android.wink.core.devices.porkfolio;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.porkfolio.ui.PorkfolioView;

import java.util.HashMap;

public class PorkfolioDevicePagerFragment extends BaseDevicePagerFragment {
    /**
     * Lives on the fragment rather than the views, so the flag outlives a page's view; entries are
     * added or overwritten but never removed.
     */
    public HashMap<String, Boolean> mStashStatus = new HashMap<String, Boolean>();

    @Override
    public void configureView(ViewGroup view, CacheableApiElement device) {
        super.configureView(view, device);

        PorkfolioView pof = (PorkfolioView)view;
        final PiggyBank pig = (PiggyBank) device;

        pof.setParentFragment(this);
        pof.setPiggyUpdatesListener(new PorkfolioView.PiggyUpdatesListener() {
            @Override
            public void onPorkfolioUpdate(PiggyBank pig, boolean isMoving) {
                mStashStatus.put(pig.getId(), isMoving);
                PorkfolioDevicePagerFragment.this.onStateChanged(pig);
            }
        });

        // A missing key or a null value both give false, so a bank that has never reported an
        // update starts as not moving.
        pof.setPiggyBank(pig, mStashStatus.containsKey(pig.getId()) && mStashStatus.get(pig.getId()) != null ? mStashStatus.get(pig.getId()) : false);
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement cacheableApiElement) {
        return new PorkfolioView(getActivity());
    }

    @Override
    public void onViewPageSelected(int position) {
        super.onViewPageSelected(position);

        PiggyBank pig = (PiggyBank) getElement(position);
        boolean isMoving = mStashStatus.containsKey(pig.getId()) && mStashStatus.get(pig.getId()) != null ? mStashStatus.get(pig.getId()) : false;
        // A moving bank hides the indicator and a still one shows it, e.g. a stored true gives
        // setPagerIndicatorVisible(false).
        setPagerIndicatorVisible(!isMoving);
    }

    @Override
    public String getObjectType() {
        return "piggy_bank";
    }
}
