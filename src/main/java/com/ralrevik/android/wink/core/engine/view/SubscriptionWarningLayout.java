/*
 * Builds a view that inflates the subscription warning layout into itself and gives its subscribe
 * button a SubscriptionWarningLayoutClickListener built with this view; the constructor stores the
 * context, then runs init once.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.device.grid.listeners.SubscriptionWarningLayoutClickListener;

import com.ralrevik.android.wink.core.R;

public class SubscriptionWarningLayout extends RelativeLayout {
    public Context mContext;
    public Button mSubscribeButton;

    public SubscriptionWarningLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public final void init() {
        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, which lets findViewById below find the button.
        LayoutInflater.from(getContext()).inflate(R.layout.subscription_warning_layout, this, true);
        mSubscribeButton = (Button)findViewById(R.id.subscribe_button);
        mSubscribeButton.setOnClickListener(new SubscriptionWarningLayoutClickListener(this));
    }
}
