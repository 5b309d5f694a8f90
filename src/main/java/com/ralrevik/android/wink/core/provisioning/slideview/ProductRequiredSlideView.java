/*
 * Slide shown when a product needs another device first. At construction, setProduct decides once
 * whether a matching device already exists in the cache. configure, onButtonPressed and setHub
 * then either behave as a standard slide or prompt the user to set up the required product. The
 * prompt path launches that product's provisioning activity with its UPC.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.content.Intent;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.unknowndevice.UnknownDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.Product;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ProductRequiredSlideView extends StandardSlideView {
    public Product mProduct;
    public boolean mHasDevice;

    public ProductRequiredSlideView(Context context, Product product) {
        super(context);
        setProduct(product);
    }

    private void setProduct(Product product) {
        mProduct = product;
        // Cached elements of the product's object type; for unknown devices this list is filtered
        // in place below.
        List<? extends CacheableApiElement> elements = CacheableApiElement.retrieveList(mProduct.getObjectType());

        if ("unknown_device".equals(mProduct.getObjectType())) {
            Iterator<? extends CacheableApiElement> iterator = elements.iterator();

            // For a UPC in one of the two bridge groups, only unknown devices of that bridge kind
            // count; for any other UPC, every cached unknown device counts.
            if (Arrays.asList(Product.PELLA_BRIDGE_UPCS).contains(mProduct.getProvisioningUpc())) {
                while (iterator.hasNext()) {
                    UnknownDevice unknownDevice = (UnknownDevice) iterator.next();
                    if (!unknownDevice.isPellaBridge()) {
                        iterator.remove();
                    }
                }
            } else if (Arrays.asList(Product.SOMFY_BRIDGE_UPCS).contains(mProduct.getProvisioningUpc())) {
                while (iterator.hasNext()) {
                    UnknownDevice unknownDevice = (UnknownDevice) iterator.next();
                    if (!unknownDevice.isSomfyBridge()) {
                        iterator.remove();
                    }
                }
            }
        }

        // An empty list, for example when no cached device survives the filter, makes the slide
        // ask for the required product.
        mHasDevice = elements.size() > 0;
    }

    @Override
    public void configure(FlowSlide slide) {
        super.configure(slide);

        if (!mHasDevice) {
            // Both strings are formatted with the abbreviated model name and replace the button
            // text and description set by super.configure.
            String modelTemplate = getContext().getString(R.string.connect_hub_format);
            String model = mProduct.getAbbrModelName();
            String title = String.format(modelTemplate, model);
            mButton.setText(title);

            String template = getContext().getString(R.string.required_hub_format);
            String description = String.format(template, model);
            mSlideDescription.setText(description);
        }
    }

    @Override
    public void onButtonPressed() {
        if (!mHasDevice) {
            String upc = mProduct.getProvisioningUpc();

            // The activity class is chosen from the signed-in user and the UPC, which is also
            // passed as the "upc" extra.
            Intent intent = new Intent(getContext(), Product.getProvisioningActivityClass(User.retrieveAuthUser(), upc));
            intent.putExtra("upc", upc);
            getContext().startActivity(intent);
        } else {
            super.onButtonPressed();
        }
    }

    @Override
    public void setHub(Hub hub) {
        // Hub updates are ignored unless the required device already exists.
        if (mHasDevice) {
            super.setHub(hub);
        }
    }
}
