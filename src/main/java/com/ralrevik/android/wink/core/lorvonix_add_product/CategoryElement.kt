/*
 * Adapts a Category into a list or grid entry whose layout and title alignment follow isGrid.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product

import android.view.Gravity

import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Category
import com.ralrevik.android.wink.core.R

import io.realm.Realm

class CategoryElement(val category: Category, private val realm: Realm, private val isGrid: Boolean) : ProductElement() {
    override val title = category.name

    /**
     * A non-null description wins; otherwise leaf categories show their manufacturers, looked up
     * through the Realm, and other categories show their subcategories.
     */
    override val subtitle = category.description ?: 
        if (category.isLeaf) category.getManufacturersString(realm) 
        else category.getSubcategoriesString()
        
    override val iconUrl = category.iconUrl

    override val layout = if (isGrid) R.layout.add_prod_lorvonix_grid_item else R.layout.add_prod_lorvonix_list_item
    override val titleGravity = if (isGrid) Gravity.CENTER else Gravity.LEFT
}
