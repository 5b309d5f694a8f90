/*
 * Shows air conditioners in a device pager: in portrait the pager layout is visible, and in
 * landscape a graph of the current air conditioner replaces it. onCreateView looks up both views,
 * and onStart then calls configureView, which applies that visibility and asks the adapter to
 * refresh and load its elements. When the activity was opened with a budget category extra,
 * onCreate shows a budget dialog for the navigated device. Selecting a Group page locks the screen
 * to portrait, and other pages follow the sensor.
 */
package com.ralrevik.android.wink.core.devices.ac;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.ac.view.AcGraphView;
import com.ralrevik.android.wink.core.devices.ac.view.AcView;
import com.ralrevik.android.wink.core.devices.ac.view.BudgetDialogFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class AcDevicePagerFragment extends BaseDevicePagerFragment {
    public AcGraphView mAcGraphView;
    public RelativeLayout mPagerLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.ac_pager_layout;
    }

    @Override
    public void configureOrientation() {
        super.configureOrientation();
        // Portrait and landscape are exclusive here: exactly one of the pager layout and the graph
        // is visible.
        if (Utils.isPortrait(getActivity())) {
            mPagerLayout.setVisibility(View.VISIBLE);
            mAcGraphView.setVisibility(View.GONE);
        } else {
            mPagerLayout.setVisibility(View.GONE);
            mAcGraphView.setVisibility(View.VISIBLE);
            // Set the graph view to be the correct air conditioner
            if (mViewPager.getCurrentItem() < mActiveOrderedKeys.size()) {
                CacheableApiElement element = getElement(mViewPager.getCurrentItem());
                // Only AirConditioner elements go to the graph; groups and other element types
                // leave it unchanged.
                if (element instanceof AirConditioner) {
                    mAcGraphView.setAirConditioner((AirConditioner)element);
                }
            }

        }
    }

    /**
     * Orientation is applied first, so it works even while mPagerAdapter is still null; the
     * refresh and load run only once an adapter exists.
     */
    public final void configureView() {
        configureOrientation();
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
            mPagerAdapter.loadAllElements();
        }
    }

    /**
     * over may be null, which the projected-over case passes; the device id tells the dialog which
     * air conditioner the notice concerns.
     */
    public final void displayBudgetNotification(Float over, String acId) {
        BudgetDialogFragment fragment = new BudgetDialogFragment();
        fragment.setAirConditionerId(acId);
        fragment.setBudgetOverage(over);
        fragment.show(getChildFragmentManager(), "BudgetDialogFragment");
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement element) {
        super.configureView(view, element);

        // The cast holds because createDeviceView below always builds an AcView; each page view
        // reports state changes back to this fragment.
        AcView acView = (AcView)view;
        acView.setAirConditioner((WinkDevice)element);
        acView.setStateListener(this);
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        return new AcView(getActivity());
    }

    @Override
    public String getObjectType() {
        return "air_conditioner";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // Both the category extra and a navigation device key are needed, because the dialog is
        // tied to that device.
        if (intent.hasExtra("category") && mNavigationDeviceKey != null) {
            String category = intent.getExtras().getString("category");
            if (category.equals("budget_projected_over")) {
                displayBudgetNotification(null, mNavigationDeviceKey);
            } else if (category.equals("budget_soon_over") && intent.hasExtra("value") && intent.hasExtra("threshold")) {
                // The amount left is threshold minus value; for example, threshold 50 and value 42
                // give 8. The 0f defaults are not reached, because both extras were checked above.
                Float left = intent.getFloatExtra("threshold", 0f) - intent.getFloatExtra("value", 0f);
                displayBudgetNotification(left, mNavigationDeviceKey);
            }
            // The category is removed whether or not it matched, so a later onCreate reading the
            // same activity intent does not show the dialog again.
            getActivity().getIntent().removeExtra("category");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // configureOrientation dereferences both fields, so they must be set here before onStart
        // calls configureView.
        mPagerLayout = (RelativeLayout)view.findViewById(R.id.pager_layout);
        mAcGraphView = (AcGraphView)view.findViewById(R.id.graph_view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        configureView();
    }

    @Override
    public void onViewPageSelected(int position) {
        super.onViewPageSelected(position);

        if (getActivity() != null) {
            // A Group page forces portrait, which also keeps the landscape graph, built only for a
            // single air conditioner, hidden.
            if (getElement(position) instanceof Group) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }
}
