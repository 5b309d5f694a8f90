/*
 * A plain text row with a click callback, showing no icon and no subtitle.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product

class TextElement(override val title: String, val onClick: (() -> Unit)) : ProductElement() {
    override val iconUrl: String? = null
    override val iconVisible = false
    override val subtitle: String? = null
}
