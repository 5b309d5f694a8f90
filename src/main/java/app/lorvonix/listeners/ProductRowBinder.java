/*
 * Kotlin Function2 used by the product list adapter to bind a product row. It casts its untyped
 * arguments to the adapter's view holder and a product element. It then makes a click on the row
 * show the what's-new onboarding.
 */
package app.lorvonix.listeners;

import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.lorvonix_add_product.ProductElement;
import com.ralrevik.android.wink.core.lorvonix_add_product.ProductListAdapater;

import kotlin.jvm.functions.Function2;

public final class ProductRowBinder implements Function2
{
    public final AddALorvonixProduct activity;

    public ProductRowBinder(AddALorvonixProduct activity)
    { this.activity = activity; }

    @Override
    public final Object invoke(Object viewHolder, Object product)
    {
        // A wrong argument type fails here with ClassCastException.
        ProductListAdapater.ViewHolder holder = (ProductListAdapater.ViewHolder)viewHolder;
        ProductElement element = (ProductElement)product;
        // Each bind sets a new listener, replacing whatever a recycled row held.
        holder.mRowView.setOnClickListener(
                new WhatsNewOnboardingClickListener(activity)
        );
        return null;
    }
}
