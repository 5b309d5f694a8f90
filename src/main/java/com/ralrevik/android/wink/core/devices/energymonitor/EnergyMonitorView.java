/*
 * Renders one energy gateway card. configure puts the gateway name and a last-seven-days title on
 * the embedded EnergyStatusView, and wires a service provider panel when a technician name exists.
 * It then either shows installation milestones or, when there are none, makes the card open the
 * graph screen and fetches seven days of daily production and consumption readings. The monitors
 * and the manufacturer logo URL are stored in fields and looked up only while those fields are
 * null. Fetch results arrive through callbacks that write straight into the status view.
 */
package com.ralrevik.android.wink.core.devices.energymonitor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.energymonitor.EnergyMonitor;
import com.ralrevik.android.wink.api.energymonitor.LinkedServiceState;
import com.ralrevik.android.wink.api.reading.BaseReading;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDeviceView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Calendar;
import java.util.List;

public class EnergyMonitorView extends BaseDeviceView {
    public EnergyStatusView mStatusView;
    public Gang mEnergyGateway;
    /**
     * Filled on the first lookup; while non-null, later configure calls skip both the lookup and
     * the reading fetch. The consumption field works the same way.
     */
    public EnergyMonitor mProductionMonitor;
    public EnergyMonitor mConsumptionMonitor;
    public ImageView mLogo;
    /**
     * Set by the logo callback; while null, configure asks the gateway for the URL again.
     */
    public String mCachedIconUrl;

    public EnergyMonitorView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.flex_living_main_view;
    }

    @Override
    public void init() {
        super.init();
        mStatusView = (EnergyStatusView) findViewById(R.id.energy_status);
        mLogo = (ImageView)findViewById(R.id.logo);
    }

    /**
     * Needs init to have run, since it uses mStatusView and mLogo. A later call with another gang
     * keeps the monitors and logo URL stored by earlier calls, because those fields are only
     * filled while null.
     */
    public void configure(Gang gang, boolean isKioskMode) {
        mEnergyGateway = gang;
        mStatusView.setTimeTitle(gang.getName());
        mStatusView.setTitle(R.string.last_seven_days);

        String serviceProviderName = mEnergyGateway.getDisplayStringValue("technician_name");
        // The technician name gates the whole provider panel; the other technician fields may each
        // be null, and setServiceProvider handles that.
        if (serviceProviderName != null) {
            // Setup technician info
            ViewGroup technicianLayout = (ViewGroup)findViewById(R.id.service_provider_layout);
            technicianLayout.setVisibility(VISIBLE);
            TextView tvServiceProviderName = (TextView) findViewById(R.id.service_provider_name);
            tvServiceProviderName.setText(serviceProviderName);
            String imageUrl = mEnergyGateway.getDisplayStringValue("technician_image_url");
            String website = mEnergyGateway.getDisplayStringValue("technician_website");
            final String email = mEnergyGateway.getDisplayStringValue("technician_email");
            final String phone = mEnergyGateway.getDisplayStringValue("technician_phone");
            String address1 = mEnergyGateway.getDisplayStringValue("technician_address_line1");
            String address2 = mEnergyGateway.getDisplayStringValue("technician_address_line2");

            mStatusView.setServiceProvider(serviceProviderName, imageUrl, website, email, phone, address1, address2, isKioskMode);
            // The dialog was built by setServiceProvider just above, so a tap shows it.
            technicianLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mStatusView.showDialog();
                }
            });
        }

        LinkedServiceState serviceState = mEnergyGateway.linked_service_state;
        // Any non-empty milestone list switches the card to installation progress; that branch
        // sets up neither the click-through nor the readings.
        if (serviceState != null && serviceState.milestoneRecords != null
                && serviceState.milestoneRecords.size() > 0) {
            mStatusView.setInstallationSteps(serviceState.milestoneRecords);
        } else {
            mStatusView.showArrow(true);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle extras = new Bundle();
                    extras.putString("object_key", mEnergyGateway.getKey());
                    GenericFragmentWrapperActivity.startWithFragment(getContext(), EnergyMonitorGraphFragment.class, extras, "", false);
                }
            });

            // start is today minus 6 days, so the range with end today spans seven calendar days,
            // e.g. the 3rd through the 9th, matching the last-seven-days title.
            Calendar end = Calendar.getInstance();
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DATE, -6);
            if (mProductionMonitor == null) {
                mProductionMonitor = mEnergyGateway.getProductionMonitor();
                if (mProductionMonitor != null) {
                    mProductionMonitor.fetchEnergyReadingsDaily(getContext(), start, end, new BaseReading.ResponseHandler() {
                        @Override
                        public void onSuccess(List<BaseReading> readings) {
                            // BaseReading.sum totals the returned days; the status view shows that
                            // total and uses it for the percentage.
                            mStatusView.setProduction(BaseReading.sum(readings));
                        }
                    });
                }
            }
            if (mConsumptionMonitor == null) {
                mConsumptionMonitor = mEnergyGateway.getConsumptionMonitor();
                if (mConsumptionMonitor != null) {
                    mConsumptionMonitor.fetchEnergyReadingsDaily(getContext(), start, end, new BaseReading.ResponseHandler() {
                        @Override
                        public void onSuccess(List<BaseReading> readings) {
                            mStatusView.setConsumption(BaseReading.sum(readings));
                        }
                    });
                }
            }
        }

        if (mCachedIconUrl == null) {
            gang.getManufacturerLogoUrl(true, new WinkDevice.RealmResultCallback() {
                @Override
                public void handleResult(String url) {
                    // The callback can arrive after the context is no longer valid; it then
                    // returns without caching or loading.
                    if (!Utils.isContextValid(getContext())) {
                        return;
                    }

                    mCachedIconUrl = url;
                    loadManufacturerLogo(mCachedIconUrl);
                }
            });
        } else {
            loadManufacturerLogo(mCachedIconUrl);
        }
    }

    /**
     * A null URL loads nothing. Otherwise Glide sizes the image to the logo_mono width and height
     * dimensions and places it in mLogo.
     */
    public final void loadManufacturerLogo(String url) {
        if (url != null) {
            Glide.with(getContext()).load(url).apply(new RequestOptions().override(getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_width), getContext().getResources().getDimensionPixelSize(R.dimen.logo_mono_height))).into(mLogo);
        }
    }
}
