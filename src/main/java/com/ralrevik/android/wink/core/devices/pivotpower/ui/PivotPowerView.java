/*
 * Shows a power strip as two outlet views inflated from a layout, and sends outlet changes from
 * either view back to the strip. setPowerStrip stores the strip and the kiosk flag and passes the
 * strip id to both outlet views. It then calls loadContent, which matches outlets to views by
 * index and finally calls setOfflineMode to enable or disable both views. Every constructor calls
 * init, because the outlet view fields are assigned only there and every later method uses them.
 */
package com.ralrevik.android.wink.core.devices.pivotpower.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.pivotpower.Outlet;
import com.ralrevik.android.wink.api.pivotpower.PowerStrip;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.NetworkStatus;

/**
 * The view for a PivotPower
 */
public class PivotPowerView extends RelativeLayout implements OutletView.OnOutletChangeListener {
    public Context mContext;
    public PowerStrip mPowerStrip;

    public OutletView mFirstOutletView;
    public OutletView mSecondOutletView;

    public boolean mIsKiosk;

    public PivotPowerView(Context context) {
        super(context);

        init(context);
    }
    public PivotPowerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }
    public PivotPowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public final void init(Context context) {
        mContext = context;

        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which is what lets findViewById below locate the two outlet views.
        LayoutInflater.from(context).inflate(R.layout.ppg_layout, this, true);

        mFirstOutletView = (OutletView)findViewById(R.id.first_outlet);
        mFirstOutletView.setOnOutletChangeListener(this);
        mSecondOutletView = (OutletView)findViewById(R.id.second_outlet);
        mSecondOutletView.setOnOutletChangeListener(this);
    }

    public final void loadContent() {
        if (mPowerStrip == null)
            return;

        // Only indexes 0 and 1 map to a view; any other index is ignored, and if two outlets share
        // an index the later one's configuration wins.
        for (Outlet outlet : mPowerStrip.outlets) {
            if (outlet.outlet_index == 0) {
                mFirstOutletView.configureOutlet(outlet, mIsKiosk);
            } else if (outlet.outlet_index == 1) {
                mSecondOutletView.configureOutlet(outlet, mIsKiosk);
            }
        }

        // Runs after the outlets are configured, so the enabled state set here is the last one
        // applied.
        setOfflineMode();
    }

    @Override
    public void onOutletChange(Outlet outlet) {
        // Both outlet views register this view as their listener, so a change from either one
        // reaches the strip here.
        mPowerStrip.setOutlet(outlet);
    }

    public final void setOfflineMode() {
        NetworkStatus.ConnectionStatus status = BaseActivity.getConnectionStatus();

        // Both outlets are disabled when there is no network or the strip's "connection" value is
        // false; with no strip set, both stay enabled whatever the network state.
        if (mPowerStrip != null && (status == NetworkStatus.ConnectionStatus.NO_NETWORK || (!mPowerStrip.getDisplayBooleanValue("connection", true)))) {
            mFirstOutletView.setEnabled(false);
            mSecondOutletView.setEnabled(false);
        } else {
            mFirstOutletView.setEnabled(true);
            mSecondOutletView.setEnabled(true);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Configuration
    // ------------------------------------------------------------------------------------------

    public void setPowerStrip(PowerStrip powerStrip, boolean isKiosk) {
        mPowerStrip = powerStrip;
        mIsKiosk = isKiosk;

        // The strip must be non-null here, since its id is read before loadContent runs.
        mFirstOutletView.setPowerStripId(mPowerStrip.powerstrip_id);
        mSecondOutletView.setPowerStripId(mPowerStrip.powerstrip_id);

        loadContent();
    }
}
