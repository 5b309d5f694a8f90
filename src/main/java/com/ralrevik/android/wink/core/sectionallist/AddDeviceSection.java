/*
 * A one-row list section that offers to add a new device of a given type. The constructor resolves
 * a category type by searching the product list for the device type first, then for a fallback
 * category. The row's title comes from the device type's string resource. A click opens the
 * add-product activity when the customer is subscribed and shows a subscription warning otherwise.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * A Section Object with a row to add a new device
 */
public class AddDeviceSection extends Section {

    /**
     * May stay null when neither the device type nor the default category matches any product.
     */
    public String mCategoryType;
    public String mDeviceType;

    public AddDeviceSection(Context context, String deviceType, String defaultCategory) {
        super(context);
        mDeviceType = deviceType;

        // Normally just use the deviceType
        mCategoryType = findCategory(context, deviceType);
        if (mCategoryType == null) {
            // Fall back to the default category.
            mCategoryType = findCategory(context, defaultCategory);
        }
    }

    /**
     * Scans the products in list order and returns on the first match, so if several products
     * match, the earliest one wins. For each product a category-type match is tried before a
     * device-type match. Null products are skipped. Returns null when nothing matches or the list
     * is empty.
     */
    public final String findCategory(Context context, String deviceType) {
        //Firstly we look if there's a category type that matches the name, and use that category's type
        for (Product product : Product.getProducts(context)) {
            if (product != null) {

                if (product.getCategoryType() != null &&
                    product.getCategoryType().equals(deviceType)) {

                    return product.getCategory(context).getType();
                }
                // Otherwise we rely on the device type to find the category.
                else if (product.getCategory(context) != null &&
                    product.getDeviceType() != null &&
                         product.getDeviceType().equals(deviceType)) {

                    return product.getCategory(context).getType();
                }
            }
        }
        return null;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getEmptyHeaderListViewItem(convertView);
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {

        // If no resource id above zero is found, Section.getString returns an empty string, and
        // the title is formatted with an empty name.
        int stringId = ObjectUtil.getStringRes(mDeviceType);
        String deviceTypeStr = getString(stringId);
        // The add_a_new_x format takes the type name as its single argument.
        String itemTitle = String.format(getString(R.string.add_a_new_x), deviceTypeStr);

        return mFactory.getIconTextListViewItem(convertView,
                itemTitle,
                R.drawable.ic_add_filled,
                R.color.wink_light_slate,
                R.color.wink_light_slate,
                R.dimen.regular_text_size);
    }

    @Override
    public void onItemClick(boolean parentOpened,  int position) {

        // Only the SUBSCRIBED state opens the add flow. Any other value of the shared field, null
        // included, shows the warning dialog.
        if (EngineRoomFragment.sSubscribedCustomer == Utils.SubscriptionType.SUBSCRIBED) {
            Intent createIntent = new Intent(getContext(), AddALorvonixProduct.class);
            // For a null or empty device type the intent carries no object_key extra.
            if (mDeviceType != null && !mDeviceType.isEmpty()) {
                createIntent.putExtra("object_key", mDeviceType);
            }

            getContext().startActivity(createIntent);
        } else {
            new SubscriptionWarningDialog(getContext()).show();
        }
    }

    @Override
    public String getRowViewType(int position) {
        // Must match the single entry returned by getRowViewTypes.
        return "IconTextDetailListViewItem-Horiz";
    }


    @Override
    public String[] getRowViewTypes() {
        return new String[] { "IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public int getRowCount() {
        // This section always has exactly one row, whatever the device type.
        return 1;
    }

    @Override
    public boolean isRowEnabled(int position) {
        return true;
    }
}
