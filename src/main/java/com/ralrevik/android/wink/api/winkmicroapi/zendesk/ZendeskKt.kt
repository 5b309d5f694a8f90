/*
 * Holds the proxy base URL used by Zendesk, which Java sees through ZendeskKt.
 */
@file:JvmName("ZendeskKt")

package com.ralrevik.android.wink.api.winkmicroapi.zendesk

internal val ZENDESK_ENDPOINT = "https://zendesk-proxy.example"
