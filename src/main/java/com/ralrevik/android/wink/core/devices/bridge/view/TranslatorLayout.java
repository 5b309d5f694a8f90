/*
 * Builds the hub screen for a translator-type hub by overriding the hooks of BaseHubLayout: the
 * add button's label and click action, the hub image, and the list of device rows. The add button
 * opens the add-product activity, prefilled with this hub's key and a fixed search query.
 * populateDeviceViews turns each entry of the inherited mDevices into a HubDeviceView in
 * mDeviceViews, titled by sensor category and iconed by opened state, or adds a placeholder row
 * when there are no devices.
 */
package com.ralrevik.android.wink.core.devices.bridge.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.hub.ui.BaseHubLayout;
import com.ralrevik.android.wink.core.devices.hub.ui.HubDeviceView;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.norrefen.common.sensor.OpenedSensor;
import com.norrefen.common.sensor.Sensor;

public class TranslatorLayout extends BaseHubLayout {

    public TranslatorLayout(Context context) {
        super(context);
    }

    public TranslatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View.OnClickListener getAddButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddALorvonixProduct.class);
                // mHub comes from the base layout and must be set before the button is clicked;
                // its key lets the add-product screen preselect this hub.
                intent.putExtra("default_hub", mHub.getKey());
                intent.putExtra("query_key", "andersen sensor");
                getContext().startActivity(intent);
            }
        };
    }

    @Override
    public String getAddButtonText() {
        return getContext().getString(R.string.add_an_andersen_sensor);
    }

    @Override
    public int getHubImageRes() {
        return R.drawable.verilock_translator_mainscreen_graphic;
    }

    @Override
    public void populateDeviceViews() {

        // Cleared first so a repeated call rebuilds the rows instead of appending a second copy of
        // each device.
        mDeviceViews.clear();
        if (mDevices.size() > 0) {
            for (WinkDevice device : mDevices) {
                // Missing values count as closed (false); the flag only picks the icon variant
                // below.
                boolean opened = device.getDisplayBooleanValue("opened", false);

                HubDeviceView dv = new HubDeviceView(getContext());
                String category = device.getCategory(getContext());
                String title = getContext().getString(R.string.sensor);
                // A result of 0 means the category has no string resource, so the generic sensor
                // title is kept; otherwise the category name is put into sensor_title_format.
                int categoryRes = Sensor.getStringResForCategory(category);
                if (categoryRes != 0) {
                    title = String.format(getContext().getString(R.string.sensor_title_format), getContext().getString(categoryRes));
                }
                dv.setTitle(title.toUpperCase());
                dv.setSubtitle(device.getName());
                // The icon depends on both the category and the opened flag, so the same category
                // shows different icons when open and closed.
                dv.setIcon(OpenedSensor.getSmallIconRes(category, opened));
                dv.setIconColorRes(R.color.white);
                dv.setEnabledCircle(true);
                dv.showSwitch(false);
                mDeviceViews.add(dv);
            }
        } else {
            // With no devices, mDeviceViews stays empty and only the placeholder is shown.
            addNothingConnectedView();
        }
    }
}
