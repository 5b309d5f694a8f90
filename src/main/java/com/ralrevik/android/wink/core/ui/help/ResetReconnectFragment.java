/*
 * A list screen that offers two ways to recover a device: reset it or reconnect it. onCreate looks
 * up the device by "object_key" and then fetches its Upc asynchronously to find a matching
 * Product. The row click handlers read mDevice and mProduct only when tapped, so a tap before the
 * fetch returns sees mProduct as null and falls back to generic flows. The one section holds three
 * rows: a description, a reset action and a reconnect action. Both actions start
 * ProvisioningActivity with a chosen UPC, except where reset opens a web page or a dialog.
 */
package com.ralrevik.android.wink.core.ui.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Upc;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.ProvisioningErrorFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

public class ResetReconnectFragment extends SectionalListFragment {
    /**
     * Set only when the arguments carry a key that WinkDevice.retrieve resolves.
     */
    public WinkDevice mDevice;
    /**
     * Set by the Upc fetch to the Product of the first UPC code that resolves. It stays null until
     * then, or for good if no code matches.
     */
    public Product mProduct;

    @Override
    public void createSections() {
        addSection(new ResetReconnectSection(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            WinkDevice device = WinkDevice.retrieve(getArguments().getString("object_key"));

            // An unknown key dismisses the screen. With no arguments at all, nothing is fetched
            // and mDevice stays null.
            if (device != null) {
                mDevice = device;

                Upc.fetch(getActivity(), mDevice.upc_id, new CacheableApiElement.ResponseHandler() {
                    @Override
                    public void onSuccess(CacheableApiElement element) {
                        // getActivity() is used below, so the result is dropped when isPresent()
                        // is false.
                        if (isPresent()) {
                            Upc upc = (Upc) element;

                            String[] upcCodes = upc.getSupportedDevice().getUpcCodes();

                            if (upcCodes != null) {
                                // The first code that has a Product wins. For example, with codes
                                // {"A","B"} where only "B" resolves, mProduct becomes B's product
                                // and the loop stops.
                                for (String code : upcCodes) {
                                    Product product = Product.getProduct(getActivity()
                                                    .getApplicationContext(),
                                            code);

                                    if (product != null) {
                                        mProduct = product;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                dismiss();
            }
        }

        // Hidden here and on every resume, and shown again on pause, so the host bar is back
        // whenever this screen is left.
        Utils.hideActionBar(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.showActionBar(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideActionBar(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar.setTitle(getString(R.string.reset_reconnect));
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setConfigurableActionBarListener(
                new ConfigurableActionBar.ConfigurableActionBarListener() {
                    @Override
                    public void onEdit() {

                    }

                    @Override
                    public void onCancel() {
                        if (isPresent()) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onDone() {
                        if (isPresent()) {
                            dismiss();
                        }
                    }
                });
        // The list background is forced to white in place of the base list's default.
        mMainBackground.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public class ResetReconnectSection extends Section {

        public ResetReconnectSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Fixed rows: 0 is the description, 1 is reset and 2 is reconnect.
            return 3;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz",
                    "ProvisioningErrorStateListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            if (position == 0) {
                return "IconTextDetailListViewItem-Horiz";
            }

            // Rows 1 and 2 share one view type, so their views can be recycled for each other.
            return getRowViewTypes()[1];
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {

            if (position == 0) {
                IconTextDetailListViewItem item = mFactory
                        .getTextListViewItem(convertView, R.string.reset_reconnect_description);
                item.setTitleColor(ResetReconnectFragment.this.getResources()
                        .getColor(R.color.wink_med_slate));
                return item;
            } else if (position == 1) {
                ProvisioningErrorFragment.ErrorModel model = new ProvisioningErrorFragment
                        .ErrorModel();
                model.image = R.drawable.reset;
                model.copy = null;
                model.actionCopy = getString(R.string.reset_product);
                model.actionClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reset tries three things in order: the product's instructions web page,
                        // then a deprovisioning flow for zwave devices, then a dialog pointing to
                        // the manual.
                        if (mProduct != null && mProduct.hasResetInstructionsUrl()) {
                            WebviewActivity.open(getActivity(), mProduct.getResetInstructions());
                        } else {
                            if ("zwave".equalsIgnoreCase(mDevice.radio_type)) {
                                String upc = null;

                                // The product's provisioning UPC is used only when the device has
                                // a upc_id and the product has a deprovisioning version. Otherwise
                                // the generic-flow UPC for the device type is used, and if there
                                // is none, a null "upc" extra is sent.
                                if (mDevice.upc_id != null && mProduct != null &&
                                        mProduct.getDeprovisioningVersion() != null) {
                                    upc = mProduct.getProvisioningUpc();
                                } else if (Product.getGenericFlowUpc(mDevice.getType()) != null) {
                                    upc = Product.getGenericFlowUpc(mDevice.getType());
                                }

                                Intent intent = new Intent(getActivity(),
                                        ProvisioningActivity.class);
                                intent.putExtra("upc", upc);
                                // This flag tells ProvisioningActivity to run deprovisioning
                                // instead of setup.
                                intent.putExtra("com.ralrevik.android.wink.core.deprovision", true);

                                startActivity(intent);
                            } else {
                                WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
                                builder.setTitle(R.string.refer_to_manual);
                                builder.setMessage(R.string.refer_to_manual_for_reset);
                                builder.setPositiveButton(R.string.ok, null);
                                builder.show();
                            }
                        }
                    }
                };

                return mFactory.getProvisioningErrorStateListViewItem(convertView, model);
            } else {
                ProvisioningErrorFragment.ErrorModel model = new ProvisioningErrorFragment.ErrorModel();
                model.image = R.drawable.reconnect;
                model.copy = null;
                model.actionCopy = getString(R.string.reconnect_to_wink);
                model.actionClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String productUpc = null;

                        // Reconnect picks its UPC like reset, but it does not need a
                        // deprovisioning version. It sends no deprovision flag, so a normal setup
                        // flow starts.
                        if (mDevice.upc_id != null && mProduct != null) {
                            productUpc = mProduct.getProvisioningUpc();
                        } else if (Product.getGenericFlowUpc(mDevice.getType()) != null) {
                            productUpc = Product.getGenericFlowUpc(mDevice.getType());
                        }

                        Intent intent = new Intent(getActivity(), ProvisioningActivity.class);
                        intent.putExtra("upc", productUpc);

                        startActivity(intent);
                    }
                };

                return mFactory.getProvisioningErrorStateListViewItem(convertView, model);
            }
        }
    }
}
