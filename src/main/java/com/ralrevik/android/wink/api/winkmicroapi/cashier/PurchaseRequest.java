package com.ralrevik.android.wink.api.winkmicroapi.cashier;

import com.ralrevik.android.wink.api.ApiElement;

/**
 * Body of a purchase sent to the cashier.
 */
public class PurchaseRequest extends ApiElement {
    public Options options;

    public static class Options extends ApiElement {
        public String feature_id;
        /**
         * Lets the cashier recognise a repeated request as the same purchase.
         */
        public String idempotency_key;
    }
}
