/*
 * Defines the common shape of one row in the add-product list: text, icon, layout, alignment and a
 * bind hook, each with a default that subclasses override. The Factory picks the concrete element
 * from the runtime type of a Realm object, so only UPC, Manufacturer and Category data become
 * elements, and any other type throws.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product

import android.view.Gravity

import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Category
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Manufacturer
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC
import com.ralrevik.android.wink.core.R

import io.realm.Realm
import io.realm.RealmObject

abstract class ProductElement {
    open val title: String? = null
    open val subtitle: String? = null
    open val iconUrl: String? = null
    open val layout = R.layout.add_prod_lorvonix_list_item
    open val custom = false
    open val iconVisible = true
    open val titleGravity = Gravity.CENTER
    /**
     * The default bind does nothing; CustomBanner supplies its own.
     */
    open val bind: (ProductListAdapater.ViewHolder, ProductElement) -> Unit = { _, _ -> Unit }

    companion object Factory {
        fun create(data: RealmObject, realm: Realm, isGrid: Boolean): ProductElement =
            when (data) {
                is UPC -> UpcElement(data, realm)
                is Manufacturer -> ManufacturerElement(data, realm)
                is Category -> CategoryElement(data, realm, isGrid)
                else -> throw IllegalArgumentException("Unknown type ${data.javaClass.name}")
            }
    }
}
