/*
 * Hub layout whose image reflects the hub's state. Its add button opens the add-product screen for
 * subscribed customers and shows a subscription warning dialog to everyone else.
 */
package com.ralrevik.android.wink.core.devices.hub.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.util.Utils;

public class WinkHubLayout extends BaseHubLayout{
    public WinkHubLayout(Context context) {
        super(context);
    }

    public WinkHubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WinkHubLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getHubImageRes() {
        // Recovery is checked first, so a hub that needs recovery shows the yellow image even if
        // it also reports isWinkHub2.
        if (mHub.needsRecovered()) {
            return R.drawable.wink_hub_yellow;
        } else if (mHub.isWinkHub2()) {
            return R.drawable.wink_hub2;
        } else {
            return R.drawable.wink_hub;
        }
    }

    @Override
    public OnClickListener getAddButtonOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static subscription value is read at click time; any value other than
                // SUBSCRIBED, including a still-null field, leads to the warning dialog.
                if (EngineRoomFragment.sSubscribedCustomer == Utils.SubscriptionType.SUBSCRIBED) {
                    Intent intent = new Intent(getContext(), AddALorvonixProduct.class);
                    // The hub key under "default_hub" preselects this hub in the add-product
                    // screen.
                    intent.putExtra("default_hub", mHub.getKey());
                    getContext().startActivity(intent);
                } else {
                    SubscriptionWarningDialog
                            engineWarningDialogFragment = new SubscriptionWarningDialog(getContext());
                    engineWarningDialogFragment.show();
                }
            }
        };
    }

    @Override
    public String getAddButtonText() {
        return getContext().getString(R.string.add_a_product);
    }
}
