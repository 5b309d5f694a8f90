/*
 * Carries one received push notification as an event: its kind and its payload Bundle. toString
 * prints the Bundle through Utils.bundleToString.
 */
package com.ralrevik.android.wink.core.push_notifications.events;

import android.os.Bundle;

import com.ralrevik.android.wink.core.util.Utils;

public class PushNotificationReceivedEvent {

    /**
     * LOOKOUT_ALERT is the only kind defined so far.
     */
    public enum Type {
        LOOKOUT_ALERT,
    }

    public Type mType;
    public Bundle mData;

    public PushNotificationReceivedEvent(Type type, Bundle data) {
        mType = type;
        mData = data;
    }

    public Type getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "PushNotificationReceivedEvent{" + "mType=" + mType + ", mData=" + Utils.bundleToString(mData) + '}';
    }
}
