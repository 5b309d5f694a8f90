package com.ralrevik.android.wink.api.winkmicroapi.zendesk

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.ralrevik.android.wink.api.zendesk.ZendeskTicket

/**
 * JSON body posted to the proxy's contact route. The hyphenated keys come from the annotations, os
 * is sent as android unless it is overridden, and the original ticket is nested inside.
 */
@Keep
class ZendeskProxyTicket (
    var email: String = "",
    var subject: String = "",
    var description: String = "",
    var product: String? = null,
    @SerializedName("name-first")
    var firstName: String = "",
    @SerializedName("name-last")
    var lastName: String = "",
    @SerializedName("phone-number")
    var phone: String? = null,
    @SerializedName("phone-os")
    var os: String = "android",
    var ticket: ZendeskTicket? = null)
