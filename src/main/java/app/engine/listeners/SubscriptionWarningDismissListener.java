/*
 * Closes the subscription warning dialog when its dismiss button is tapped. The tap is first
 * logged at debug level through the dialog's shared logger.
 */
package app.engine.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;

/**
 * Click handler for dismiss button.
 */
public final class SubscriptionWarningDismissListener implements View.OnClickListener {

    public final SubscriptionWarningDialog dialog;

    public SubscriptionWarningDismissListener(SubscriptionWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SubscriptionWarningDialog.log.debug("x button clicked");
        dialog.dismiss();
    }
}
