/*
 * Shows a read-only screen with a thermostat's technician name and phone number. onCreateView sets
 * the title, inflates the layout and keeps both text views. onViewCreated then loads the
 * thermostat by its object_id argument and fills the two views with the stored values.
 */
package com.ralrevik.android.wink.core.devices.thermostat.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class ServiceInformationFragment extends BaseFragment {
    public Thermostat mThermostat;
    public TextView mTechnicianName;
    public TextView mTechnicianPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.setActionBarTitle(getActivity(), getString(R.string.service_information));
        View v = inflater.inflate(R.layout.service_information, container, false);
        mTechnicianName = (TextView) v.findViewById(R.id.technician_name);
        mTechnicianPhone = (TextView) v.findViewById(R.id.technician_phone);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, so both text views already exist here.
        mThermostat = Thermostat.retrieve(getArguments().getString("object_id"));
        mTechnicianName.setText(mThermostat.getDisplayStringValue("technician_name"));
        mTechnicianPhone.setText(mThermostat.getDisplayStringValue("technician_phone"));
    }
}
