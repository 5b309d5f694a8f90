/*
 * Marks a caller-chosen layout and bind lambda as a custom element with no text or icon.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product

class CustomBanner(override val layout: Int,
                   override val bind: (ProductListAdapater.ViewHolder, ProductElement) -> Unit) : ProductElement() {
    override val custom = true
}
