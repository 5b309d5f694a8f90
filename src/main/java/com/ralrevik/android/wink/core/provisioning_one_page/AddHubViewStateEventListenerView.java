/*
 * Abstract RelativeLayout base declaring setViewState, the single entry point through which
 * provisioning states reach a view.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class AddHubViewStateEventListenerView extends RelativeLayout {
    public AddHubViewStateEventListenerView(Context context) {
        super(context);
    }

    public abstract void setViewState(ProvisioningEvents.AddHubViewStateEvent newState);
}
