/*
 * Logs each received broadcast and forwards its intent, unchanged, to
 * ShortcutWidgetService.enqueueWork without handling it here.
 */
package com.ralrevik.android.wink.core.widgets.shortcuts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ShortcutWidgetBroadcastReceiver : BroadcastReceiver() {
    @JvmField
    val log: Logger = LoggerFactory.getLogger(this::class.java)
    override fun onReceive(context: Context, intent: Intent) {
        log.debug("onReceive")
        // The receiver stays this short because onReceive runs on the main thread under a tight
        // time limit.
        ShortcutWidgetService.enqueueWork(context, intent)
    }
}
