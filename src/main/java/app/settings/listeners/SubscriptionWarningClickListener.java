/*
 * Click handler in the notification settings section that shows the subscription warning dialog.
 */
package app.settings.listeners;

import android.view.View;

import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.settings.NotificationSection;

public final class SubscriptionWarningClickListener implements View.OnClickListener
{
    public final NotificationSection section;

    public SubscriptionWarningClickListener(NotificationSection section)
    { this.section = section; }

    @Override
    public final void onClick(View it)
    {
        // The section's context is cast to BaseActivity, so any other kind of context throws
        // ClassCastException.
        SubscriptionWarningDialog subWarningDialog = new SubscriptionWarningDialog((BaseActivity) section.mContext);
        subWarningDialog.show();
    }
}
