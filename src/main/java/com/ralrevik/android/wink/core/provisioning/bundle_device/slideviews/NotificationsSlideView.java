/*
 * Notification-permission slide for the notifications item. Each time it is shown, it reads
 * whether the app may post notifications and sets its text and buttons to match. Its primary
 * button then either finishes the item or opens the system settings.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import androidx.core.app.NotificationManagerCompat;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.bundle_device.BundleDeviceProvisioningActivity;
import com.ralrevik.android.wink.core.util.Utils;

public class NotificationsSlideView extends BasicSlideView {
    public boolean mNotificationEnabled;

    public NotificationsSlideView(BundleDeviceProvisioningActivity bundleActivity) {
        super(bundleActivity);
    }

    @Override
    public void onPrimaryButtonClick() {
        // Uses the value stored at the last onSlideOnScreen, not a fresh check. While the value is
        // false, the slide stays open after opening settings.
        if (mNotificationEnabled) {
            mBundleActivity.finishCurrentItemSlides();
        } else {
            Utils.openPushNotificationSettings(getContext());
        }
    }

    @Override
    public void onSlideOnScreen() {
        // Read each time the slide appears, so a change made in settings only shows once the slide
        // is shown again.
        mNotificationEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        int slideText = mNotificationEnabled ? R.string.notifications_enabled_copy : R.string.notifications_disabled_copy;
        int primaryButtonText = mNotificationEnabled ? R.string.got_it : R.string.go_to_settings;
        setPrimaryButtonText(getContext().getString(primaryButtonText));
        // The "not now" secondary button appears only while notifications are off.
        setSecondaryButtonVisible(!mNotificationEnabled);
        setSlideText(getContext().getString(slideText));
    }

    @Override
    public void initView() {
        super.initView();
    }
}
