/*
 * Sends a support request by merging a user's contact details with a ticket into a proxy payload
 * and posting it as JSON through Retrofit. The call runs asynchronously, and each outcome reaches
 * exactly one of the two supplied callbacks.
 */
package com.ralrevik.android.wink.api.winkmicroapi.zendesk

import com.ralrevik.android.wink.api.User
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback
import com.ralrevik.android.wink.api.winkmicroapi.base.WinkMicroAPI
import com.ralrevik.android.wink.api.zendesk.ZendeskTicket

import java.io.IOException

import retrofit2.Call
import retrofit2.Response

class Zendesk : WinkMicroAPI() {
    fun submit(
        user: User,
        ticket: ZendeskTicket,
        phoneNumber: String?,
        successCallback: Callback<Void?>,
        errorCallback: ErrorCallback
    ) {
        // A new Retrofit service is built against the proxy endpoint for each submission.
        val zendesk: ZendeskService = getRetrofit(ZENDESK_ENDPOINT).create(ZendeskService::class.java)
        val winkTicket = ZendeskProxyTicket(
            email = user.email,
            subject = ticket.subject,
            description = ticket.comment,
            firstName = user.firstName,
            lastName = user.lastName,
            phone = phoneNumber,
            ticket = ticket
        )

        zendesk.submit(winkTicket).enqueue(object : retrofit2.Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                errorCallback.error(null, t)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    successCallback.update(null)
                } else {
                    // Responses outside the 2xx range are reported with the response and an
                    // IOException carrying the HTTP status message. Transport failures pass a null
                    // response instead.
                    errorCallback.error(response, IOException(response.message()))
                }
            }
        })
    }
}
