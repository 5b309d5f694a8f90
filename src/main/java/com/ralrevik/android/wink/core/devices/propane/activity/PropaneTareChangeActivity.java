/*
 * Screen for editing a propane tank's tare. onCreate reads the device id from the "object_id"
 * extra, takes the tank from the local store or fetches it, and then fills the field and title
 * through setUpDevice. Done parses the field, stores the new tare, persists the tank and sends an
 * update; the screen closes only after the update succeeds. Back also persists the tank before
 * leaving.
 */
package com.ralrevik.android.wink.core.devices.propane.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.Locale;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.propane.PropaneTank;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class PropaneTareChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until retrieved or fetched; onClick and onBackPressed check for it first.
     */
    public PropaneTank mPropaneTank;
    public EditText mTareText;
    public String mDeviceId;
    public Button mDoneButton;

    public final PropaneTank getPropaneTank() {
        return mPropaneTank;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithToolbar(R.layout.propane_tare_layout);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.propane_tare_all);

        mDeviceId = getIntent().getStringExtra("object_id");

        mTareText = (EditText) findViewById(R.id.tare_value);
        mDoneButton = (Button) findViewById(R.id.done_button);
        // The local lookup uses the singular type name, and the fetch below uses the plural
        // collection name.
        mPropaneTank = (PropaneTank) WinkDevice.retrieve("propane_tank", mDeviceId);
        if (mPropaneTank == null) {
            // The fetch is asynchronous, so the field stays empty until onSuccess, and a done tap
            // before then returns early.
            CacheableApiElement.fetch("propane_tanks", mDeviceId, this, new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice device) {
                    mPropaneTank = (PropaneTank) device;
                    setUpDevice();
                }
            });
        } else {
            setUpDevice();
        }

        mDoneButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void setUpDevice() {
        if (mPropaneTank != null) {
            // When tare is null, both the field and the title are left unchanged.
            if (mPropaneTank.tare != null) {
                double tare = mPropaneTank.tare;
                // Locale.US forces a '.' decimal point so Double.parseDouble can read the text
                // back; 17.04 is shown as "17.0".
                mTareText.setText(String.format(Locale.US, "%.1f", tare));
                Utils.setActionBarTitle(this, mPropaneTank.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (getPropaneTank() == null) {
            return;
        }
        // Blocks repeat taps while the update runs; the button is enabled again only after a parse
        // failure.
        mDoneButton.setEnabled(false);
        try {
            // Empty or non-numeric text such as "" or "abc" throws NumberFormatException, while
            // "20.5" parses to 20.5.
            double parsedValue = Double.parseDouble(mTareText.getText().toString());
            getPropaneTank().tare = parsedValue;
            // The tank is persisted before the update request, and the device returned on success
            // is persisted again.
            getPropaneTank().persist(this);
            getPropaneTank().update(PropaneTareChangeActivity.this, new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice device) {
                    // When isPresent() is false, the success result is neither persisted nor does
                    // it close the screen.
                    if (isPresent()) {
                        device.persist(PropaneTareChangeActivity.this);
                        finish();
                    }
                }
            });
        } catch (NumberFormatException e) {
            if (isPresent()) {
                mDoneButton.setEnabled(true);
                Utils.showToast(getContext(), R.string.invalid_tare);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (getPropaneTank() != null) {
            getPropaneTank().persist(this);
        }
        super.onBackPressed();
    }

}
