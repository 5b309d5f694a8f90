/*
 * Kotlin Function0 that switches the add-product screen to its by-brand view and returns null.
 */
package app.lorvonix.listeners;

import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;

import kotlin.jvm.functions.Function0;

public final class ShowByBrandAction implements Function0
{
    public final AddALorvonixProduct activity;

    public ShowByBrandAction(AddALorvonixProduct activity)
    { this.activity = activity; }

    @Override
    public final Object invoke()
    {
        activity.showByBrand();
        return null;
    }
}
