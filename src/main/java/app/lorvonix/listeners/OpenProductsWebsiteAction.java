/*
 * Kotlin Function0 that opens the products web page in a browser from the add-product screen. It
 * returns null as the function's result.
 */
package app.lorvonix.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;

import kotlin.jvm.functions.Function0;

public final class OpenProductsWebsiteAction implements Function0
{
    public final AddALorvonixProduct activity;

    public OpenProductsWebsiteAction(AddALorvonixProduct activity)
    { this.activity = activity; }

    @Override
    public final Object invoke()
    {
        Context context = activity.getContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://www.smarthome.example/products/"));
        // resolveActivity returns null when no installed app handles the VIEW intent. In that case
        // nothing starts, and the ActivityNotFoundException that startActivity would throw is
        // avoided.
        if (null != intent.resolveActivity(packageManager)) activity.startActivity(intent);
        return null;
    }
}
