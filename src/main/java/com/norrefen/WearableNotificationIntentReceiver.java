/*
 * Shows every broadcast it receives as a toast of the intent's string form, passing false to
 * Utils.showToast.
 */
package com.norrefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrevik.android.wink.core.util.Utils;

public class WearableNotificationIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.showToast(context, intent.toString(), false);
    }
}
