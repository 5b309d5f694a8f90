/*
 * Turns a push message's data bundle into a posted system notification. getNotification picks the
 * channel and the class, the init block derives a system ID, title and text and configures the
 * builder, and displayNotification builds and posts the result. Pushes with the same robot_id or
 * event_id share one ID through sCollapseIds, so a later push replaces the earlier notification.
 * Home alerts are also grouped under a summary and get their dismiss and open handling through
 * receivers.
 */
package com.ralrevik.android.wink.core.push_notifications.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.ralrevik.android.wink.core.R
import com.ralrevik.android.wink.core.WinkActivity
import com.ralrevik.android.wink.core.push_notifications.DismissedNotificationReceiver
import com.ralrevik.android.wink.core.push_notifications.FcmListenerService
import com.ralrevik.android.wink.core.push_notifications.OpenNotificationReceiver
import com.ralrevik.android.wink.core.push_notifications.PushNotificationActionService
import com.ralrevik.android.wink.core.push_notifications.notification_channels.NotificationChannels
import org.slf4j.LoggerFactory
import java.util.HashMap

/**
 * Builds and displays a notification from the data bundle of a push message.
 */
open class WinkNotification(context: Context, channel : String, val mData: Bundle) : NotificationCompat.Builder(context,channel) {
    protected val log = LoggerFactory.getLogger(WinkNotification::class.java)

    /**
     * Both values are read once from the bundle: mAutomationMode drives grouping and the choice of
     * buttons, and mCategory tags the action intents.
     */
    val mCategory: String?
    val mAutomationMode: String?
    var mTitle: String? = null
    var mMessage: String? = null
    var mWebNotification: Boolean = false
    /**
     * Assigned in init and used both as the notify ID and as the request code for this
     * notification's PendingIntents.
     */
    var mSystemNotificationId : Int = 0

    /**
     * sCollapseIds lives in the companion, so it is shared by every instance and repeated pushes
     * about one object resolve to the same ID.
     */
    companion object {
        /**
         * collapseId->system notification ID
         */
        @JvmField
        val sCollapseIds = HashMap<String, Int>()

        /**
         * Chooses the channel from the bundle and returns MediaNotification when media_url holds
         * any non-null value, and the base class otherwise.
         */
        @JvmStatic
        fun getNotification(context: Context, data: Bundle) : WinkNotification {
            val channel : String = NotificationChannels.getChannelFromData(data)
            return if (data.get("media_url") != null) {
                MediaNotification(context,channel, data)
            } else {
                WinkNotification(context,channel, data)
            }
        }


        @JvmStatic
        fun getPendingIntent(context: Context, data: Bundle): PendingIntent {
            val bellIntent: Intent
            bellIntent = Intent(context, WinkActivity::class.java)
            // If WinkActivity is already in the task, the activities above it are closed when this
            // intent is delivered.
            bellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            bellIntent.putExtras(data)

            // The request code is the notification's system ID, which init stores in the bundle
            // first, so each notification gets its own PendingIntent. A missing ID gives request
            // code 0. FLAG_UPDATE_CURRENT refreshes the extras of an existing match, and
            // FLAG_ONE_SHOT lets the intent fire only once.
            return PendingIntent.getActivity(
                context,
                data.getInt("device_notification_id", 0),
                bellIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        /**
         * This is for dismissing notifications.
         */
        @JvmStatic
        fun cancelNotification(context: Context, id: Int) {
            val nManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nManager.cancel(id)
        }
    }

    init {



        mCategory = mData.getString("category")
        mAutomationMode = mData.getString("automation_mode")

        // robot_id takes precedence over event_id as the collapse key.
        var objectUUID = mData.getString("robot_id")

        if (objectUUID == null) {
            objectUUID = mData.getString("event_id")
        }

        var alertOnce = false
        if (objectUUID != null) {
            // Example: the first push with robot_id "r1" allocates the next counter value, say 5,
            // and sets alertOnce. A second "r1" push reuses 5 with alertOnce false, and its notify
            // replaces the first notification. Pushes with neither key always get a fresh ID.
            if (!sCollapseIds.containsKey(objectUUID)) {
                sCollapseIds[objectUUID] = FcmListenerService.sNotificationCounter.incrementAndGet()
                alertOnce = true
            }
            mSystemNotificationId = sCollapseIds[objectUUID]!!
        } else {
            mSystemNotificationId = FcmListenerService.sNotificationCounter.incrementAndGet()
            alertOnce = true
        }

        mTitle = mData.getString("title")
        // A generic "Lookout" title is replaced by the bundle's name, falling back to the lookout
        // string when name is absent or null.
        if ("Lookout" == mTitle) {
            mTitle = mData.getString("name", context.getString(R.string.lookout))
        }

        if (mTitle == null) {
            mTitle = mData.getString("name", context.getString(R.string.wink))
        }

        mMessage = mData.getString("message")
        // If the key is missing or holds a non-boolean value, getBoolean returns the default
        // false.
        mWebNotification = mData.getBoolean("type", false)

        // The ID is written back before any PendingIntent is built, so the content intent's
        // request code and the extras of every action intent carry it.
        this.mData.putInt("device_notification_id", mSystemNotificationId)

        //This sound will always be just the standard default
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // mContext is the context field inherited from NotificationCompat.Builder.
        setSmallIcon(R.drawable.ic_device_wink_white_notification)
        .setColor(ContextCompat.getColor(mContext.applicationContext, R.color.wink_blue))
            .setContentTitle(mTitle)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(uri)
            .setContentText(mMessage)
            .setOnlyAlertOnce(alertOnce)

        log.debug("NotificationFlow init")

        //Home alerts with a category that are not web notifications get action buttons
        if (mWebNotification == false && mCategory != null && "home_alert" == mAutomationMode) {
            // This branch sets no content intent here; for home alerts, displayNotification
            // supplies one.
            setupNotificationActions(mSystemNotificationId)
        } else {
            // Opens WinkActivity with the bundle. For home alerts, displayNotification later
            // replaces this with the OpenNotificationReceiver intent.
            setContentIntent(getPendingIntent(mContext, mData))
        }
    }

    /**
     * This function can be overridden dependent on the extension of this class (see MediaNotification)
     * This is to pick the correct groups and actions to set.
     */
    open fun displayNotification() {
        log.debug("NotificationFlow displayNotification")
        var notification : Notification
        val manager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Home alerts are grouped by their automation mode, get a delete intent that reports
        // dismissal, and get a content intent routed through OpenNotificationReceiver.
        if ("home_alert" == mAutomationMode) {
            notification = setGroup(mAutomationMode)
                .setDeleteIntent(
                    DismissedNotificationReceiver.getPendingIntent(
                        mContext,
                        mAutomationMode,
                        mSystemNotificationId
                    )
                )
                .setContentIntent(
                    OpenNotificationReceiver.getPendingIntent(
                        mContext,
                        mAutomationMode,
                        mData,
                        mSystemNotificationId
                    )
                )
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .build()

            // The group is looked up or created for this mode and is given this builder and
            // bundle.
            val notificationGroup = NotificationGroup.getOrCreateNotificationGroup(
                mContext,
                mAutomationMode,
                mData,
                this
            )

            notificationGroup.addNotification(notification)
            // The summary is posted under its own ID before the child. With GROUP_ALERT_CHILDREN,
            // only the child notification makes sound or vibration.
            manager.notify(notificationGroup.summaryId, notificationGroup.summaryNotification)
        } else {
            notification = this.build()
        }

        // Posting under an ID that is already shown replaces that notification, which is what
        // makes shared collapse IDs update rather than add.
        manager.notify(mSystemNotificationId, notification)
    }

    /**
     * Adds a positive and a negative action button, both handled by PushNotificationActionService.
     */
    fun setupNotificationActions(systemNotificationId: Int) {
        log.debug("NotificationFlow setupNotificationActions")
        var positiveButtonText = ""
        var negativeButtonText = ""
        // Both buttons go to PushNotificationActionService with the full bundle as extras.
        val positiveIntent = Intent(mContext, PushNotificationActionService::class.java)
        positiveIntent.putExtras(mData)
        // The category is mCategory, or the automation mode when no category is set.
        positiveIntent.addCategory(if (mCategory != null) mCategory else mAutomationMode)
        positiveIntent.action = "actionPositiveResponse"
        // The clone keeps the extras and category and differs only in action. Because
        // PendingIntent matching compares actions, the two buttons get separate PendingIntents
        // even though both use systemNotificationId as the request code.
        val negativeIntent =
            positiveIntent.clone() as Intent
        negativeIntent.action = "actionNegativeResponse"

        if ("home_alert" == mAutomationMode) {
            positiveButtonText = mContext.getString(R.string.take_action).toUpperCase()
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
            // repeated push under the same ID carries its new data.
            val positivePendingIntent = PendingIntent.getService(
                mContext,
                systemNotificationId,
                positiveIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            addAction(
                NotificationCompat.Action(
                    0,
                    positiveButtonText,
                    positivePendingIntent
                )
            )

            negativeButtonText = mContext.getString(R.string.turn_off_alerts).toUpperCase()
            val negativePendingIntent = PendingIntent.getService(
                mContext,
                systemNotificationId,
                negativeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            addAction(
                NotificationCompat.Action(
                    0,
                    negativeButtonText,
                    negativePendingIntent
                )
            )

        } else {
            positiveButtonText = mContext.getString(R.string.im_home).toUpperCase()
            // With flags 0, an existing matching PendingIntent is reused and keeps its older
            // extras.
            val positivePendingIntent = PendingIntent.getService(
                mContext,
                systemNotificationId,
                positiveIntent,
                0
            )
            addAction(
                NotificationCompat.Action(R.drawable.ic_house, positiveButtonText, positivePendingIntent)
            )

            negativeButtonText = mContext.getString(R.string.im_away).toUpperCase()
            val negativePendingIntent = PendingIntent.getService(
                mContext,
                systemNotificationId,
                negativeIntent,
                0
            )
            addAction(
                NotificationCompat.Action(R.drawable.ic_device_door_open_fill, negativeButtonText, negativePendingIntent)
            )

            setPriority(Notification.PRIORITY_HIGH)
        }
    }
}
