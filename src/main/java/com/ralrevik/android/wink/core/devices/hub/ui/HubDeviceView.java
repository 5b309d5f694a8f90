/*
 * Row in the hub's device list, with an icon, title, subtitle, a coloured circle and an optional
 * toggle switch. For an unknown device, setUnknownDevice sets the switch from the device's
 * "powered" value. It also makes the switch flip power and send an update, and makes the circle
 * open a details screen for the device's id. Other rows have no listeners.
 */
package com.ralrevik.android.wink.core.devices.hub.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.unknowndevice.UnknownDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.hub.settings.UnknownDeviceFragment;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.ui.WinkToggleButton;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Row showing a connected device type in the hub details
 */
public class HubDeviceView extends IconTextDetailListViewItem {
    /**
     * Stays null unless setUnknownDevice receives an UnknownDevice.
     */
    public UnknownDevice mDevice;
    public Context mContext;
    public ImageView mCircle;
    public View mSeparator;
    public WinkToggleButton mSwitch;

    public HubDeviceView(Context context) {
        super(context, R.layout.hub_device_view);
        mContext = context;
        mDevice = null;

        mCircle = (ImageView) findViewById(R.id.circle_bg);
        mSwitch = (WinkToggleButton) findViewById(R.id.zwave_switch);
        mSeparator = findViewById(R.id.line_separator);
    }

    /**
     * Gives the row a transparent background and hides the separator.
     */
    @Override
    public void createView(int layoutId){
        super.createView(layoutId);
        this.setBackgroundColor(Color.TRANSPARENT);
        setSeparatorHidden(true);
    }

    /**
     * On gives a blue circle and a blue separator colour; off gives a grey circle and a light
     * slate separator colour.
     */
    public void setEnabledCircle(boolean on) {
        if (on) {
            mSeparator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.wink_blue));
            mCircle.setImageResource(R.drawable.blue_circle);
        } else {
            mSeparator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate_40));
            mCircle.setImageResource(R.drawable.grey_circle);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
    }

    public void setUnknownDevice(WinkDevice device) {
        // A null device or one that is not an UnknownDevice leaves the switch state and listeners
        // untouched.
        if (device != null && device instanceof UnknownDevice) {
            mDevice = (UnknownDevice)device;

            if (mDevice.getDisplayBooleanValue("powered")) {
                mSwitch.setChecked(true);
            } else {
                mSwitch.setChecked(false);
            }

            // The subtitle is cleared, so an unknown-device row shows only its title and switch.
            setSubtitle(null);
            mSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Power is flipped locally before the update is sent; the failure handler
                    // flips it back and shows a toast.
                    mDevice.togglePower();
                    mDevice.update(getContext(), new WinkDevice.ResponseHandler() {

                        @Override
                        public void onFailure(Throwable error, String response) {
                            // Revert the local toggle when the update fails
                            mDevice.togglePower();
                            Utils.showToast(HubDeviceView.this.getContext(),
                                    R.string.zwave_command_failure);
                        }
                        @Override
                        public void onStart() {
                            // Only delegates to the default start handling.
                            super.onStart();
                        }

                    });
                }
            });

            mCircle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The device id is passed under "object_id" to UnknownDeviceFragment, opened
                    // through the generic wrapper activity.
                    Bundle args = new Bundle();
                    args.putString(
                            "object_id",
                            mDevice.getId());
                    Intent infoIntent = GenericFragmentWrapperActivity.getStartIntent(mContext, UnknownDeviceFragment.class, args);
                    mContext.startActivity(infoIntent);
                }
            });
        }
    }

    public void showSwitch(boolean show) {
        mSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
