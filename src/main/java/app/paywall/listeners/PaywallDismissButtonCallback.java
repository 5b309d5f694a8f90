/*
 * Supplies a MaterialDialog button callback that dismisses whichever dialog it is attached to.
 */
package app.paywall.listeners;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.core.paywall.PaywallSlideOnePageFragment;

import org.slf4j.Logger;

/**
 * Dismisses the dialog.
 */
public final class PaywallDismissButtonCallback implements MaterialDialog.SingleButtonCallback {

    /**
     * The callback keeps no fields, so this single instance can be attached to any number of
     * dialogs.
     */
    public static final PaywallDismissButtonCallback instance = new PaywallDismissButtonCallback();

    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
        Logger log = PaywallSlideOnePageFragment.log;
        dialog.dismiss();
    }
}
