/*
 * Holds a flag's time window and hidden marker as Gson reads them, and decides from the device
 * clock whether the flag applies right now.
 */
package com.ralrevik.android.wink.api.winkmicroapi.concierge.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class Conditions {
    var active_after: Double? = null
        private set

    var active_before: Double? = null
        private set

    @SerializedName("hidden_at")
    var hiddenAt: Double? = null

    var min_version: String? = null
        private set

    var max_version: String? = null
        private set

    val isValid: Boolean
        get() {
            val nowInSeconds =
                System.currentTimeMillis().toDouble() / 1000
            // Bounds are in seconds; with active_after at 100.0 and now at 99.5 this gives false.
            // Hidden always wins, and the version fields are not checked.
            return when {
                hiddenAt != null -> false
                active_after != null && nowInSeconds < active_after as Double -> false
                active_before != null && nowInSeconds > active_before as Double -> false
                else -> true
            }
        }
}
