/*
 * Registers the app's two high-importance notification channels with the system once per process
 * and maps a push payload to one of their IDs. createChannelsIfNeeded must run before
 * notifications are posted on Android O and later, and getChannelFromData returns only IDs that it
 * registers.
 */
package com.ralrevik.android.wink.core.push_notifications.notification_channels

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import com.ralrevik.android.wink.core.R
import java.util.ArrayList

/**
 * Creates the app's notification channels and picks the channel for a notification
 */
object NotificationChannels {
    /**
     * Holds the channels registered so far; a non-empty list means registration already happened
     * in this process.
     */
    @JvmField
    var sChannels : ArrayList<NotificationChannel> = ArrayList()

    @JvmStatic
    fun createChannelsIfNeeded(context: Context) {
        // NotificationChannel exists only from API 26, so older devices skip registration
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (sChannels.size == 0) {
                val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                var channel: NotificationChannel = NotificationChannel("general_channel", context.getString(R.string.general_channel_title), NotificationManager.IMPORTANCE_HIGH)
                channel.enableLights(true)
                channel.lightColor = Color.BLUE
                channel.setShowBadge(true)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                channel.description = context.getString(R.string.general_channel_description)
                sChannels.add(channel)

                channel = NotificationChannel("lookout_channel", context.getString(R.string.lookout_channel_title), NotificationManager.IMPORTANCE_HIGH)
                channel.enableLights(true)
                channel.lightColor = Color.BLUE
                channel.setShowBadge(true)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                channel.description = context.getString(R.string.lookout_channel_description)
                sChannels.add(channel)

                // Both channels are registered in one call, after they have been configured and
                // added to the list.
                notificationManager.createNotificationChannels(sChannels)
            }
        }
    }

    @JvmStatic
    fun getChannelFromData(data: Bundle) : String {
        // Only an automation_mode of "robot" selects the lookout channel; any other value or a
        // missing key gives the general channel.
        return if (data.getString("automation_mode") == "robot") {
            "lookout_channel"
        } else {
            "general_channel"
        }
    }
}
