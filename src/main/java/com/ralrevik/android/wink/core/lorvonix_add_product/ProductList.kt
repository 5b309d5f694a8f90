/*
 * Holds one screen's elements, optionally for a Category, with grid mode and title set by the
 * caller.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product

import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Category

class ProductList(val category: Category? = null) {
    val items = mutableListOf<ProductElement>()
    var isGrid = false
    var title: String? = null

    fun add(product: ProductElement) {
        items.add(product)
    }

    fun sort() {
        if (items.size > 1) {
            // Sorting ignores case, and null titles come first.
            items.sortBy { it.title?.toLowerCase() }
        }
    }
}
