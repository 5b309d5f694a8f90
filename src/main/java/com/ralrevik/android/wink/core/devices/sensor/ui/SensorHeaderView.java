/*
 * Fills the header of a sensor's detail screen with an icon, an optional status title and label, a
 * last-update line and an optional battery row. Each constructor inflates the layout and caches
 * the child views through createView, so configure can run afterwards, and again later, to reset
 * text and visibility. Configure draws icon and text from the Sensor's detail-UI methods and the
 * battery row from the device's "battery" value.
 */
package com.ralrevik.android.wink.core.devices.sensor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.norrefen.common.sensor.Sensor;

public class SensorHeaderView extends RelativeLayout {

    public ImageView mDeviceImage;
    public TextView mDeviceStatusTitle;
    public TextView mDeviceStatusLabel;
    public TextView mDeviceLastUpdate;

    public TextView mBatteryLabel;
    public ImageView mBatteryIcon;
    public TextView mBatteryStatus;

    public SensorHeaderView (Context context) {
        super(context);
        createView();
    }

    public SensorHeaderView (Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        createView();
    }

    public SensorHeaderView (Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        createView();
    }

    public void configure(WinkDevice winkDevice, Sensor sensor) {
        int iconImageId = sensor.getDetailUiIconRes(getContext(), winkDevice);
        mDeviceImage.setImageResource(iconImageId);
        String statusLabel = sensor.getDetailUiStatusLabel(getContext(), winkDevice);
        // A null status label hides both the title and the label, so a sensor without a status
        // shows only its icon and last-update text.
        if (statusLabel == null) {
            mDeviceStatusTitle.setVisibility(View.GONE);
            mDeviceStatusLabel.setVisibility(View.GONE);
        } else {
            mDeviceStatusTitle.setVisibility(View.VISIBLE);
            mDeviceStatusLabel.setVisibility(View.VISIBLE);
            mDeviceStatusTitle.setText(sensor.getDetailUiStatusTitle(getContext(), winkDevice));
            mDeviceStatusLabel.setText(statusLabel);
        }
        mDeviceLastUpdate.setText(sensor.getDetailUiLastUpdateLabel(getContext(), winkDevice));

        // A null value means the device reports no battery, and the whole battery row is hidden.
        Double batteryLevel = winkDevice.getDisplayDoubleValueAllowNull("battery");
        if (batteryLevel == null) {
            mBatteryLabel.setVisibility(View.GONE);
            mBatteryIcon.setVisibility(View.GONE);
            mBatteryStatus.setVisibility(View.GONE);
        } else {
            mBatteryLabel.setVisibility(View.VISIBLE);
            mBatteryIcon.setVisibility(View.VISIBLE);
            mBatteryStatus.setVisibility(View.VISIBLE);
            // With percentage postbacks the level is treated as a fraction and printed as a whole
            // percentage: 0.374 gives 37.4, which "%.0f" prints as "37", and "%%" adds the literal
            // percent sign.
            if (winkDevice.hasBatteryPercentagePostbacks()) {
                mBatteryStatus.setText(String.format("%.0f%%", batteryLevel * 100));
            }
            // The comparison includes the threshold itself, so a level equal to it shows the low
            // icon. An exact zero gets the emptiest drawable. Without percentage postbacks, the
            // text falls back to the "low" or "good" string instead of a number.
            if (batteryLevel <= ObjectState.LOW_BATTERY_ALERT_THRESHOLD) {
                mBatteryIcon.setImageResource((batteryLevel == 0) ? R.drawable.battery_10 : R.drawable.battery_25);
                if (!winkDevice.hasBatteryPercentagePostbacks()) {
                    mBatteryStatus.setText(getContext().getString(R.string.low));
                }
            } else {
                mBatteryIcon.setImageResource(R.drawable.battery_100);
                if (!winkDevice.hasBatteryPercentagePostbacks()) {
                    mBatteryStatus.setText(getContext().getString(R.string.good));
                }
            }
        }

    }


    /**
     * Must run before configure, because configure writes through these fields; every constructor
     * calls it right after super.
     */
    public void createView() {
        inflate(getContext(), R.layout.sensor_header_view, this);
        mDeviceImage = (ImageView) findViewById(R.id.device_image);
        mDeviceStatusTitle = (TextView) findViewById(R.id.status_title);
        mDeviceStatusLabel = (TextView) findViewById(R.id.device_status);
        mDeviceLastUpdate = (TextView) findViewById(R.id.device_last_updated);

        mBatteryLabel = (TextView) findViewById(R.id.battery_label);
        mBatteryIcon = (ImageView) findViewById(R.id.battery_icon);
        mBatteryStatus = (TextView) findViewById(R.id.battery_status);
    }

}
