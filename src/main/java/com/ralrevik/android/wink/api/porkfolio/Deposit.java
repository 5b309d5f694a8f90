/*
 * Holds a single deposit record (an amount, a creation time and an id), plus a handler that
 * decodes a JSON array of such records into a Deposit[] for subclasses.
 */
package com.ralrevik.android.wink.api.porkfolio;

import com.google.gson.JsonArray;
import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.JsonResponseHandler;

public class Deposit extends ApiElement {
    public int amount;
    public long created_at;
    public String deposit_id;

    public static class ListResponseHandler extends JsonResponseHandler {
        @Override
        public void onSuccess(JsonArray response) {
            // An empty JSON array yields a zero-length array and not null.
            Deposit[] deposits = GsonSingle.getInstance().fromJson(response, Deposit[].class);
            onSuccess(deposits);
        }

        // Subclasses are expected to override this.
        public void onSuccess(Deposit[] deposits) {
            throw null;
        }
    }
}
