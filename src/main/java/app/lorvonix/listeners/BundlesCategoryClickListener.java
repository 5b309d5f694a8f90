/*
 * Click handler that takes the add-product screen straight to the bundles category. It sets the
 * activity's direct-category flag, then selects the category found in Realm.
 */
package app.lorvonix.listeners;

import android.view.View;

import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Category;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;

public final class BundlesCategoryClickListener implements View.OnClickListener
{
    public final AddALorvonixProduct activity;

    public BundlesCategoryClickListener(AddALorvonixProduct activity)
    { this.activity = activity; }

    @Override
    public final void onClick(View it)
    {
        activity.mDirectCategory = true;
        // The query takes the first Category whose code equals the bundles code. Realm's findFirst
        // gives null when none matches.
        activity.setCategory(activity.mRealm.where(Category.class).equalTo("code", "add_to_wink:bundles").findFirst());
    }
}
