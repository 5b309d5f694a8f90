/*
 * A full-screen page that shows the temperature unit choices of one device through a
 * TemperatureUnitSection. onViewCreated loads the device from the "object_key" argument. It then
 * hides the activity's action bar and shows the fragment's own bar, titled with the device name.
 * Both Cancel and Done just finish the activity.
 */
package com.ralrevik.android.wink.core.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.sectionallist.TemperatureUnitSection;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

public class TemperatureUnitFragment extends SectionalListFragment {

    public WinkDevice mDevice;

    @Override
    public void createSections() {
        // The section reads mDevice, which onViewCreated sets from the arguments.
        TemperatureUnitSection tuc = new TemperatureUnitSection(getActivity());
        tuc.setDevice(mDevice);
        addSection(tuc);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // Expects arguments that hold "object_key", which SettingsSection.onItemClick supplies.
        // mDevice is then used without a null check.
        mDevice = WinkDevice.retrieve(getArguments().getString("object_key"));
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Stands in for the hidden activity bar with this fragment's own configurable bar, with
        // its left control hidden.
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(mDevice.getName());
        mActionBar.setSubTitle(getString(R.string.temperature_units));
        mActionBar.setLeftVisible(false);

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                // Nothing is saved here: Cancel and Done behave the same way.
                getActivity().finish();
            }

            @Override
            public void onDone() {
                getActivity().finish();
            }

            @Override
            public void onEdit() {
                // not used here
            }
        });
    }

}
