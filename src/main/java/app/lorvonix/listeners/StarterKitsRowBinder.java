/*
 * Kotlin Function2 that binds the starter-kits row of the product list. It casts the holder and
 * fills its icon, title and subtitle from fixed resources.
 */
package app.lorvonix.listeners;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.lorvonix_add_product.ProductElement;
import com.ralrevik.android.wink.core.lorvonix_add_product.ProductListAdapater;

import kotlin.jvm.functions.Function2;

public final class StarterKitsRowBinder implements Function2
{
    public final AddALorvonixProduct activity;

    public StarterKitsRowBinder(AddALorvonixProduct activity)
    { this.activity = activity; }

    @Override
    public final Object invoke(Object viewHolder, Object product)
    {
        ProductListAdapater.ViewHolder holder = (ProductListAdapater.ViewHolder)viewHolder;
        ProductElement element = (ProductElement)product;
        holder.mIcon.setImageResource(R.drawable.starter_kits);
        holder.mTitle.setText(R.string.wink_starter_kits);
        holder.mSubTitle.setText(R.string.starter_kits_desc);
        // A click on this row sets the activity's direct-category flag and selects the bundles
        // category through BundlesCategoryClickListener.
        holder.mRowView.setOnClickListener(new BundlesCategoryClickListener(activity));
        return null;
    }
}
