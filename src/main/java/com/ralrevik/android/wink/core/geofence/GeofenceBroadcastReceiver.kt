package com.ralrevik.android.wink.core.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * This receives geofence updates and sends them over to a GeofenceService
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Passes the intent on unchanged; all geofence handling happens in GeofenceService.
        GeofenceService.enqueueWork(context, intent)
    }
}
