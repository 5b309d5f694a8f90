/*
 * Keeps grouped notifications in a static map keyed by group key and builds each group's summary
 * notification. getOrCreateNotificationGroup reuses an existing group's summary id and labels the
 * summary with how many notifications the group already holds. For a new key it takes a fresh id
 * from FcmListenerService.sNotificationCounter and stores a new group. In both cases the caller's
 * builder becomes a group summary whose delete and content intents carry the group key and id.
 * Individual notifications are added to a group's set through addNotification.
 */
package com.ralrevik.android.wink.core.push_notifications.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.ralrevik.android.wink.core.push_notifications.DismissedNotificationReceiver;
import com.ralrevik.android.wink.core.push_notifications.FcmListenerService;
import com.ralrevik.android.wink.core.push_notifications.OpenNotificationReceiver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationGroup {

    /**
     * getOrCreateNotificationGroup adds one entry per new group key, and that group is returned
     * for every later call with the same key.
     */
    public static final Map<String, NotificationGroup> sNotificationGroups = new HashMap<>();

    /**
     * This is a HashSet, so adding the same Notification instance twice counts it once in the
     * summary's label.
     */
    public Set<Notification> mNotifications = new HashSet<>();
    public int mSummaryId;
    public Notification mSummaryNotification;

    public NotificationGroup(int summaryId, Notification summaryNotification) {
        mSummaryId = summaryId;
        mSummaryNotification = summaryNotification;
    }

    public void addNotification(Notification notification) {
        mNotifications.add(notification);
    }

    public Set<Notification> getNotifications() {
        return mNotifications;
    }

    public int getSummaryId() {
        return mSummaryId;
    }

    public Notification getSummaryNotification() {
        return mSummaryNotification;
    }

    public void setSummaryNotification(Notification summaryNotification) {
        mSummaryNotification = summaryNotification;
    }

    /**
     * mActions is a library-restricted field of NotificationCompat.Builder, which is why the lint
     * suppression is here.
     */
    @SuppressLint("RestrictedApi")
    public static NotificationGroup getOrCreateNotificationGroup(Context context, String groupKey, Bundle data, NotificationCompat.Builder defaultBuilder) {
        NotificationGroup group = sNotificationGroups.get(groupKey);
        int groupId;
        if (group != null) {
            // Reuse the existing summary id; only the +n label of the summary changes.
            groupId = sNotificationGroups.get(groupKey).getSummaryId();
            int oldNotificationCount = group.getNotifications().size();
            // With 3 notifications already in the group the label reads +3, and with 10 it reads
            // +10. From 11 on it reads 10+.
            defaultBuilder.setContentInfo(oldNotificationCount <= 10 ? "+" + oldNotificationCount : "10+");
        } else {
            groupId = FcmListenerService.sNotificationCounter.incrementAndGet();
            // The id is written into data before the content intent below is built from data, so
            // the intent carries it. This happens only for a new group.
            data.putSerializable("device_notification_id", groupId);
        }

        defaultBuilder.setGroupSummary(true).setContentText(data.getString("message"))
                .setDeleteIntent(DismissedNotificationReceiver.getPendingIntent(context, groupKey, groupId))
                .setContentIntent(OpenNotificationReceiver.getPendingIntent(context, groupKey, data, groupId));
        // The summary notification shows no action buttons.
        defaultBuilder.mActions.clear();

        Notification notification = defaultBuilder.build();
        // An existing group keeps its id and its notification set. Only its summary notification
        // is replaced.
        if (group != null) {
            group.setSummaryNotification(notification);
        } else {
            group = new NotificationGroup(groupId, notification);
            sNotificationGroups.put(groupKey, group);
        }

        return group;
    }
}
