/*
 * Hub layout with a fixed hub image. Its add button reads "add a link bulb" and starts
 * provisioning for the first UPC in Product's list, with this hub preselected.
 */
package com.ralrevik.android.wink.core.devices.hub.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;

public class LinkHubLayout extends BaseHubLayout{
    public LinkHubLayout(Context context) {
        super(context);
    }

    public LinkHubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkHubLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getHubImageRes() {
        return R.drawable.main_link_hub;
    }

    @Override
    public OnClickListener getAddButtonOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProvisioningActivity.class);
                // Only the first entry of the UPC array is sent, and the hub key under
                // "default_hub" picks this hub as the target. Both are read when the button is
                // clicked.
                intent.putExtra("upc", Product.GE_ZIGBEE_UPCS[0]);
                intent.putExtra("default_hub", mHub.getKey());
                getContext().startActivity(intent);
            }
        };
    }

    @Override
    public String getAddButtonText() {
        return getContext().getString(R.string.add_a_link_bulb);
    }
}
