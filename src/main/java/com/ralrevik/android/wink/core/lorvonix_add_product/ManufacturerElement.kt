/*
 * Presents a Manufacturer as a brand-layout entry titled with its name, showing its colour icon
 * and never a subtitle.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product

import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Manufacturer
import com.ralrevik.android.wink.core.R

import io.realm.Realm

class ManufacturerElement(val manufacturer: Manufacturer, private val realm: Realm) : ProductElement() {
    override val subtitle: String? = null
    override val title = manufacturer.name
    override val iconUrl = manufacturer.colorIconUrl
    override val layout = R.layout.add_prod_lorvonix_brand_item
}
