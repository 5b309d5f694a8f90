/*
 * Shows a cancelable dialog with no title bar, built from subscription_warning_dialog_layout over
 * a transparent window background. onCreate wires the subscribe button and the close image to
 * listener objects that each receive this dialog, so those listeners handle the purchase and
 * dismissal actions.
 */
package com.ralrevik.android.wink.core.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import app.engine.listeners.SubscriptionWarningBuyClickListener;
import app.engine.listeners.SubscriptionWarningDismissListener;

import com.ralrevik.android.wink.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscriptionWarningDialog extends Dialog {
    public static final Logger log = LoggerFactory.getLogger(SubscriptionWarningDialog.class);

    /**
     * Both views stay null until onCreate looks them up in the content view.
     */
    public Button subscribeButton;
    public ImageView btnClose;

    public SubscriptionWarningDialog(Activity context) {
        super(context);
        this.setCancelable(true);
    }

    public SubscriptionWarningDialog(Context context) {
        super(context);
        this.setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.subscription_warning_dialog_layout);
        subscribeButton = (Button) findViewById(R.id.subscribe_button);
        subscribeButton.setOnClickListener(new SubscriptionWarningBuyClickListener(this));

        btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new SubscriptionWarningDismissListener(this));

        // Replacing the default window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }


}
