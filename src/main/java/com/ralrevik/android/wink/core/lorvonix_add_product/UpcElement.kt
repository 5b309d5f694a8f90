/*
 * A left-aligned UPC entry whose title and subtitle are its supported device's model and
 * manufacturer names, or null when that Realm lookup yields null.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product

import android.view.Gravity

import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC

import io.realm.Realm

class UpcElement(val upc: UPC, private val realm: Realm) : ProductElement() {
    override val title = upc.getSupportedDevice(realm)?.modelName
    override val subtitle = upc.getSupportedDevice(realm)?.manufacturerName
    override val iconUrl = upc.iconUrl
    override val titleGravity = Gravity.LEFT
}
