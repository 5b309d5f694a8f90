/*
 * Retrofit interface for the proxy with two overloads: a multipart ticket upload taking form parts
 * plus attachments, and the JSON contact post that Zendesk uses.
 */
package com.ralrevik.android.wink.api.winkmicroapi.zendesk

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

internal interface ZendeskService {
    @Multipart
    @POST("/tickets")
    fun submit(@PartMap zendesk: Map<String, RequestBody>, @Part attachments: List<MultipartBody.Part>): Call<Void?>

    @POST("/contact")
    fun submit(@Body zendesk: ZendeskProxyTicket): Call<Void>
}
