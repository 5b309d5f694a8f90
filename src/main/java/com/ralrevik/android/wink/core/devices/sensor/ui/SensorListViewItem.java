/*
 * Renders one row of a sectioned sensor list in four modes. These are a device row driven by a
 * Sensor and a WinkDevice, a Spotter smart-button row, a loading placeholder and a single-device
 * row titled by the sensor. The constructors inflate the row layout and cache its child views
 * through createView. Each configure method then overwrites the text and visibility of those
 * shared views. The two device modes finish with checkBatteryLevel, which shows or hides the
 * low-battery badge, and setPressed darkens the background while the row is touched.
 */
package com.ralrevik.android.wink.core.devices.sensor.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevik.android.wink.api.Device;
import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.norrefen.common.sensor.Sensor;
import com.norrefen.common.sensor.Sensor.IconOrText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorListViewItem extends SectionedListViewItem {

    public static final Logger log = LoggerFactory.getLogger(SensorListViewItem.class);

    public ColorableImageView mBackgroundView;
    public ColorableImageView mIcon;
    public ColorableImageView mLowBatteryIcon;
    public TextView mTitle;
    public TextView mSubtitle;
    public TextView mTimestamp;
    public ProgressBar mProgressBar;
    public TextView mReading;

    public SensorListViewItem(Context context) {
        super(context);
        createView();
    }
    public SensorListViewItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        createView();
    }

    public SensorListViewItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        createView();
    }

    @Override
    public boolean shouldHideSeparator() {
        return true;
    }

    // Default List View item
    public void configure(Sensor sensor, WinkDevice winkDevice) {
        // A null sensor still yields a row with the device name and subtitle, but no icon,
        // reading, background or timestamp. winkDevice itself must be non-null, because its name
        // is read below.
        if (sensor != null) {
            IconOrText iconOrText = sensor.getListUiIcon(getContext(), winkDevice);
            // The list icon is either text, shown in the reading view with the icon hidden, or a
            // drawable, shown in the icon view with the reading hidden.
            if (iconOrText.isText()) {
                mReading.setText(iconOrText.getText());
                mIcon.setVisibility(View.GONE);
                mReading.setVisibility(View.VISIBLE);
            } else {
                mIcon.setImageResource(iconOrText.getIconRes());
                mIcon.setVisibility(View.VISIBLE);
                mReading.setVisibility(View.GONE);
            }
            mBackgroundView.setBackgroundResource(sensor.getListUiBackgroundRes(winkDevice));
            mTimestamp.setText(sensor.getListUiStatusLabel(getContext(), winkDevice));
            mBackgroundView.setVisibility(View.VISIBLE);
            mTimestamp.setVisibility(View.VISIBLE);
        } else {
            // no Sensor to refer to
            mReading.setVisibility(View.GONE);
            mIcon.setVisibility(View.GONE);
            mBackgroundView.setVisibility(View.GONE);
            mTimestamp.setVisibility(View.GONE);
        }

        mProgressBar.setVisibility(View.GONE);
        mTitle.setText(winkDevice.getName());
        // When the model name is null, or the device is none of the three checked classes, the
        // subtitle falls back to the string resource looked up from the device type.
        mSubtitle.setVisibility(View.VISIBLE);
        // Sensor pods, thermostats and devices show their model name when one is known
        mSubtitle.setText(((winkDevice instanceof SensorPod) || (winkDevice instanceof Thermostat) || (winkDevice instanceof Device))
                ? ((winkDevice.getModelName() == null) ? getContext().getResources().getString(ObjectUtil.getStringRes(winkDevice.getType())) : winkDevice.getModelName())
                : getContext().getResources().getString(ObjectUtil.getStringRes(winkDevice.getType())));

        // Runs on every configure, so the badge follows the device currently shown.
        checkBatteryLevel(winkDevice);
    }

    // List View item for Spotter buttons
    public void configureAsButton(FieldType field, String name) {
        // A field without a placement is only logged, and the row keeps whatever it showed before.
        if (field.getPlacement() != null) {
            int imageRes = 0;
            // Maps placement ordinals to drawables in a crossed order: 0 gives button2, 1 gives
            // button1, 2 gives button4 and 3 gives button3. Any other ordinal keeps imageRes at 0.
            // Because the ordinal follows the enum's declaration order, reordering that enum
            // changes which picture each button gets.
            switch(field.getPlacement().ordinal()) {
                case 0:
                    imageRes = R.drawable.ic_button_spotter_button2;
                    break;
                case 1:
                    imageRes = R.drawable.ic_button_spotter_button1;
                    break;
                case 2:
                    imageRes = R.drawable.ic_button_spotter_button4;
                    break;
                case 3:
                    imageRes = R.drawable.ic_button_spotter_button3;
                    break;
            }
            mIcon.setImageResource(imageRes);
            mTitle.setText(R.string.spotter_smart_button);
            mProgressBar.setVisibility(View.GONE);
            mLowBatteryIcon.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            mReading.setVisibility(View.GONE);
            mBackgroundView.setBackgroundResource(R.drawable.sensorcell_list);
            // A named button shows its name in green in the subtitle; without a name the subtitle
            // is hidden.
            if (name != null) {
                mSubtitle.setText(name);
                mSubtitle.setVisibility(View.VISIBLE);
                mSubtitle.setTextColor(getResources().getColor(R.color.wink_green));
            } else {
                mSubtitle.setVisibility(View.GONE);
            }
            mTimestamp.setVisibility(View.GONE);
        } else {
            log.debug("invalid spotter button, no placement attribute");
        }
    }

    /**
     * Placeholder row: the spinner replaces the icon and reading, and fixed loading strings fill
     * the title and the timestamp view.
     */
    public void configureLoading() {
        mIcon.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mReading.setVisibility(View.GONE);
        mBackgroundView.setBackgroundResource(R.drawable.sensorcell_list);
        mTitle.setText(R.string.sensors_loading_title);
        mTitle.setVisibility(View.VISIBLE);
        mSubtitle.setVisibility(View.GONE);
        mTimestamp.setText(R.string.sensors_loading_subtitle);
        mTimestamp.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike configure, this requires a non-null sensor, and the title comes from the sensor
     * rather than the device name. The timestamp colour is set to light slate here.
     */
    public void configureSingleDevice(Sensor sensor, WinkDevice winkDevice) {
        IconOrText iconOrText = sensor.getListUiIcon(getContext(), winkDevice);
        if (iconOrText.isText()) {
            mReading.setText(iconOrText.getText());
            mIcon.setVisibility(View.GONE);
            mReading.setVisibility(View.VISIBLE);
        } else {
            mIcon.setImageResource(iconOrText.getIconRes());
            mIcon.setVisibility(View.VISIBLE);
            mReading.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(View.GONE);
        mBackgroundView.setBackgroundResource(sensor.getListUiBackgroundRes(winkDevice));
        mTitle.setText(sensor.getTitleLabel(getContext()));
        mSubtitle.setVisibility(View.GONE);
        mTimestamp.setText(sensor.getListUiStatusLabel(getContext(), winkDevice));
        mTimestamp.setTextColor(getContext().getResources().getColor(R.color.wink_light_slate));
        mBackgroundView.setVisibility(View.VISIBLE);
        mTimestamp.setVisibility(View.VISIBLE);

        checkBatteryLevel(winkDevice);
    }

    @Override
    public void configureStyle(Style style, SectionedBaseAdapter.SectionRowIndex sectionRow, SectionedBaseAdapter adapter) {
        super.configureStyle(style, sectionRow, adapter);
        // Runs after the superclass styling, so the content layout ends up with zero padding
        // whatever that styling applied.
        mContentLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Declared final, so the constructors that call it can never reach a subclass override. Every
     * child view used by the configure methods is looked up here.
     */
    public final void createView() {
        createView(R.layout.sensor_list_view_item);
        mBackgroundView = (ColorableImageView) findViewById(R.id.cell_background);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
        mReading = (TextView) findViewById(R.id.reading);
        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mTimestamp = (TextView) findViewById(R.id.timestamp);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mLowBatteryIcon = (ColorableImageView) findViewById(R.id.low_battery_icon);
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        // Pressing multiplies the background drawable by black_10 and releasing clears the filter.
        // This relies on the background view having a drawable background.
        if (isPressed) {
            mBackgroundView.getBackground().setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.MULTIPLY);
        } else {
            mBackgroundView.getBackground().clearColorFilter();
        }
    }

    public final void checkBatteryLevel(WinkDevice winkDevice) {
        // A null device returns at once and leaves the badge as it was.
        if (winkDevice == null) {
            return;
        }
        // update alert icon
        Double batteryLevel = winkDevice.getDisplayDoubleValueAllowNull("battery");
        // The comparison is strict, so a level equal to the threshold keeps the badge hidden.
        if ((batteryLevel != null) && (batteryLevel < ObjectState.LOW_BATTERY_ALERT_THRESHOLD)) {
            mLowBatteryIcon.setVisibility(View.VISIBLE);
        } else {
            mLowBatteryIcon.setVisibility(View.GONE);
        }
    }
}
