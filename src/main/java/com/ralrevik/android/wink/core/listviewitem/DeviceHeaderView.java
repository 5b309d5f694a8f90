/*
 * Builds a device summary header with an icon, connection status, battery level and the time since
 * the last connection update. configureFromDevice reads the device's last readings, shows or hides
 * each block depending on whether that reading exists, and delegates to setStatus and setBattery.
 * When custom icons are enabled, the icon is loaded from the device's icon id and acts as a button
 * that opens an icon chooser through mListener. For that reason setCustomIconEnabled and
 * setFragmentListener have to be called before configureFromDevice.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.ChooseIconFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.DrawableFactory;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.DeviceType;

import java.util.Date;

public class DeviceHeaderView extends LinearLayout {

    public ImageView mDeviceView;
    public TextView mStatusText;
    public TextView mUpdatedText;
    public TextView mBatteryText;
    public LinearLayout mInfoContainer;
    public ViewGroup mStatusContainer;
    public ImageView mStatusImageView;
    public ViewGroup mUpdatedContainer;
    public ViewGroup mBatteryLayout;
    public ColorableImageView mBatteryImageView;
    /**
     * Read only inside configureFromDevice, so changing it has no visible effect until that method
     * runs again.
     */
    public boolean mIsCustomIconEnabled;
    public TextView mChooseIconText;
    /**
     * Receives the ChooseIconFragment pushed when the icon is tapped; it is used only when custom
     * icons are enabled.
     */
    public BaseFragment mListener;

    public DeviceHeaderView(Context context) {
        super(context);
        init(context);
    }

    public DeviceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Inflates the layout into this view itself (attachToRoot is true) and then looks up each
     * child, so every field is ready as soon as any constructor returns.
     */
    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.device_header_layout, this, true);

        mDeviceView = (ImageView) findViewById(R.id.icon);
        mStatusText = (TextView) findViewById(R.id.status_textview);
        mUpdatedText = (TextView) findViewById(R.id.updated_textview);
        mBatteryText = (TextView) findViewById(R.id.battery_textview);
        mChooseIconText = (TextView) findViewById(R.id.choose_icon);

        mInfoContainer = (LinearLayout) findViewById(R.id.info_container);
        mStatusContainer = (ViewGroup) findViewById(R.id.status_layout);
        mStatusImageView = (ImageView) findViewById(R.id.status_imageview);

        mUpdatedContainer = (ViewGroup) findViewById(R.id.updated_layout);
        mBatteryLayout = (ViewGroup) findViewById(R.id.battery_layout);
        mBatteryImageView = (ColorableImageView) findViewById(R.id.battery_imageview);
    }

    public void configureFromDevice(final WinkDevice device) {
        // A missing reading hides the whole block. A reading that is present but null still shows
        // the block, and setStatus then shows the unknown text.
        if(device.hasLastReadingField("connection")) {
            setStatus(device.getDisplayBooleanValueAllowNull("connection"));
            mStatusContainer.setVisibility(View.VISIBLE);
        } else {
            mStatusContainer.setVisibility(View.GONE);
        }
        // The same rule applies to battery: a null reading reaches setBattery, which shows the
        // unknown label.
        if(device.hasLastReadingField("battery")) {
            mBatteryLayout.setVisibility(View.VISIBLE);
            setBattery(device, device.getDisplayDoubleValueAllowNull("battery"));
        } else {
            mBatteryLayout.setVisibility(View.GONE);
        }

        // timestamp is in seconds
        long updatedAt = device.getDisplayLongValue("connection_updated_at");
        // Zero or a negative value hides the updated row. Otherwise the seconds are scaled to
        // milliseconds (90 becomes 90000), and the relative date string is formatted into the
        // ago_format text.
        if(updatedAt > 0) {
            mUpdatedContainer.setVisibility(View.VISIBLE);
            Date updatedDate = new Date(updatedAt * 1000);
            String updatedText = getContext().getString(R.string.ago_format);
            mUpdatedText.setText(String.format(updatedText, BaseUtils.getRelativeDateString(getContext(), updatedDate, false)));
        } else {
            mUpdatedContainer.setVisibility(View.GONE);
        }
        if(mIsCustomIconEnabled) {
            mChooseIconText.setVisibility(View.VISIBLE);
            Utils.setBackground(mDeviceView, DrawableFactory.getLightIconDrawable(getContext()));
            // mListener is read when the icon is tapped, not when this listener is attached; the
            // captured device is the one handed to the chooser.
            mDeviceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseIconFragment frag = new ChooseIconFragment();
                    frag.setElement(device);
                    mListener.pushFragment(frag);
                }
            });
            DrawableFactory.getLightIconDrawable(getContext());
            if(device.getIconId() != null) {
                String iconUrl = Icon.getIconUrl(getContext(), device.getIconId());
                // Glide loads the icon asynchronously into mDeviceView and shows light_default if
                // the load fails.
                Glide.with(getContext()).load(iconUrl).apply(new RequestOptions().error(R.drawable.light_default))
                        .into(mDeviceView);
            } else {
                setDeviceImage(R.drawable.light_default);
            }
        } else {
            // Without custom icons, the image is a fixed resource chosen from the device's type.
            setDeviceImage(device);
        }

    }

    /**
     * Treats battery as a fraction of full. The label is a percentage when the device posts
     * percentages (0.456 gives "46%"); otherwise it reads low at or below the alert threshold and
     * good above it. The icon and tint come from bands checked from the smallest up: under 0.10 or
     * 0.25 is red, under 0.5 is yellow, and the rest is green, so 0.3 gives battery_50 in yellow.
     * Null shows the unknown label with a full green icon.
     */
    public void setBattery(WinkDevice device, Double battery) {
        if(battery != null) {
            if(device.hasBatteryPercentagePostbacks()) {
                mBatteryText.setText(String.format("%.0f%%", battery*100));
            } else if (battery <= ObjectState.LOW_BATTERY_ALERT_THRESHOLD) {
                mBatteryText.setText(getContext().getString(R.string.low));
            } else {
                mBatteryText.setText(getContext().getString(R.string.good));
            }
            if (battery < 0.10) {
                mBatteryImageView.setImageResource(R.drawable.battery_10);
                mBatteryImageView.setColor(getResources().getColor(R.color.wink_red));
            } else if (battery < 0.25) {
                mBatteryImageView.setImageResource(R.drawable.battery_25);
                mBatteryImageView.setColor(getResources().getColor(R.color.wink_red));
            } else if (battery < 0.5) {
                mBatteryImageView.setImageResource(R.drawable.battery_50);
                mBatteryImageView.setColor(getResources().getColor(R.color.wink_yellow));
            } else if(battery < 0.75) {
                mBatteryImageView.setImageResource(R.drawable.battery_75);
                mBatteryImageView.setColor(getResources().getColor(R.color.wink_green));
            } else {
                mBatteryImageView.setImageResource(R.drawable.battery_100);
                mBatteryImageView.setColor(getResources().getColor(R.color.wink_green));
            }
        } else {
            mBatteryText.setText(getContext().getString(R.string.settings_lock_battery_unknown));
            mBatteryImageView.setImageResource(R.drawable.ic_battery_full);
            mBatteryImageView.setColor(getResources().getColor(R.color.wink_green));
        }
    }

    public void setCustomIconEnabled(boolean enabled) {
        mIsCustomIconEnabled = enabled;
    }

    public void setDeviceImage(WinkDevice device) {
        setDeviceImage(DeviceType.getSelectionRes(device));
    }

    public void setDeviceImage(int imageRes) {
        mDeviceView.setImageDrawable(getResources().getDrawable(imageRes));
    }

    public void setFragmentListener(BaseFragment baseFragment) {
        mListener = baseFragment;
    }

    /**
     * True and false each set their own text and icon and make the icon visible. Null shows the
     * unknown text with the disconnected icon and leaves the icon's visibility as it was.
     */
    public void setStatus(Boolean status) {
        if(status != null) {
            mStatusImageView.setVisibility(View.VISIBLE);
            if(status) {
                mStatusText.setText(getContext().getString(R.string.settings_lock_connected));
                mStatusImageView.setImageResource(R.drawable.ic_settings_connected);
            } else {
                mStatusText.setText(getContext().getString(R.string.settings_lock_disconnected));
                mStatusImageView.setImageResource(R.drawable.ic_settings_disconnected);
            }
        } else {
            mStatusText.setText(getContext().getString(R.string.unknown));
            mStatusImageView.setImageResource(R.drawable.ic_settings_disconnected);
        }
    }
}
